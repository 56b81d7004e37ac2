/*
 * Tests how the main activity shows a page: rendering from the API, the toolbar look, the contents
 * list, when a cached copy is used, missing titles, failed loads and restricted pages. contents
 * copies the section list's adapter items into strings, where a level-two section appears indented
 * as two spaces and a dash before its name. The cache test ages the rows of the page table
 * directly with SQL, so the choice between cache and network can be tested without waiting.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.manager.AppManager;

/** Reading a page, and the cache, contents and error rules it rests on. */
public class PageTest extends AppTest {

    /**
     * Reads the adapter instead of child views, so every entry counts even though the list is
     * never laid out.
     */
    static List<String> contents(MainActivity main) {
        ListView list = main.findViewById(R.id.content_section_list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) lines.add(list.getAdapter().getItem(i).toString());
        return lines;
    }

    @Test
    public void mainpageIsRenderedFromTheApiAndCached() {
        MainActivity main = startMain();
        assertEquals("示例维基", main.getSupportActionBar().getTitle());
        assertTrue(html(main).contains("欢迎来到示例维基"));
        // Besides the content, the rendered HTML carries the scrollAnchor script.
        assertTrue(html(main).contains("function scrollAnchor"));
        // Level-one headings are plain, and the level-two heading under the first one is indented.
        assertEquals(List.of("欢迎来到示例维基", "  - 今日推荐", "专题"), contents(main));
        // Without a title image the toolbar background stays fully opaque at alpha 255.
        assertEquals(255, main.findViewById(R.id.toolbar).getBackground().getAlpha());
        assertNotNull(MoepadApplication.getManager().getCachedPage("Mainpage", 0));
    }

    @Test
    public void aPageWithATitleImageMakesTheToolbarTransparent() {
        MainActivity main = startMain();
        main.loadTitleWithFlag("萌百娘", true);
        waitUntil(() -> main.currentTitle.equals("萌百娘"));
        // A page with a title image makes the toolbar background fully transparent (alpha 0) but
        // keeps the title.
        assertEquals(0, main.findViewById(R.id.toolbar).getBackground().getAlpha());
        assertEquals("萌百娘", main.getSupportActionBar().getTitle());
    }

    @Test
    public void levelTwoSectionsShowOnlyWhileThereAreAtMostTwentyLevelOneSections() throws Exception {
        MainActivity main = startMain();
        // Sections go in as name and level pairs: 21 level-one sections fill indexes 0 to 41, and
        // one level-two section takes 42 and 43.
        Object[] sections = new Object[44];
        for (int i = 0; i < 21; i++) {
            sections[2 * i] = "一级" + i;
            sections[2 * i + 1] = 1;
        }
        sections[42] = "二级";
        sections[43] = 2;
        MoepadApplication.getManager().putCachedPage("很长", 1, page("很长", "x", sections));
        main.loadTitleWithFlag("很长", true);
        waitUntil(() -> main.currentTitle.equals("很长"));
        // With 21 level-one sections the level-two section is dropped, so exactly 21 rows remain.
        assertEquals(21, contents(main).size());
        assertFalse(contents(main).contains("  - 二级"));

        Object[] twenty = new Object[42];
        // Copying from index 2 drops the first pair, leaving 20 level-one sections plus the
        // level-two one. That is again 21 rows, now with the level-two row shown.
        System.arraycopy(sections, 2, twenty, 0, 42);
        MoepadApplication.getManager().putCachedPage("较长", 1, page("较长", "x", twenty));
        main.loadTitleWithFlag("较长", true);
        waitUntil(() -> main.currentTitle.equals("较长"));
        assertEquals(21, contents(main).size());
        assertTrue(contents(main).contains("  - 二级"));
    }

    @Test
    public void theCacheIsUsedByAgeAndNetworkAndBypassedByRefresh() throws Exception {
        MainActivity main = startMain();
        AppManager manager = MoepadApplication.getManager();
        manager.putCachedPage("明日方舟", 1, page("明日方舟", "缓存的副本"));

        MainActivity.networkType = 1; // Wi-Fi: a copy under 15 minutes old is used
        main.loadTitleWithFlag("明日方舟", true);
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        assertEquals("缓存的副本", html(main));

        // Moves every cached row 16 minutes into the past, past the Wi-Fi limit. The time column
        // is counted in seconds here.
        manager.getWritableDatabase().execSQL("UPDATE page SET time = time - 16 * 60");
        // Moving away first means the next load of 明日方舟 is not a repeat of the current title.
        main.loadTitleWithFlag("Mainpage", true);
        waitUntil(() -> main.currentTitle.equals("Mainpage"));
        // The copy is put back and aged again, so an old copy of 明日方舟 is what the table holds when
        // the title is asked for.
        manager.putCachedPage("明日方舟", 1, page("明日方舟", "缓存的副本"));
        manager.getWritableDatabase().execSQL("UPDATE page SET time = time - 16 * 60");
        main.loadTitleWithFlag("明日方舟", true); // Wi-Fi and older: from the network
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        assertTrue(html(main).contains("策略塔防"));

        MainActivity.networkType = 0; // not on Wi-Fi: any age
        manager.putCachedPage("明日方舟", 1, page("明日方舟", "缓存的副本"));
        // A copy a whole day old is still used while not on Wi-Fi.
        manager.getWritableDatabase().execSQL("UPDATE page SET time = time - 24 * 3600");
        main.loadTitleWithFlag("Mainpage", true);
        waitUntil(() -> main.currentTitle.equals("Mainpage"));
        main.loadTitleWithFlag("明日方舟", true);
        waitUntil(() -> main.currentTitle.equals("明日方舟"));
        assertEquals("缓存的副本", html(main));

        main.reloadPage(); // refresh bypasses the cache
        waitUntil(() -> html(main).contains("策略塔防"));
    }

    @Test
    public void aMissingTitleShowsMissTitleAndAFailureFallsBackToTheCache() throws Exception {
        MainActivity main = startMain();
        main.loadTitleWithFlag("没有这个页面", true);
        // An unknown title loads the bundled miss_title page, keeps the title as pending and
        // leaves currentTitle empty.
        waitUntil(() -> "file:///android_asset/miss_title.html".equals(shadowOf(main.webView1).getLastLoadedUrl()));
        assertEquals("没有这个页面", main.pendingTitle);
        assertEquals("", main.currentTitle);

        offline();
        // While offline, Mainpage is shown from its cached copy, with the connection hint as a
        // toast.
        main.loadTitleAtScrollRefresh("Mainpage", false, 0, 1);
        waitUntil(() -> main.currentTitle.equals("Mainpage"));
        assertEquals(main.getString(R.string.connect_error_hint), ShadowToast.getTextOfLatestToast());

        // 明日方舟 has not been cached in this test, so offline it ends on the bundled error page and
        // stays pending.
        main.loadTitleWithFlag("明日方舟", true);
        waitUntil(() -> "file:///android_asset/error.html".equals(shadowOf(main.webView1).getLastLoadedUrl()));
        assertEquals("明日方舟", main.pendingTitle);
    }

    @Test
    public void r18PagesAreRefusedUnlessAllowed() {
        MainActivity main = startMain();
        main.loadTitleWithFlag("示例限制页面", true);
        // Without the preference the page is refused with a dialog, and the title stays on
        // Mainpage.
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals("Mainpage", main.currentTitle);

        // commit writes the preference before returning, so the next load already sees the
        // permission.
        MoepadApplication.getDefaultPreferences().edit().putBoolean("pref_allow_r18", true).commit();
        main.loadTitleWithFlag("示例限制页面", true);
        waitUntil(() -> main.currentTitle.equals("示例限制页面"));
        assertTrue(html(main).contains("受限内容"));
    }
}
