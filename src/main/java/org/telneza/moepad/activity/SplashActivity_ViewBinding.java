/*
 * Finds the hint text view and the image view by id in the source view and assigns them to
 * SplashActivity; each lookup fails if the view is missing. Clicks on the image are routed to
 * clickImage, and unbind releases nothing.
 */
package org.telneza.moepad.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.telneza.moepad.R;

public class SplashActivity_ViewBinding implements Unbinder {
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    target.hintView = Utils.findRequiredViewAsType(source, R.id.splash_hint_text_view, "field 'hintView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imageView1, "field 'imgView' and method 'clickImage'");
    target.imgView = Utils.castView(view, R.id.imageView1, "field 'imgView'", ImageView.class);
    // ButterKnife's debouncing listener drops rapid repeat clicks, so clickImage is not fired
    // several times in a burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickImage(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
  }
}
