/*
 * Routes every link a page follows: local files load in place, wiki links become in-app page
 * loads, and everything else is handed to an Intent.
 */
package org.telneza.moepad.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telneza.moepad.activity.MainActivity;

/**
 * Opens wiki links inside the app, moepad:// links through MainActivity, and any other link in a
 * browser; the asset pages load as usual.
 */
public class MoepadWebViewClient extends WebViewClient {
    private MainActivity activity;

    public MoepadWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            // Returning false lets the WebView load the bundled pages itself.
            return false;
        }
        if (("http".equals(scheme) || "https".equals(scheme)) && "zh.wiki.example".equals(uri.getHost())) {
            // The path minus its leading slash is the title: "/Mainpage" loads "Mainpage".
            activity.loadTitleWithFlag(uri.getPath().substring(1), true);
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if ("moepad".equals(scheme)) {
            // Made explicit so the link reaches this app's MainActivity; other schemes stay
            // implicit, for whatever app handles them, such as a browser.
            intent.setClass(activity, MainActivity.class);
        }
        activity.startActivity(intent);
        return true;
    }
}
