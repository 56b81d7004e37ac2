/*
 * Wires the login screen's views to the activity's fields by id and routes login button clicks to
 * loginButtonClick. A missing view, or one of the wrong type, makes the constructor throw.
 */
package org.telneza.moepad.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.telneza.moepad.R;

public class LoginActivity_ViewBinding implements Unbinder {
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.accountEditText = Utils.findRequiredViewAsType(source, R.id.account_editText, "field 'accountEditText'", EditText.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password_editText, "field 'passwordEditText'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'loginButtonClick'");
        target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
        // DebouncingOnClickListener collapses rapid repeated taps into one call. This is on top of
        // the loggingIn check inside loginButtonClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.loginButtonClick();
            }
        });
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
