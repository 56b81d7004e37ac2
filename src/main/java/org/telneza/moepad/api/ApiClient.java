/*
 * Builds every network call. The app's web API goes through a shared OkHttp client with a fixed
 * User-Agent, and the wiki goes through a shared AsyncHttpClient that carries the session cookie.
 * Each call re-reads the developer preference, so switching to the local server applies from the
 * next request on.
 */
package org.telneza.moepad.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.telneza.moepad.MoepadApplication;

/**
 * The app's web API (through OkHttp) and the wiki's api.php (through AsyncHttpClient). The
 * developer option use_local_remote points both at the local server of stubs/.
 */
public class ApiClient {
    private static final String API_BASE = "https://app.wiki.example/";
    private static final String WIKI_BASE = "https://zh.wiki.example/";
    private static final String LOCAL_BASE = "http://localhost:8080/";

    /**
     * Not final: AppTest replaces it by reflection to simulate being offline.
     */
    private static OkHttpClient client = new OkHttpClient();
    private static AsyncHttpClient wikiClient = new AsyncHttpClient();

    private static boolean useLocalRemote() {
        return MoepadApplication.getDefaultPreferences().getBoolean("use_local_remote", false);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static Request.Builder newRequestBuilder() {
        return new Request.Builder().header("User-Agent", "Moepad/2.3.1-72");
    }

    /** @param path a path of the API, with or without a leading slash */
    public static HttpUrl buildUrl(String path) {
        // For example "/page" and "page" both give the base plus "page"; HttpUrl.parse returns
        // null if the joined text is not a valid URL.
        return HttpUrl.parse((useLocalRemote() ? LOCAL_BASE : API_BASE) + path.replaceFirst("^/", ""));
    }

    public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        wikiClient.get((useLocalRemote() ? LOCAL_BASE : WIKI_BASE) + path, params, handler);
    }

    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        wikiClient.post((useLocalRemote() ? LOCAL_BASE : WIKI_BASE) + path, params, handler);
    }

    public static void setSessionId(String sessionId) {
        // Applies to every later get and post of the shared wiki client.
        wikiClient.addHeader("Cookie", "wiki_session=" + sessionId);
    }
}
