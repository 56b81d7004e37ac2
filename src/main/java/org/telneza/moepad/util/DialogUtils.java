/*
 * The one place where the app creates its appcompat AlertDialog builders.
 */
package org.telneza.moepad.util;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
