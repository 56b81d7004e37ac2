/*
 * Tests the splash screen and the work the main activity starts on Wi-Fi. The launcher test checks
 * that the hint comes from the splash_hints array and that MainActivity starts, either when the
 * zoom ends or on a tap. The Wi-Fi test lets MainActivity check for updates and fetch a splash
 * image into the cache directory, with its expiry stored in the default preferences. Later splash
 * screens must show that image until the expiry passes, then the plain background.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.activity.SplashActivity;

/** The splash, and the checks for updates and splash images on Wi-Fi. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cached splash image
public class SplashTest extends AppTest {

    /**
     * Makes the connectivity manager report a connected Wi-Fi network for the checks done at
     * start.
     */
    static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theLauncherShowsAHintThenOpensMainWhenTheZoomEnds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String hint = ((TextView) splash.findViewById(R.id.splash_hint_text_view)).getText().toString();
        assertTrue(Arrays.asList(splash.getResources().getStringArray(R.array.splash_hints)).contains(hint));
        // Two seconds of looper time lets the zoom run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)); // the zoom ends
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity tapped = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get(); // not drawn: no zoom
        // With no zoom running, only a tap on the image moves on to MainActivity.
        tapped.findViewById(R.id.imageView1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void onWifiTheStartChecksForUpdatesAndFetchesTheSplashImageShownUntilItExpires() {
        onWifi();
        MainActivity main = startMain();
        // The update check answers with a dialog and records when it ran.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(main.getPreferences(Context.MODE_PRIVATE).getLong("LAST_CHECK_UPDATE_TIME", 0) > 0);
        // Waits until the image file is in the cache directory and its expiry is stored.
        waitUntil(() -> main.getCacheDir().list().length > 0 && MoepadApplication.getDefaultPreferences().getLong("splash_expire", 0) > 0);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The image is set some time after setup, hence the wait for a BitmapDrawable.
        waitUntil(() -> ((ImageView) splash.findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);

        // splash_expire is compared in seconds. One second in the past counts as expired, so the
        // default gradient is shown instead.
        MoepadApplication.getDefaultPreferences().edit().putLong("splash_expire", System.currentTimeMillis() / 1000 - 1).commit();
        SplashActivity expired = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(((ImageView) expired.findViewById(R.id.imageView1)).getDrawable() instanceof GradientDrawable);
    }
}
