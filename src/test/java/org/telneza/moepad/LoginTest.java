/*
 * Drives LoginActivity under Robolectric. logIn fills the two fields of whichever activity the
 * static login field holds, clicks the button and drains the main looper. The tests then check
 * four things: a blank password shows no dialog, a good login stores the user name and id in the
 * default preferences, each failing answer shows its own toast and stores no user, and the eye
 * icon follows the password field's focus.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telneza.moepad.activity.LoginActivity;

/** Logging in to the wiki. */
public class LoginTest extends AppTest {

    /**
     * Read by logIn, so each test must assign it before the first logIn call.
     */
    static LoginActivity login;

    static void logIn(String name, String password) {
        // Drops earlier toasts, so a wait on the latest toast text cannot match one left by a
        // previous attempt.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.account_editText)).setText(name);
        ((EditText) login.findViewById(R.id.password_editText)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the button's debounce
    }

    @Test
    public void emptyFieldsDoNothingAndAUserWithItsPasswordIsSaved() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A password of a single space is treated like an empty field: nothing is sent and no
        // dialog appears.
        logIn("Moebaiko", " ");
        assertNull(ShadowDialog.getLatestDialog());
        logIn("Moebaiko", "moe-secret");
        // The user is not saved right after the click, so the test waits for the key before
        // reading it.
        waitUntil(() -> MoepadApplication.getDefaultPreferences().contains("account_user_name"));
        assertEquals("Moebaiko", MoepadApplication.getDefaultPreferences().getString("account_user_name", null));
        assertEquals(1, MoepadApplication.getDefaultPreferences().getInt("account_user_id", 0));
    }

    @Test
    public void eachLoginResultShowsItsMessage() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds name, password and the toast text expected for that failure, tried one
        // after another on the same activity.
        String[][] cases = {{"Moebaiko", "wrong", "密码错误"}, {"Nobody", "x", "用户不存在"}, {"bad#name", "x", "用户名错误"}};
        for (String[] c : cases) {
            logIn(c[0], c[1]);
            waitUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        // No failing attempt may leave a user name behind.
        assertNull(MoepadApplication.getDefaultPreferences().getString("account_user_name", null));
    }

    @Test
    public void theEyeChangesWhileThePasswordHasFocus() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView eye = login.findViewById(R.id.imageView);
        login.findViewById(R.id.password_editText).requestFocus();
        // The icon is identified by the resource it was created from: the masked eye while the
        // password field has focus, the open eye once focus moves away.
        assertEquals(R.drawable.mg_eyemask, shadowOf(eye.getDrawable()).getCreatedFromResId());
        login.findViewById(R.id.account_editText).requestFocus();
        assertEquals(R.drawable.mg_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }
}
