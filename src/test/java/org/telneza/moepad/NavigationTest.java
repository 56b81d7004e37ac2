package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.telneza.moepad.activity.LoginActivity;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.model.MenuItem2;

/** Moving between pages, and the history that back walks. */
public class NavigationTest extends AppTest {

    /**
     * Finds the drawer row by its MenuItem2 title and clicks it through the ListView, so the
     * activity's item listener runs as for a tap. The test fails with an AssertionError when no
     * row matches.
     */
    static void clickDrawerEntry(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.left_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem2) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // The position doubles as the id, and no row view is passed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    @Test
    public void drawerEntriesOpenATitleTheRandomPageAndTheLoginScreen() {
        MainActivity main = startMain();
        clickDrawerEntry(main, "明日方舟");
        waitUntil(() -> main.currentTitle.equals("明日方舟"));

        // The cache is emptied so the checks below show that the random page stores nothing.
        MoepadApplication.getManager().clearCache();
        clickDrawerEntry(main, "随机页面");
        View notice = main.findViewById(R.id.main_notice_text);
        // The loading notice is visible while the random page is fetched and must disappear once
        // it arrives.
        assertEquals(View.VISIBLE, notice.getVisibility());
        waitUntil(() -> notice.getVisibility() == View.GONE);
        assertNull(MoepadApplication.getManager().getCachedPage(main.currentTitle, 0)); // without cache
        // The placeholder title for the random page is not cached either.
        assertNull(MoepadApplication.getManager().getCachedPage("Moepad:Random", 0));

        clickDrawerEntry(main, "登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksInAPageOpenInTheAppThroughMainActivityOrInABrowser() {
        MainActivity main = startMain();
        WebViewClient client = shadowOf(main.webView1).getWebViewClient();
        // A link to the wiki's own host is taken over and opened as a title inside this activity.
        assertTrue(client.shouldOverrideUrlLoading(main.webView1, "http://zh.wiki.example/%E8%88%B0%E9%98%9FCollection"));
        waitUntil(() -> main.currentTitle.equals("舰队Collection"));

        // A moepad link is passed on as a new MainActivity intent with the same data string.
        assertTrue(client.shouldOverrideUrlLoading(main.webView1, "moepad://view/萌百娘"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("moepad://view/萌百娘", intent.getDataString());

        // A link to another host becomes an implicit ACTION_VIEW intent with no component, so any
        // browser can take it.
        assertTrue(client.shouldOverrideUrlLoading(main.webView1, "https://other.example/page"));
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertNull(intent.getComponent());

        // Bundled asset pages are left for the WebView to load itself.
        assertFalse(client.shouldOverrideUrlLoading(main.webView1, "file:///android_asset/error.html"));
    }

    @Test
    public void backWalksTheHistoryThenMainpageThenLeaves() {
        MainActivity main = startMain();
        main.loadTitleWithFlag("明日方舟", true);
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        main.loadTitleWithFlag("明日方舟", true); // the current title again: back skips it
        main.loadTitleWithFlag("萌百娘", true);
        waitUntil(() -> main.currentTitle.equals("萌百娘"));

        // Back leaves 萌百娘 and lands on 明日方舟 once despite the repeated load. The next back reaches
        // Mainpage, and a back from Mainpage finishes the activity.
        main.onBackPressed();
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        main.onBackPressed();
        waitUntil(() -> main.currentTitle.equals("Mainpage"));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void moepadIntentsOpenATitleWithOrWithoutHistory() {
        MainActivity main = startMain();
        // view_from_inside records the previous title in history, while view does not.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("moepad://view_from_inside/明日方舟")));
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("moepad://view/萌百娘")));
        waitUntil(() -> main.currentTitle.equals("萌百娘"));

        main.onBackPressed(); // 萌百娘 came without history: back goes to Mainpage
        waitUntil(() -> main.currentTitle.equals("Mainpage"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aTitleAskedForWhileAnotherLoadsIsOpened() {
        // setup() runs this launch intent through create and resume, so the asked title arrives
        // while the first page is still being fetched.
        MainActivity cold = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("moepad://view/萌百娘"))).setup().get();
        waitUntil(() -> cold.currentTitle.equals("萌百娘")); // Mainpage was still loading

        MainActivity main = startMain();
        main.loadTitleWithFlag("明日方舟", true);
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        main.loadTitleWithFlag("舰队Collection", true);
        main.onBackPressed(); // while it loads
        // Back was pressed before 舰队Collection arrived. The wait also requires the loading notice
        // to be gone, so the late page must neither replace Mainpage nor leave the notice showing.
        waitUntil(() -> main.currentTitle.equals("Mainpage") && main.findViewById(R.id.main_notice_text).getVisibility() == View.GONE);
    }
}
