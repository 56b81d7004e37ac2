/*
 * Pads a view's top by the status bar height so that its content starts below the bar.
 */
package org.telneza.moepad.util;

import android.view.View;

import org.telneza.moepad.MoepadApplication;

public class ToolbarUtils {
    /**
     * The theme lays content under a translucent status bar: move the view's content below it.
     */
    public static void applyStatusBarPadding(View view) {
        // Adds to the current padding, so each call on the same view pushes its content down by
        // another status bar height.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + MoepadApplication.getStatusBarHeight(),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
