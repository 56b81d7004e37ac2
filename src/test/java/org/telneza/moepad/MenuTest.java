/*
 * Clicks items of the main activity's page menu through Robolectric's activity shadow and checks
 * what each one causes. The items covered are the two refresh items, share, night mode, page error
 * feedback and search. Results that arrive later are polled with waitUntil. The refresh test first
 * caches a copy of Mainpage whose text differs from the served page, so seeing the served welcome
 * text proves the cache was skipped.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telneza.moepad.activity.MainActivity;

/** The page menu. */
public class MenuTest extends AppTest {

    @Test
    public void refreshBypassesTheCacheAndTheOtherRefreshClearsTheWebViewCache() throws Exception {
        MainActivity main = startMain();
        // If refresh read this cached copy, the welcome text would never appear and the wait would
        // fail.
        MoepadApplication.getManager().putCachedPage("Mainpage", 1, page("Mainpage", "缓存的副本"));
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitUntil(() -> html(main).contains("欢迎来到示例维基"));

        // The same cached copy is put back, so the second refresh item faces it too.
        MoepadApplication.getManager().putCachedPage("Mainpage", 1, page("Mainpage", "缓存的副本"));
        shadowOf(main).clickMenuItem(R.id.action_refresh_cache);
        // Only this second item is expected to clear the WebView's own cache.
        assertTrue(shadowOf(main.webView1).wasClearCacheCalled());
        waitUntil(() -> html(main).contains("欢迎来到示例维基"));
    }

    @Test
    public void shareSendsTheTitleAndPageLink() {
        MainActivity main = startMain();
        main.loadTitleWithFlag("明日方舟", true);
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        shadowOf(main).clickMenuItem(R.id.action_share_new);
        // Sharing goes through a chooser, so the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title, the page link with the title escaped, and the wiki name as a tag.
        // The subject joins the wiki name and the title.
        assertEquals("明日方舟 http://zh.wiki.example/%E6%98%8E%E6%97%A5%E6%96%B9%E8%88%9F #示例维基#", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("示例维基 - 明日方舟", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void nightModeIsStoredAndAppliedToThePage() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_night_mode);
        assertTrue(MoepadApplication.getDefaultPreferences().getBoolean("night_mode", false));
        // Switching the mode runs a script function in the loaded page instead of loading the page
        // again.
        assertEquals("javascript:refreshMode();", shadowOf(main.webView1).getLastLoadedUrl());
        shadowOf(main).clickMenuItem(R.id.action_night_mode);
        // The second click turns the flag off. The default of true makes a missing key fail the
        // check instead of passing it.
        assertEquals(false, MoepadApplication.getDefaultPreferences().getBoolean("night_mode", true));
    }

    @Test
    public void reportingAPageErrorPostsThePageAndScreenFigures() throws Exception {
        MainActivity main = startMain();
        Path log = Paths.get("stubs/feedback.log");
        // The log may already hold lines from earlier runs, so its size is recorded and only what
        // is written after it is examined.
        long before = Files.exists(log) ? Files.size(log) : 0;
        shadowOf(main).clickMenuItem(R.id.action_feedback_page_error);
        assertEquals("词条 Mainpage 已反馈(ﾉ>ω<)ﾉ", ShadowToast.getTextOfLatestToast());
        // The toast appears at once, but the report reaches the log later. A read error counts as
        // not written yet.
        waitUntil(() -> {
            try {
                return Files.exists(log) && Files.size(log) > before;
            } catch (Exception e) {
                return false;
            }
        });
        String line = Files.readString(log).substring((int) before);
        // The new line must start with the title and the screen figures and carry the version code
        // and name as tab-separated fields. The line itself is the failure message.
        assertTrue(line, line.startsWith("title=Mainpage\tscreen_width=") && line.contains("\tv=72\tvn=2.3.1-72 (191210)"));
    }

    @Test
    public void searchOpensTheSearchScreen() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_search_new);
        assertEquals("org.telneza.moepad.activity.WikiListActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
