/*
 * Runs the app's main screen: a WebView shows wiki pages whose HTML arrives inside JSON, with a
 * menu drawer on the left and a drawer of section headings on the right. A load starts in
 * fetchPage, which either renders a cached JSON page at once or sends an OkHttp request whose
 * PageLoadCallback hands the result back to renderPage on the UI thread. renderPage pushes the
 * previous title onto the history stack, updates the titles, rebuilds the section list, sets the
 * toolbar transparency and loads the content. The fields currentTitle, displayTitle, pendingTitle,
 * loading, pageCall, scrollPosition and hasTitleImage are shared by rendering, back navigation,
 * reload, sharing, feedback and the scroll handler. onCreate must bind views and run the init
 * methods before the first load, and the download receiver registered in setupWebView is released
 * in onDestroy.
 */
package org.telneza.moepad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.RequestHandle;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telneza.moepad.MoepadApplication;
import org.telneza.moepad.R;
import org.telneza.moepad.WebAppInterface;
import org.telneza.moepad.adapter.MenuListViewAdapter;
import org.telneza.moepad.adapter.SectionListAdapter;
import org.telneza.moepad.api.ApiClient;
import org.telneza.moepad.model.HistoryItem;
import org.telneza.moepad.model.MenuItem2;
import org.telneza.moepad.model.PageHistory;
import org.telneza.moepad.model.SectionItem;
import org.telneza.moepad.util.DialogUtils;
import org.telneza.moepad.util.MoepadWebViewClient;
import org.telneza.moepad.util.ToastUtils;
import org.telneza.moepad.util.ToolbarUtils;

public class MainActivity extends BaseActivity {
    /**
     * Set once in onCreate from getNetworkType. fetchPage reads it to apply the 15-minute cache
     * freshness limit only on Wi-Fi, and onCreate reads it to run the update and splash checks
     * only when the value is above 0.
     */
    public static int networkType = 0; // -1 -> none, 0 -> mobile, 1 -> Wifi, 9 -> other

    /**
     * Timestamp in milliseconds of the previous tap counted by telnezaClick; a gap of more than
     * 3000 ms restarts telnezaTapCount at 1.
     */
    private long lastTapTime;
    private long telnezaTapCount;

    protected LinearLayout rightDrawer;
    protected RelativeLayout mDrawer;

    protected TextView SecListTitleTextView;

    protected Toolbar toolbar;
    protected ListView mSectionList;
    protected ListView mMenuList;

    protected DrawerLayout mDrawerLayout;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    protected SwipeRefreshLayout swipeContainer;
    TextView NoticeTextView;
    /**
     * These offsets, together with loadingTextPadding, get the status bar height added to them in
     * initSwipeRefresh.
     */
    int swipeStartPos;
    int swipeEndPos;
    int loadingTextPadding;

    public WebView webView1;

    /**
     * Canonical title of the rendered page. Failed loads set it to "" and put the requested title
     * into pendingTitle, and reloadPage and the feedback action use that difference to find out
     * what to retry or report.
     */
    public String currentTitle = "";
    public String displayTitle = "";
    public String pendingTitle = "";

    private Toast tapToast;

    /**
     * Set on every render from the page's title_image field. The scroll handler and onResume read
     * it to decide whether the toolbar may be transparent.
     */
    private boolean hasTitleImage = false;

    FloatingActionButton toggleMenuFloatingButton;
    ImageView menuTelnezaView;

    /**
     * Scroll offsets that bound the toolbar fade over a title image: fully transparent before
     * Start, ramping across Length, and treated as the title zone until Past beyond that.
     */
    int titleImageToolbarTransStart;
    int titleImageToolbarTransPast;
    int titleImageToolbarTransLength;

    private SectionListAdapter sectionAdapter;
    /**
     * Stack of previously viewed titles with their scroll positions. renderPage pushes to it and
     * goBackInHistory pops from it.
     */
    private PageHistory history = new PageHistory();

    private RequestHandle pageRequest = null;

    /**
     * True from the moment fetchPage sends a request until its callback finishes. A new fetchPage
     * cancels pageCall while this is set, so only the latest request can render.
     */
    private boolean loading = false;
    private Call pageCall;

    /**
     * Scroll position to restore once the WebView reports 100% progress, in the
     * density-independent units saved by renderPage. Zero means no restore.
     */
    private float scrollPosition = 0;

    /**
     * The adapter is created over an empty list and then filled. The type string of each entry
     * decides what onLeftDrawerItemClick does: "title" loads the page with history, "moepad_title"
     * loads it with refresh mode 2, and "action" runs a named action such as login.
     */
    private void initLeftDrawer() {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        ArrayAdapter<MenuItem2> adapter = new MenuListViewAdapter(this, R.layout.drawer_list_item, menuItems);
        mMenuList.setAdapter(adapter);
        adapter.clear();
        adapter.add(new MenuItem2(getString(R.string.drawer_menu_mainpage), "title", "Mainpage"));
        adapter.add(new MenuItem2(getString(R.string.drawer_menu_random), "moepad_title", "Moepad:Random", "载入一个随机页面"));
        adapter.add(new MenuItem2("萌百娘", "title", "萌百娘", "示例维基的看板娘"));
        adapter.add(new MenuItem2("舰队Collection", "title", "舰队Collection", "准备好了吗？在拂晓的水平线上刻下胜利吧！"));
        adapter.add(new MenuItem2("明日方舟", "title", "明日方舟", "罗德岛图书馆示例维基分馆"));
        adapter.add(new MenuItem2("少女前线", "title", "少女前线", "克鲁格和格里芬军事承包与安全顾问服务中心示例维基分部"));
        adapter.add(new MenuItem2("碧蓝航线", "title", "碧蓝航线"));
        adapter.add(new MenuItem2("战舰少女", "title", "战舰少女"));
        adapter.add(new MenuItem2("Fate/Grand Order", "title", "Fate/Grand_Order"));
        adapter.add(new MenuItem2("nico~nico~ni~", "title", "LoveLive!系列", "LoveLive!系列专题"));
        adapter.add(new MenuItem2("讨论版", "title", "Talk:讨论版"));
        adapter.add(new MenuItem2("提问求助区", "title", "Talk:提问求助区"));
        adapter.add(new MenuItem2("登录", "action", "login"));
    }

    /**
     * Starts empty. renderPage clears and refills it for each page from that page's sections
     * array.
     */
    private void initSectionList() {
        sectionAdapter = new SectionListAdapter(this, R.layout.drawer_small_list_item, new ArrayList<SectionItem>());
        mSectionList.setAdapter(sectionAdapter);
    }

    @SuppressLint("ShowToast")
    private Toast getTapToast() {
        if (tapToast == null)
            tapToast = Toast.makeText(this, " ", Toast.LENGTH_SHORT);
        return tapToast;
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            ToolbarUtils.applyStatusBarPadding(toolbar);
        }
    }

    private void initSwipeRefresh() {
        swipeContainer.setColorSchemeResources(R.color.moepad_green_dark);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });
        // Moves the refresh spinner and the loading notice down by the status bar height so that
        // neither is drawn under the status bar.
        swipeContainer.setProgressViewOffset(false, swipeStartPos + MoepadApplication.getStatusBarHeight(), swipeEndPos + MoepadApplication.getStatusBarHeight());
        NoticeTextView.setPadding(0, loadingTextPadding + MoepadApplication.getStatusBarHeight(), 0, 0);
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        // Exposes WebAppInterface to page scripts under the name Moepad. It is registered before
        // any content is loaded so that the first page can already call it.
        webView1.addJavascriptInterface(new WebAppInterface(this), "Moepad");
        webView1.getSettings().setJavaScriptEnabled(true);
        setupWebView();

        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        ((ObservableWebView) webView1).setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            // Anchor for the 50-pixel hysteresis used outside the title zone. It only moves when a
            // threshold is crossed, so slow scrolling builds up until it passes 50.
            int lastScrollY;

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                if (firstScroll) {
                    lastScrollY = scrollY;
                }
                // Inside the title zone the toolbar is always shown, and its alpha follows the
                // scroll position when the page has a title image; otherwise the toolbar is
                // opaque.
                if (scrollY <= titleImageToolbarTransStart + titleImageToolbarTransLength + titleImageToolbarTransPast) {
                    // 在标题图片范围内，按滚动位置设置透明度
                    if (hasTitleImage && scrollY < titleImageToolbarTransStart) {
                        toolbar.getBackground().setAlpha(0);
                    } else if (hasTitleImage && scrollY < titleImageToolbarTransStart + titleImageToolbarTransLength) {
                        // Multiplies before dividing to keep integer precision. With Start 100 and
                        // Length 200, scrollY 200 gives 100*255/200 = 127. If Length were 0 this
                        // branch can't be reached, because the previous branch already handles
                        // every scrollY below Start.
                        int alpha = (scrollY - titleImageToolbarTransStart) * 255 / titleImageToolbarTransLength;
                        toolbar.getBackground().setAlpha(alpha);
                    } else {
                        toolbar.getBackground().setAlpha(255);
                    }
                    if (actionBar != null && !actionBar.isShowing()) {
                        actionBar.show();
                        toggleMenuFloatingButton.show();
                    }
                    return;
                }
                // Beyond the zone, scrolling more than 50 down from the anchor hides the bar and
                // the button, and scrolling more than 50 up makes the toolbar opaque and shows
                // both again.
                if (scrollY > lastScrollY + 50) {
                    // 向下滚动一定距离
                    lastScrollY = scrollY;
                    if (actionBar != null && actionBar.isShowing()) {
                        actionBar.hide();
                        toggleMenuFloatingButton.hide();
                    }
                } else if (scrollY < lastScrollY - 50) {
                    // 向上滚动一定距离
                    lastScrollY = scrollY;
                    toolbar.getBackground().setAlpha(255);
                    if (actionBar != null && !actionBar.isShowing()) {
                        actionBar.show();
                        toggleMenuFloatingButton.show();
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });
    }

    /**
     * Returns true without doing anything when the app is initialized and a MainActivity is
     * registered. Otherwise it starts SplashActivity and returns false.
     */
    public static boolean showSplashIfNeeded(Context context) {
        return showSplash(context, false);
    }

    /**
     * With force set, the splash always starts. The initialized flag is set before starting it, so
     * later unforced calls skip the splash. The context must be an Activity because of the cast.
     */
    public static boolean showSplash(Context context, boolean force) {
        if (!force && MoepadApplication.getInstance().initialized && MoepadApplication.getInstance().mainActivity != null) {
            return true;
        } else {
            MoepadApplication.getInstance().initialized = true;
            Intent splash = new Intent(context, SplashActivity.class);
            ((Activity) context).startActivity(splash);
            return false;
        }
    }

    /**
     * @param url Url
     * @param data Page data
     * @return Render success
     */
    private boolean renderPage(String url, JSONObject data, boolean addToHistory) throws JSONException {
        String title = data.getString("title");
        String dTitle = data.getString("displaytitle");

        // R18
        if (hasFlag(data, "R18") && !MoepadApplication.getDefaultPreferences().getBoolean("pref_allow_r18", false)) {
            DialogUtils.createBuilder(this).setTitle("无法浏览 " + title)
                    .setMessage(getString(R.string.alert_dialog_r18))
                    .setPositiveButton(getString(R.string.alert_dialog_r18_button), null)
                    .show();
            return false;
        }

        // 文件
        if (data.has("file_info") && data.getJSONObject("file_info").has("media_type") && data.getJSONObject("file_info").getString("media_type").equals("BITMAP")) {
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("title", dTitle);
            intent.putExtra("url", data.getJSONObject("file_info").getString("url"));
            startActivity(intent);
            return false;
        }

        // Push previous page
        if (addToHistory) {
            // Saves the page being left, with its pixel scroll divided by the display density. For
            // example, scrollY 900 at density 3 stores 300, which is the unit scrollToPos later
            // receives through scrollPosition.
            history.push(currentTitle, webView1.getScrollY() / getResources().getDisplayMetrics().density);
        }

        // Innerly open
        currentTitle = title;
        displayTitle = dTitle;

        // The main page shows a localized string instead of the server's display title.
        if (currentTitle.equals("Mainpage")) {
            displayTitle = getString(R.string.mainpage_title);
        }

        // Prepare Toolbar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(displayTitle);
        actionBar.show();

        // Generate Section List
        SecListTitleTextView.setText(currentTitle);
        sectionAdapter.clear();
        JSONArray sections = data.getJSONArray("sections");

        // Counts the top-level headings first, because that count decides whether second-level
        // headings are listed at all.
        int level1Count = 0;
        for (int i = 0; i < sections.length(); i++) {
            if (sections.getJSONObject(i).has("line") && sections.getJSONObject(i).getInt("toclevel") == 1) {
                level1Count++;
            }
        }
        // With 5 top-level and 10 second-level headings the list has 15 rows, the second-level
        // rows indented with "  - ". With 25 top-level headings only those 25 rows appear. Level 3
        // and deeper are never listed, and entries without "line" are skipped.
        for (int i = 0; i < sections.length(); i++) {
            if (sections.getJSONObject(i).has("line")) {
                String sTitle = sections.getJSONObject(i).getString("line");
                String sAnchor = sections.getJSONObject(i).getString("anchor");
                int sLevel = sections.getJSONObject(i).getInt("toclevel");
                if (sLevel == 1) {
                    // Level 1
                } else if (sLevel == 2 && level1Count <= 20) {
                    // level 2 且一级标题不超过20
                    sTitle = "  - " + sTitle;
                } else {
                    continue;
                }
                SectionItem sectionItem = new SectionItem(sTitle, sAnchor, sLevel);
                sectionAdapter.add(sectionItem);
            }
        }

        // 设置Toolbar透明度
        if (!data.isNull("title_image")) { // 含有标题图片
            toolbar.getBackground().setAlpha(0);
            hasTitleImage = true;
        } else {
            toolbar.getBackground().setAlpha(255);
            hasTitleImage = false;
        }

        // Load page
        webView1.loadDataWithBaseURL(url, data.getString("content"), "text/html", "utf-8", null);
        return true;
    }

    /**
     * Returns false when the page has no flag array; otherwise it scans the array for an exact,
     * case-sensitive match.
     */
    private boolean hasFlag(JSONObject data, String flag) throws JSONException {
        if (!data.has("flag")) return false;
        for (int i = 0; i < data.getJSONArray("flag").length(); i++) {
            if (data.getJSONArray("flag").getString(i).equals(flag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only ACTION_VIEW intents are handled, and other intents such as the launcher's are ignored.
     * The host picks the history behaviour ("view" without a history entry, "view_from_inside"
     * with one), the path minus its leading slash is the title, and other hosts do nothing.
     */
    private void handleViewIntent(Intent intent) {
        String action = intent.getAction();
        String host;
        String path;
        if (Intent.ACTION_VIEW.equals(action)) {
            host = intent.getData().getHost();
            path = intent.getData().getPath();
            if (path.charAt(0) == '/') {
                path = path.substring(1);
            }
            switch (host) {
                case "view":
                    loadTitleWithFlag(path, false);
                    break;
                case "view_from_inside":
                    loadTitleWithFlag(path, true);
                    break;
            }
        }
    }

    /**
     * Pads the right drawer below the status bar and creates the toggle that animates the
     * toolbar's home icon.
     */
    private void initDrawerToggle() {
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        ToolbarUtils.applyStatusBarPadding(rightDrawer);

        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!actionBar.isShowing()) {
                    actionBar.show();
                }
                actionBar.setTitle(drawerView.getId() == R.id.right_drawer ? "目录" : "选项");
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                actionBar.setTitle(displayTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Without force, returns when less than 259200000 ms (3 × 24 × 3600 × 1000) have passed since
     * LAST_CHECK_UPDATE_TIME in the activity's private preferences. This method reads that key but
     * never writes it. The request runs asynchronously and UpdateCheckCallback gets the outcome.
     */
    public void showCheckAppUpdate(Context context, boolean force, boolean showResult) {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        long lastCheck = prefs.getLong("LAST_CHECK_UPDATE_TIME", 0);
        if (!force && (new Date().getTime() - lastCheck) < 259200000) {
            // 3 days
            return;
        }
        OkHttpClient client = ApiClient.getClient();
        Request.Builder builder = ApiClient.newRequestBuilder();
        HttpUrl url = ApiClient.buildUrl("version");
        builder.url(url);
        final Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new UpdateCheckCallback(this, context, prefs, showResult));
    }

    public void loadTitle(String title) {
        loadTitleWithFlag(title, false);
    }

    /**
     * A plain load: no scroll to restore and refresh mode 0.
     */
    public void loadPageUrl(final String title, final String url, boolean addToHistory) {
        fetchPage(title, url, addToHistory, 0, 0);
    }

    /**
     * The refresh mode picks the cache policy. -1 accepts a cached copy of any age. 0 accepts any
     * age, except on Wi-Fi where the copy must be at most 15 minutes old. 1 and 2 skip the cache
     * lookup, and 2 also keeps the response out of the cache.
     */
    public void fetchPage(final String title, final String url, final boolean addToHistory, float scrollPos, int refresh) {
        if (loading) {
            // the title asked for last replaces the one still loading
            pageCall.cancel();
            loading = false;
            swipeContainer.setRefreshing(false);
            NoticeTextView.setVisibility(View.GONE);
        }
        scrollPosition = scrollPos;
        webView1.stopLoading();
        if (refresh < 1) {
            long minAt = 0;
            if (refresh == 0 && networkType == 1) {
                // The cutoff is in seconds. At 1,000,000 s it gives 999,100, so only copies stored
                // at or after that time are returned.
                minAt = System.currentTimeMillis() / 1000 - 15 * 60;
            }
            JSONObject cached = MoepadApplication.getManager().getCachedPage(title, minAt);
            if (cached != null) {
                try {
                    // A usable cached copy renders synchronously and no request is sent, even when
                    // renderPage declines it (R18 or file). Only a JSONException goes on to a
                    // network fetch.
                    renderPage(url, cached, addToHistory);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        swipeContainer.setRefreshing(true);
        NoticeTextView.setText(getString(R.string.notice_string_loading, title));
        NoticeTextView.setVisibility(View.VISIBLE);
        loading = true;
        // The server receives the title, the locale (for example zh_CN) and the refresh mode,
        // along with the fixed v and vn values.
        HttpUrl.Builder httpUrl = ApiClient.buildUrl("view").newBuilder();
        httpUrl.addQueryParameter("v", String.valueOf(72));
        httpUrl.addQueryParameter("title", title);
        httpUrl.addQueryParameter("vn", "2.3.1-72 (191210)");
        httpUrl.addQueryParameter("lang", Locale.getDefault().toString());
        httpUrl.addQueryParameter("refresh", String.valueOf(refresh));
        final HttpUrl url1 = httpUrl.build();
        Request.Builder builder = ApiClient.newRequestBuilder();
        builder.url(url1);
        final Request request = builder.build();
        Callback callback;
        Call call;
        // Both branches build the same call. Only the callback's cache flag differs: responses in
        // mode 2 are never stored.
        if (refresh == 2) {
            call = ApiClient.getClient().newCall(request);
            callback = new PageLoadCallback(url, title, false, addToHistory);
        } else {
            call = ApiClient.getClient().newCall(request);
            callback = new PageLoadCallback(url, title, true, addToHistory);
        }
        pageCall = call;
        call.enqueue(callback);
    }

    /**
     * Builds the page URL by URL-encoding the title as UTF-8, so spaces become '+'. Java always
     * supports UTF-8, so the catch is not expected to run.
     */
    public void loadTitleWithFlag(String title, boolean addToHistory) {
        try {
            loadPageUrl(title, "http://zh.wiki.example/" + URLEncoder.encode(title, "utf-8"), addToHistory);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Used for back navigation: it restores the saved scroll position and keeps the normal cache
     * policy of mode 0.
     */
    public void loadTitleAtScroll(String title, boolean addToHistory, float scrollPos) {
        loadTitleAtScrollRefresh(title, addToHistory, scrollPos, 0);
    }

    /**
     * Same URL building as loadTitleWithFlag, but the caller picks the scroll position and the
     * refresh mode.
     */
    public void loadTitleAtScrollRefresh(String title, boolean addToHistory, float scrollPos, int refresh) {
        try {
            fetchPage(title, "http://zh.wiki.example/" + URLEncoder.encode(title, "utf-8"), addToHistory, scrollPos, refresh);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Without force, skips when the last check was under 86400000 ms (one day) ago and the stored
     * expiry is unset (0 or less) or not yet reached. The expiry is stored in seconds, hence the
     * times 1000. For example, a check two hours ago with expiry 0 skips, but the same check with
     * a past expiry fetches again.
     */
    public void checkSplashInfo(boolean force) {
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        long lastCheckTime = prefs.getLong("LAST_CHECK_SPLASH_TIME", 0);
        long expireTime = defaultPrefs.getLong("splash_expire", 0);
        long nowTime = new Date().getTime();
        if (!force && (nowTime - lastCheckTime) < 86400000 && (expireTime <= 0 || nowTime < expireTime * 1000)) {
            // Too often, skip
            return;
        }
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("Splash", "Get Info Fail");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String imgUrl;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    prefs.edit().putLong("LAST_CHECK_SPLASH_TIME", new Date().getTime()).apply();
                    imgUrl = json.getString("img");
                    long expire = json.getLong("expire");
                    defaultPrefs.edit()
                            .putString("splash_url", imgUrl)
                            .putLong("splash_expire", expire)
                            .apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // An empty img value means there is no image to fetch. Otherwise the download is
                // started from the UI thread.
                if (!"".equals(imgUrl)) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.downloadSplashImage(imgUrl);
                        }
                    });
                }
            }
        };
        OkHttpClient client = ApiClient.getClient();
        Request.Builder builder = ApiClient.newRequestBuilder();
        HttpUrl url1 = ApiClient.buildUrl("/info/splash");
        builder.url(url1);
        final Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    public void checkAppUpdateNow(boolean force, boolean showResult) {
        showCheckAppUpdate(this, force, showResult);
    }

    /**
     * Names the cache file by Base64-encoding the URL bytes and adding the URL's extension, so
     * each distinct URL is downloaded at most once and an existing file ends the call early.
     */
    public void downloadSplashImage(String url) {
        if (url.equals("")) {
            return;
        }
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String name = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);
        final File cacheFile = new File(getCacheDir(), name + "." + extension);

        if (cacheFile.exists()) {
            return;
        }
        OkHttpClient client = ApiClient.getClient();
        Request.Builder builder = ApiClient.newRequestBuilder();
        builder.url(url);
        final Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes both the response body and the file sink even when
                // writing fails, and the IOException then goes back to OkHttp.
                try (ResponseBody body = response.body(); BufferedSink sink = Okio.buffer(Okio.sink(cacheFile))) {
                    sink.writeAll(body.source());
                }
            }
        });
    }

    /**
     * Counts taps that come within 3000 ms of each other. From the 5th tap on, a toast shows a
     * message, and the later if statements overwrite the text, so the highest threshold reached
     * wins; for example, 12 quick taps give the text for 10.
     */
    protected void telnezaClick() {
        long nowTime = new Date().getTime();
        long interval = nowTime - lastTapTime;
        if (interval > 3000) {
            telnezaTapCount = 1;
        } else {
            telnezaTapCount++;
        }
        lastTapTime = nowTime;

        if (telnezaTapCount < 5) return;
        getTapToast().setText("\u5657");
        if (telnezaTapCount >= 10) {
            getTapToast().setText("萌");
        }
        if (telnezaTapCount >= 15) {
            getTapToast().setText("示例维基~");
        }
        if (telnezaTapCount >= 25) {
            getTapToast().setText("示例维基~万物皆可萌~~");
        }
        if (telnezaTapCount >= 40) {
            getTapToast().setText("嗯");
        }
        if (telnezaTapCount >= 50) {
            getTapToast().setText("好寂寞...");
        }

        // At 60 it opens settings with type "bad" and drops the count to 5, so further quick taps
        // run through the messages again from the first one.
        if (telnezaTapCount >= 60) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setType("bad");
            startActivity(intent);
            telnezaTapCount = 5;
        }

        getTapToast().show();
    }

    /**
     * Maps the active network to the codes described on networkType. No ConnectivityManager counts
     * as mobile (0), and no network or an unavailable one gives -1.
     */
    public int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        @SuppressLint("MissingPermission") NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isAvailable()) {
            //没有网络
            return -1;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            //移动网络
            return 0;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            //Wifi
            return 1;
        } else {
            //其他网络
            return 9;
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
        else if (mDrawerLayout.isDrawerOpen(Gravity.END)) mDrawerLayout.closeDrawer(Gravity.END);
        else if (pageRequest != null && !pageRequest.isCancelled() && pageRequest.cancel(true)) return;
        else if (goBackInHistory()) return;
        else super.onBackPressed();
    }

    protected void onCloseButtonClick() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle has to learn about configuration changes so it can resize its icon.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    protected void onContentCatalogItemClick(int position) {
        SectionItem item = (SectionItem) mSectionList.getItemAtPosition(position);
        // JSONObject.quote turns the anchor into a JavaScript string literal, so quotes or
        // backslashes in it can't break the call to the page's scrollAnchor function.
        String script = "scrollAnchor(" + JSONObject.quote(item.getAnchor()) + ");";
        // evaluateJavascript needs API 19. Older devices run the same script through a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView1.evaluateJavascript(script, null);
        else
            webView1.loadUrl("javascript:" + script);
        mDrawerLayout.closeDrawers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("moepad_start", "main starting");
        // Views are bound before the init methods use them, and the activity is registered with
        // the application before the splash check, which looks for that registration.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        ButterKnife.bind(this);
        initData();
        MoepadApplication.getInstance().mainActivity = this;
        // A restored instance always shows the splash again. A fresh start shows it only when the
        // app is not yet initialized.
        if(savedInstanceState != null) {
            showSplash(this, true);
        } else {
            showSplashIfNeeded(this);
        }
        // networkType must be known before the first fetchPage, which reads it for the cache
        // policy.
        networkType = getNetworkType();
        Log.i("moepad_start", "start init controls");
        initToolbar();
        initSwipeRefresh();
        initWebView();
        initDrawerToggle();
        initLeftDrawer();
        initSectionList();
        Log.i("moepad_start", "init finish");

        // 预先设置
        int globalR18 = Integer.valueOf(getResources().getString(R.string.global_allow_R18));
        if (globalR18 == 0)
            MoepadApplication.getDefaultPreferences().edit().putBoolean("pref_allow_r18", false).apply();

        // Load Initial
        loadTitleAtScrollRefresh("Mainpage", false, 0, -1);
        onNewIntent(getIntent());

        // The update and splash checks run only on Wi-Fi or another network type (code 9), never
        // on mobile data or without a network.
        if (networkType > 0) {
            Log.i("moepad_start", "check status");
            checkAppUpdateDefault();
            checkSplashInfoNow();
        }
        Log.i("moepad_start", "main start finish");
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Makes the icons from the menu resource visible in the overflow menu as well.
        if (menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
            ((androidx.appcompat.view.menu.MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if(downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
        MoepadApplication.getInstance().mainActivity = null;
        super.onDestroy();
    }

    /**
     * Turns the entry's type string into a mode. An unknown type stays at -1 and only closes the
     * drawers. Mode 1 uses refresh 2, so those pages are fetched fresh and never cached.
     */
    protected void onLeftDrawerItemClick(int position) {
        MenuItem2 item = (MenuItem2) mMenuList.getItemAtPosition(position);
        int mode = -1;
        switch (item.getType()) {
            case "title":
                mode = 0;
                break;
            case "moepad_title":
                mode = 1;
                break;
            case "url":
                mode = 2;
                break;
            case "action":
                mode = 3;
                break;
        }
        switch (mode) {
            case 0:
                loadTitleWithFlag(item.getValue(), true);
                break;
            case 1:
                loadTitleAtScrollRefresh(item.getValue(), true, 0, 2);
                break;
            case 2:
                webView1.loadUrl(item.getValue());
                break;
            case 3:
                String action = item.getValue();
                if (action.equals("login")) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
        mDrawerLayout.closeDrawers();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleViewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to the drawer toggle; if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_share_new:
                try {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "示例维基 - " + displayTitle);
                    // Spaces in the title become underscores before encoding, which gives the
                    // wiki's own URL form.
                    intent.putExtra(Intent.EXTRA_TEXT, displayTitle + " http://zh.wiki.example/" + URLEncoder.encode(currentTitle.replace(' ', '_'), "utf-8") + " #示例维基#");
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getString(R.string.send_to, displayTitle)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.action_refresh:
                reloadPage();
                return true;
            case R.id.action_refresh_cache:
                webView1.clearCache(true);
                reloadPage();
                return true;
            case R.id.menu_search_new:
                intent = new Intent(this, WikiListActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_search:
                // Highlights occurrences of the fixed text in the page. findAllAsync needs API 16,
                // and findAll is used on older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    webView1.findAllAsync("链接");
                else
                    webView1.findAll("链接");
                return true;
            case R.id.action_night_mode:
                // Flips the stored night mode flag and asks the page's refreshMode script to
                // restyle itself. It then goes on to the superclass.
                boolean nightMode = MoepadApplication.getDefaultPreferences().getBoolean("night_mode", false);
                MoepadApplication.getDefaultPreferences().edit().putBoolean("night_mode", !nightMode).apply();
                webView1.loadUrl("javascript:refreshMode();");
                break;
            case R.id.action_feedback_page_error:
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                float density = getResources().getDisplayMetrics().density;

                FormBody.Builder body = new FormBody.Builder();
                // After a failed load currentTitle is "", so the report sends the requested title
                // marked " !Failed".
                body.add("title", currentTitle != null && !currentTitle.equals("") ? currentTitle : pendingTitle + " !Failed");
                body.add("screen_width", String.valueOf(width));
                body.add("screen_height", String.valueOf(height));
                body.add("screen_density", String.valueOf(density));
                body.add("v", String.valueOf(72));
                body.add("vn", "2.3.1-72 (191210)");
                // The response is closed without being read, and failures are ignored. The toast
                // below appears as soon as the request is queued, whatever its outcome.
                Callback callback = new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                };
                OkHttpClient client = ApiClient.getClient();
                Request.Builder builder = ApiClient.newRequestBuilder();
                HttpUrl url = ApiClient.buildUrl("feedback/title");
                builder.url(url);
                builder.post(body.build());
                Request request = builder.build();
                Call call = client.newCall(request);
                call.enqueue(callback);
                ToastUtils.show(this, "词条 " + currentTitle + " 已反馈(ﾉ>ω<)ﾉ", true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawer);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies again the alpha that fits the current page when the activity comes back into
        // view.
        if (hasTitleImage) {
            toolbar.getBackground().setAlpha(0);
        } else {
            toolbar.getBackground().setAlpha(255);
        }
    }

    /**
     * Jumps the page to the top, which is what the section drawer's title row stands for.
     */
    protected void onSectionListTitleClick() {
        webView1.scrollTo(0, 0);
        mDrawerLayout.closeDrawers();
    }

    protected void onSettingButtonClick() {
        mDrawerLayout.closeDrawers();
        startActivity(new Intent(this, SettingsActivity.class));
    }

    protected void onToggleMenuClick() {
        mDrawerLayout.openDrawer(Gravity.END);
    }

    public void checkSplashInfoNow() {
        checkSplashInfo(false);
    }

    public void checkAppUpdateDefault() {
        checkAppUpdateNow(false, false);
    }

    @Override
    public void setTitle(CharSequence title) {
        currentTitle = title.toString();
        getSupportActionBar().setTitle(currentTitle);
    }

    /**
     * Pops past entries that match currentTitle, so repeated pushes of the same page are skipped.
     * For example, after pushing A, then B, then B while on B, the pops drop B and B and return A.
     * The entry loads without a new push and with its saved scroll. An empty stack goes to the
     * main page unless that is already shown, in which case false lets back leave the activity.
     */
    public boolean goBackInHistory() {
        HistoryItem item;
        while ((item = history.pop()) != null && item.getTitle().equals(currentTitle)) {}

        if (item != null) {
            loadTitleAtScroll(item.getTitle(), false, item.getScrollPosition());
            return true;
        } else {
            if (!currentTitle.equals("Mainpage")) {
                loadTitleWithFlag("Mainpage", false);
                return true;
            } else {
                return false;
            }
        }
    }

    public void setupWebView() {
        webView1.setWebViewClient(new MoepadWebViewClient(this));
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when stale. The refresh-cache menu
        // action clears that cache before reloading.
        webView1.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView1.getSettings().setDatabaseEnabled(true);
        webView1.getSettings().setDomStorageEnabled(true);
        webView1.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At full progress, restores the saved position through the page's scrollToPos
                // function, but only when a non-zero position was asked for.
                if (newProgress >= 100 && scrollPosition > 0) {
                    webView1.loadUrl("javascript:scrollToPos(" + String.valueOf(scrollPosition) + ")");
                }
            }
        });
        webView1.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads the WebView meets are handed to whatever app handles the URL instead
                // of being saved here.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        webView1.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                final WebView.HitTestResult hitTestResult = webView1.getHitTestResult();
                // Adds the menu only for image hits; for those, getExtra holds the image URL.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    contextMenu.setHeaderTitle(hitTestResult.getExtra());
                    final String dldUrl = hitTestResult.getExtra();
                    final Uri uri = Uri.parse(dldUrl);
                    MenuItem item;
                    item = contextMenu.add("查看图片");
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Intent intent = new Intent(MainActivity.this, ImageViewActivity.class);
                            intent.putExtra("title", "查看图片");
                            intent.putExtra("url", dldUrl);
                            startActivity(intent);
                            return true;
                        }
                    });
					item = contextMenu.add(R.string.webview_menu_img_download);
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Stops without downloading when checkStoragePermission returns false.
                            if (!checkStoragePermission()) {
                                return false;
                            }
                            String filename = uri.getLastPathSegment();
                            DownloadManager.Request request = new DownloadManager.Request(uri);
                            File downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
                            // The public Downloads folder must exist, or be created, before the
                            // request is queued. A failure here or a missing DownloadManager ends
                            // in the failure toast.
                            if (downloadDir.exists() || downloadDir.mkdirs()) {
                                request.setTitle(filename).setDescription(dldUrl).setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                if (downloadManager != null) {
                                    downloadManager.enqueue(request);
                                    ToastUtils.show(MainActivity.this, getString(R.string.webview_menu_img_download_start));
                                    return true;
                                }
                            }
                            ToastUtils.show(MainActivity.this, getString(R.string.webview_menu_img_download_fail), true);
                            return false;
                        }
                    });
					item = contextMenu.add(getString(R.string.webview_menu_img_open_browser));
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        }
                    });
                }
            }
        });
		// Every download-complete broadcast shows the finish toast. The receiver is kept in
		// downloadReceiver so onDestroy can unregister it.
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ToastUtils.show(MainActivity.this,
                        getString(R.string.webview_menu_img_download_finish), true);
            }
        };
		registerReceiver(downloadReceiver, intentFilter);
    }
	/**
	 * Null until setupWebView runs, which is why onDestroy checks it first.
	 */
	BroadcastReceiver downloadReceiver;

    public void reloadPage() {
        // After a failed load currentTitle is "", so the reload retries pendingTitle. Mode 1 skips
        // the local cache but stores the new response.
        String title = currentTitle.equals("") && !pendingTitle.equals("") ? pendingTitle : currentTitle;
        loadTitleAtScrollRefresh(title, false, 0, 1);
    }

    public void openWikiList() {
        startActivity(new Intent(this, WikiListActivity.class));
    }

    /**
     * One instance for each request, holding the URL, the requested title and the flags. OkHttp
     * calls it on a worker thread, so every UI change goes through the runOnUiThread helpers.
     */
    private class PageLoadCallback implements Callback {
        private String pageUrl;
        private String requestedTitle;
        private boolean useCache = false;
        private boolean addToHistory = false;

        PageLoadCallback(String url, String title, boolean useCache, boolean addToHistory) {
            pageUrl = url;
            requestedTitle = title;
            this.useCache = useCache;
            this.addToHistory = addToHistory;
        }

        /**
         * Shows a bundled asset page with the error title, empties the section list and stops the
         * loading indicators.
         */
        private void applyUrlAndTitle(final String url, final String title) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView1.loadUrl(url);
                    getSupportActionBar().setTitle(title);
                    SecListTitleTextView.setText(displayTitle);
                    sectionAdapter.clear();
                    swipeContainer.setRefreshing(false);
                    NoticeTextView.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Renders a cached copy after a network failure and adds a connection-error hint. Any
         * exception is swallowed, so the refresh indicator may stay on when rendering fails.
         */
        private void applyPageOrError(final String url, final JSONObject data) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderPage(url, data, addToHistory);
                        ToastUtils.show(MainActivity.this, getString(R.string.connect_error_hint), false);
                        swipeContainer.setRefreshing(false);
                        NoticeTextView.setVisibility(View.GONE);
                    } catch (Exception ignore) {
                    }
                }
            });
        }

        /**
         * Renders the fresh page and clears the loading indicators. Exceptions are swallowed, so a
         * page missing a field leaves the previous page on screen.
         */
        private void applyPage(final JSONObject data) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        renderPage(pageUrl, data, addToHistory);
                        swipeContainer.setRefreshing(false);
                        NoticeTextView.setVisibility(View.GONE);
                    } catch (Exception ignore) {
                    }
                }
            });
        }

        /**
         * Errors are routed by exception message. A missing body throws "3", and a non-zero code
         * throws the code itself. "-1" and "3" show the error page, and any other message,
         * including other codes and JSON parse failures, shows the missing-title page.
         */
        @Override
        public void onResponse(Call call, Response response) {
            long startAt = response.sentRequestAtMillis();
            long endAt = response.receivedResponseAtMillis();
            Logger.getAnonymousLogger().info("load " + requestedTitle + " use " + String.valueOf(endAt - startAt) + "ms");
            try {
                if (response.body() == null) {
                    throw new Exception("3");
                }
                JSONObject data = new JSONObject(response.body().string());
                int statusCode = data.getInt("code");
                if (statusCode != 0) {
                    throw new Exception(data.getString("code"));
                }
                String title = data.getString("title");
                int revisionId = data.getInt("revid");
                // The page is cached under the resolved title and also under the requested title
                // when they differ. For example, a request for A that returns title B stores the
                // same data and revid under both A and B, so a later lookup by either name hits
                // the cache.
                if (useCache) {
                    MoepadApplication.getManager().putCachedPage(title, revisionId, data);
                    if (!requestedTitle.equals(title)) {
                        MoepadApplication.getManager().putCachedPage(requestedTitle, revisionId, data);
                    }
                }
                applyPage(data);
            } catch (Exception e) {
                // A cancelled call belongs to an older request, so it returns without touching the
                // titles or the loading flag now owned by the newer one.
                if (call.isCanceled()) return;
                String url;
                int mode; // 0 -> error, 1 -> bad data, -1 -> missing title
                switch (String.valueOf(e.getMessage())) {
                    case "-1": // error
                        mode = 0;
                        break;
                    case "3": // Bad data
                        mode = 1;
                        break;
                    default:
                        mode = -1;
                }
                switch (mode) {
                    case 0:
                    case 1:
                        url = "file:///android_asset/error.html";
                        break;
                    default:
                        url = "file:///android_asset/miss_title.html";
                        break;
                }
                // Records what was asked for so that reloadPage and the feedback action can use
                // it, and the "" currentTitle marks the failed state.
                pendingTitle = requestedTitle;
                currentTitle = "";
                displayTitle = "出错了 (\uff9f\u0414\uff9f)";
                applyUrlAndTitle(url, displayTitle);
                e.printStackTrace();
            }
            // Cleared on the worker thread after either a rendered page or an error page.
            loading = false;
        }

        /**
         * Transport failure: falls back to a cached copy of any age (cutoff 0). When there is
         * none, it shows the bundled error page and keeps the requested title in pendingTitle.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            if (call.isCanceled()) return;
            loading = false;
            JSONObject cached = MoepadApplication.getManager().getCachedPage(requestedTitle, 0);
            if (cached != null) {
                applyPageOrError(pageUrl, cached);
                return;
            }
            pendingTitle = requestedTitle;
            currentTitle = "";
            displayTitle = "出错了 (\uff9f\u0414\uff9f)";
            applyUrlAndTitle("file:///android_asset/error.html", displayTitle);
        }
    }
}
