/*
 * A WebView with scroll callbacks. All three constructors pass the context through wrapContext
 * first, so every way of creating it, layout inflation included, gets the same context.
 */
package org.telneza.moepad.UI;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

public class MyWebView extends ObservableWebView {

    public MyWebView(Context context) {
        super(wrapContext(context));
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(wrapContext(context), attrs, defStyle);
    }

    public static Context wrapContext(Context context) {
        // Android 5.x support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Only on API 21 and 22 is the context replaced by one built from an empty
            // Configuration. Every other version gets the context back unchanged.
            context = context.createConfigurationContext(new Configuration());
        }

        return context;
    }
}
