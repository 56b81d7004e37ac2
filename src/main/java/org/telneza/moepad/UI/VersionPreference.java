/*
 * A preference whose summary shows the installed app's version name, read from PackageManager when
 * the preference is constructed.
 */
package org.telneza.moepad.UI;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class VersionPreference extends Preference {

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        PackageManager pm = context.getPackageManager();
        // When no PackageManager is available, the summary is left as it was.
        if (pm != null) {
            String versionName = null;
            try {
                versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;

            } catch (PackageManager.NameNotFoundException e) {
                // ignored
            }
            this.setSummary("当前版本：" + versionName);
        }
    }

}
