/*
 * Tests the search screen. A query typed into the floating search bar is sent after a pause, at
 * once on the Enter key, or answered from the search cache. Results or recent searches fill a
 * RecyclerView, and tapping or long-pressing a row opens a page or deletes a recent search. Time
 * is driven by idling Robolectric's main looper for set durations. rows lays the list out by hand
 * so its row views exist, then reads each row's title.
 */
package org.telneza.moepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telneza.moepad.activity.MainActivity;
import org.telneza.moepad.activity.WikiListActivity;

/** Search, with its debounce, cache, recent list and errors. */
public class SearchTest extends AppTest {

    WikiListActivity search;

    /**
     * Sets the search field that type and rows both read, so it must run before them.
     */
    WikiListActivity openSearch() {
        startMain();
        search = Robolectric.buildActivity(WikiListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the search bar takes focus
        return search;
    }

    /**
     * Only changes the text; any search comes from the activity reacting to that change, since no
     * key is sent.
     */
    void type(String text) {
        EditText input = search.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.setText(text);
    }

    List<String> rows() {
        // Runs pending main-looper work first, so a result posted there is in the adapter before
        // the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = search.recyclerView;
        // The list has no sized window, so measuring and laying it out by hand in a 1000 by 5000
        // box creates the row views read below.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.wiki_title)).getText().toString());
        }
        return rows;
    }

    @Test
    public void typingSearchesAfterAPauseAndATapOpensThePage() {
        openSearch();
        type("塔防");
        // Runs past the typing pause; after it the loading bar is expected to be hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.INVISIBLE, search.loadingBar.getVisibility());
        waitUntil(() -> rows().equals(List.of("明日方舟")));
        View row = search.recyclerView.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.wiki_desc)).getText().toString().contains("塔防"));

        // Tapping a result opens the title in MainActivity through view_from_inside, the form that
        // keeps history.
        row.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("moepad://view_from_inside/明日方舟", intent.getDataString());
    }

    @Test
    public void aNewKeystrokeCancelsTheWaitingSearchAndTheSearchKeyAsksAtOnce() {
        openSearch();
        type("萌");
        // 500 ms falls short of the pause, so typing again drops the waiting search. Only the
        // second text ever reaches the cache.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        type("萌百");
        waitUntil(() -> MoepadApplication.getManager().getCachedSearch("萌百", 0) != null);
        assertNull(MoepadApplication.getManager().getCachedSearch("萌", 0));

        type("舰队");
        EditText input = search.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        // An Enter key-up asks at once. The loop below only idles the looper and never advances
        // its clock, so the result cannot come from the pause timer.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        long start = System.currentTimeMillis();
        // Gives up after five seconds of real time.
        while (MoepadApplication.getManager().getCachedSearch("舰队", 0) == null && System.currentTimeMillis() - start < 5000) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(MoepadApplication.getManager().getCachedSearch("舰队", 0));
    }

    @Test
    public void cachedResultsShowAtOnceAndAnEmptyAnswerShowsOneRowThatOpensNothing() throws Exception {
        // Caching an answer for the query beforehand lets its rows appear without any request.
        MoepadApplication.getManager().putCachedSearch("缓存", new JSONArray().put(new JSONObject().put("title", "缓存页").put("info", "<b>缓存</b>")));
        openSearch();
        type("缓存");
        // Read right after typing, with no looper time passed, so the row must come from the
        // cache.
        assertEquals(List.of("缓存页"), rows());

        type("找不到的词");
        // An empty answer shows one placeholder row, and tapping it starts no activity.
        waitUntil(() -> rows().equals(List.of("找不到相关的结果")));
        search.recyclerView.getChildAt(0).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void anEmptyQueryListsRecentSearchesAndALongPressDeletesOne() throws Exception {
        // Added oldest first, so a newest-first list shows 较新 before 较早.
        MoepadApplication.getManager().putCachedSearch("较早", new JSONArray());
        MoepadApplication.getManager().putCachedSearch("Mainpage", new JSONArray());
        MoepadApplication.getManager().putCachedSearch("较新", new JSONArray());
        openSearch();
        assertEquals(List.of("较新", "较早"), rows()); // newest first, without the page shown

        // Long-pressing the second row asks for confirmation. The positive button removes the
        // query from both the list and the cache.
        search.recyclerView.getChildAt(1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("较新"), rows());
        assertNull(MoepadApplication.getManager().getCachedSearch("较早", 0));
    }

    @Test
    public void aFailedSearchShowsAToast() throws Exception {
        openSearch();
        offline();
        type("离线");
        // When offline the search fails with a toast naming the query, and the loading bar is
        // hidden again.
        waitUntil(() -> "搜索 离线 失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, search.loadingBar.getVisibility());
    }
}
