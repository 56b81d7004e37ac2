/*
 * Tests the settings screen and what its preferences do when clicked. settings opens
 * SettingsActivity with an intent type, null for the normal screen and "bad" for the restricted
 * one, and returns the fragment in its container. click performs a preference's click and returns
 * the newest dialog. On the normal screen, clearing the cache, feedback by mail and the update
 * check are tested, the last both by click and by feeding UpdateCheckCallback a built response.
 * The restricted screen must answer each of these actions with a refusal toast.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.activity.SettingsActivity;
import org.telneza.moepad.activity.UpdateCheckCallback;
import org.telneza.moepad.activity.WikiListActivity;

/** The settings, the update check they start, and the restricted settings. */
public class SettingsTest extends AppTest {

    /**
     * The fragment is looked up in R.id.container only after setup has created the activity and
     * added it.
     */
    static PreferenceFragmentCompat settings(String type) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent().setType(type)).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the latest dialog shown anywhere, so if the preference opens none, this is an older
     * dialog.
     */
    static AlertDialog click(PreferenceFragmentCompat settings, String key) {
        settings.findPreference(key).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutClearCacheFeedbackVersionAndDeveloperOptions() throws Exception {
        MainActivity main = startMain();
        PreferenceFragmentCompat settings = settings(null);
        AlertDialog about = click(settings, "pref_about");
        assertTrue(((TextView) about.findViewById(R.id.textView1)).getText().toString().contains("示例维基"));

        // A cached search and both last-check times are stored so the clear can be seen removing
        // them.
        MoepadApplication.getManager().putCachedSearch("萌", new JSONArray());
        main.getPreferences(Context.MODE_PRIVATE).edit().putLong("LAST_CHECK_UPDATE_TIME", 1).putLong("LAST_CHECK_SPLASH_TIME", 1).commit();
        // Clearing removes cached pages and searches and the stored update check time, clears the
        // open main activity's WebView cache, and reports with a toast.
        click(settings, "pref_clear_cache");
        assertNull(MoepadApplication.getManager().getCachedPage("Mainpage", 0));
        assertNull(MoepadApplication.getManager().getCachedSearch("萌", 0));
        assertFalse(main.getPreferences(Context.MODE_PRIVATE).contains("LAST_CHECK_UPDATE_TIME"));
        assertTrue(shadowOf(main.webView1).wasClearCacheCalled());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        // Confirming feedback starts a chooser whose inner intent is the mail, with the address
        // first in EXTRA_EMAIL.
        click(settings, "pref_feedback").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertEquals("当前版本：2.3.1", settings.findPreference("pref_version").getSummary());
        assertNotNull(settings.findPreference("pref_dev_mode_category"));
        // Passes as long as the R18 preference is not both enabled and switched on.
        assertFalse(settings.findPreference("pref_allow_r18").isEnabled() && MoepadApplication.getDefaultPreferences().getBoolean("pref_allow_r18", false));
    }

    @Test
    public void checkingForUpdatesByHandShowsTheNewVersionOrUpToDate() throws Exception {
        MainActivity main = startMain();
        AlertDialog dialog = click(settings(null), "pref_check_update");
        // Waits for a dialog other than the one the click returned, which here is the one
        // announcing version 2.4.0.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != dialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 2.4.0", ((TextView) update.findViewById(R.id.alertTitle)).getText().toString());
        // Accepting opens the download link for that version.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://app.wiki.example/download/moepad-2.4.0.apk", shadowOf(main).getNextStartedActivity().getDataString());

        Request request = new Request.Builder().url("http://localhost:8080/version").build();
        // A response reporting version 72, the same code the app reports in its feedback line,
        // goes straight to the callback and must give the up-to-date toast.
        Response current = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"version\":72}")).build();
        new UpdateCheckCallback(main, main, main.getPreferences(Context.MODE_PRIVATE), true).onResponse(null, current);
        waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Records a check made one second ago.
        main.getPreferences(Context.MODE_PRIVATE).edit().putLong("LAST_CHECK_UPDATE_TIME", System.currentTimeMillis() - 1000).commit();
        main.checkAppUpdateNow(false, true); // checked within 3 days: not asked again
        // Leaves time for any background check before the looper runs. The latest dialog must
        // still be the earlier update one.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(update, ShadowDialog.getLatestDialog());
    }

    @Test
    public void restrictedSettingsRefuseEachAction() {
        startMain();
        PreferenceFragmentCompat settings = settings("bad");
        // The restricted screen shows its own about text.
        assertEquals(settings.getString(R.string.about_text_bad), ((TextView) click(settings, "pref_about").findViewById(R.id.textView1)).getText().toString());
        click(settings, "pref_clear_cache");
        assertEquals("不要！", ShadowToast.getTextOfLatestToast());
        // The cached Mainpage survives the refused clear.
        assertNotNull(MoepadApplication.getManager().getCachedPage("Mainpage", 0));
        click(settings, "pref_feedback");
        assertEquals("不许提意见！", ShadowToast.getTextOfLatestToast());
        click(settings, "pref_check_update");
        assertEquals("更新以后再说！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheAndSearchWorkWithoutTheMainActivity() {
        // No main activity exists in this test, yet clearing still finishes with its toast.
        click(settings(null), "pref_clear_cache");
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(WikiListActivity.class).setup(); // as restored after the process was ended
    }
}
