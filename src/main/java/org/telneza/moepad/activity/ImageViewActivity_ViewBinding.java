/*
 * Assigns the activity's toolbar and photo view from the inflated layout by id.
 * findRequiredViewAsType throws if either view is missing or has another type. unbind does
 * nothing, so the fields keep their views.
 */
package org.telneza.moepad.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

import org.telneza.moepad.R;

public class ImageViewActivity_ViewBinding implements Unbinder {
    public ImageViewActivity_ViewBinding(ImageViewActivity target, View source) {
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.photoView = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoView'", PhotoView.class);
    }

    @Override
    public void unbind() {
    }
}
