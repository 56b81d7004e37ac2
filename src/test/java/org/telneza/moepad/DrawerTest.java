/*
 * Exercises the left drawer's mascot, settings and close entries, and the JavaScript bridge that
 * pages call under its registered name. The bridge part covers toasts, version, padding, display
 * mode, search, retry and back.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.activity.SettingsActivity;
import org.telneza.moepad.activity.WikiListActivity;

/** The drawer's extras, and the page bridge. */
public class DrawerTest extends AppTest {

    @Test
    public void tappingTheMascotSixtyTimesOpensRestrictedSettings() {
        MainActivity main = startMain();
        View mascot = main.findViewById(R.id.menu_telneza);
        // Counts taps: no toast at tap 4, one text by tap 10, another by tap 50, and the 60th tap
        // opens the settings screen.
        for (int tap = 1; tap <= 60; tap++) {
            mascot.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (tap == 4) assertEquals(null, ShadowToast.getLatestToast());
            if (tap == 10) assertEquals("萌", ShadowToast.getTextOfLatestToast());
            if (tap == 50) assertEquals("好寂寞...", ShadowToast.getTextOfLatestToast());
        }
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The mascot opens settings with the type "bad", unlike the plain settings entry, whose
        // intent has no type.
        assertEquals("bad", settings.getType());

        main.findViewById(R.id.menu_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity().getType());
        main.findViewById(R.id.menu_close).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePageBridge() throws Exception {
        MainActivity main = startMain();
        WebAppInterface bridge = (WebAppInterface) shadowOf(main.webView1).getJavascriptInterface("Moepad");
        bridge.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals(72, bridge.getAppVersion());
        assertEquals(24, bridge.getPaddingTop());
        assertEquals("normal", bridge.getDisplayMode());
        // Written with commit; getDisplayMode re-reads the preference, so the next call already
        // sees night mode.
        MoepadApplication.getDefaultPreferences().edit().putBoolean("night_mode", true).commit();
        assertEquals("night-mode", bridge.getDisplayMode());

        bridge.searchAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WikiListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The stub serves no such page, so the title stays pending rather than current.
        main.loadTitleWithFlag("缺失的页面", true);
        waitUntil(() -> main.pendingTitle.equals("缺失的页面"));
        // Seeding the cache lets the retry succeed from the database without the server.
        MoepadApplication.getManager().putCachedPage("缺失的页面", 1, page("缺失的页面", "重试后的页面"));
        bridge.retryPage();
        waitUntil(() -> main.currentTitle.equals("缺失的页面"));
        // Back pops the history to the page shown before, here Mainpage.
        bridge.backPage();
        waitUntil(() -> main.currentTitle.equals("Mainpage"));
    }
}
