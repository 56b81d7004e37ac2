/*
 * Holds the single application object in a static field once onCreate runs, and gives the rest of
 * the app static access to its resources, screen density, AppManager and default shared
 * preferences. Every static getter goes through getInstance, so none of them may be called before
 * onCreate has stored the instance.
 */
package org.telneza.moepad;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import org.telneza.moepad.manager.AppManager;
import org.telneza.moepad.activity.MainActivity;

/**
 * app main class
 *
 */
public class MoepadApplication extends MultiDexApplication {

    public boolean initialized = false;
    public AppManager manager;
    public MainActivity mainActivity;

    private static MoepadApplication instance;
    public static MoepadApplication getInstance() {
        return instance;
    }
    public static Resources getAppResources() {
        return getInstance().getResources();
    }
    public static float getDensity() {
        return getAppResources().getDisplayMetrics().density;
    }
    public static AppManager getManager() { return getInstance().manager; }
    public static SharedPreferences getDefaultPreferences() { return PreferenceManager.getDefaultSharedPreferences(MoepadApplication.getInstance());}

    /**
     * get status bar height of screen
     * @return the height of status bar in pixel
     */
    public static int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return 0;
        else {
            // Below KitKat the height is reported as 0. Otherwise the platform dimen named
            // status_bar_height is looked up, and because getIdentifier returns 0 when it is
            // absent, the app's own commonPaddingTop dimen is used instead.
            int resourceId = getAppResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                return getAppResources().getDimensionPixelSize(resourceId);
            else return getAppResources().getDimensionPixelSize(R.dimen.commonPaddingTop);
        }
    }

    @Override
    public void onCreate() {
        Log.i("moepad_start", "app start");
        super.onCreate();
        // The instance is stored before AppManager is built, so getInstance already works inside
        // AppManager's constructor, while getManager still returns null there.
        instance = this;
        manager = new AppManager(this);
        Log.i("moepad_start", "app create finished");
    }
}
