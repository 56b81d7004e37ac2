/*
 * Shared superclass of the app's screens, with a hook for loading data and a check that asks for
 * storage permission when it is missing.
 */
package org.telneza.moepad.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of every screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Called by MainActivity once its views are bound, before they are set up; no screen keeps
     * data of its own to load there.
     */
    protected void initData() {
    }

    /**
     * @return whether writing external storage is allowed; where it is not, asks for it
     */
    protected boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request only opens the system dialog and the answer arrives later, so callers get
        // false now and must call again once the permission is granted, as ImageTest does.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
