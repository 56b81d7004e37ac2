/*
 * Shows a toast in one call, short by default; true for longDuration shows it longer.
 */
package org.telneza.moepad.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text) {
        show(context, text, false);
    }

    public static void show(Context context, String text, boolean longDuration) {
        Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
