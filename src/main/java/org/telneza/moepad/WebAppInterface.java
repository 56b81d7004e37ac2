/*
 * Methods exposed to page JavaScript. Each annotated method can be called from the page. The ones
 * that touch MainActivity post their work to its UI thread, because JavaScript calls arrive on a
 * WebView background thread. backPage, searchAction and retryPage cast the context, so it must be
 * a MainActivity for them to work.
 */
package org.telneza.moepad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import org.telneza.moepad.activity.MainActivity;

/**
 * interface for JS calling
 *
 */
public class WebAppInterface {
    private Context mContext;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    /** go back to the previous page */
    @JavascriptInterface
    public void backPage() {
        ((MainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void searchAction() {
        MainActivity activity = (MainActivity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.openWikiList();
            }
        });

    }

    @JavascriptInterface
    public int getPaddingTop() {
        // Converts the status bar height from pixels to density-independent units, dropping any
        // fraction. For example, 63 px at density 2.625 gives 24.
        return (int) (MoepadApplication.getStatusBarHeight() / MoepadApplication.getDensity());
    }

    @JavascriptInterface
    public int getAppVersion() {
        return 72;
    }

    @JavascriptInterface
    public void retryPage() {
        ((MainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).loadTitle(((MainActivity) mContext).pendingTitle);
            }
        });
    }

    @JavascriptInterface
    public String getDisplayMode() {
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Maps the night_mode preference, which counts as false when unset, to one of the two mode
        // strings the page reads.
        return setting.getBoolean("night_mode", false) ? "night-mode" : "normal";
    }


}
