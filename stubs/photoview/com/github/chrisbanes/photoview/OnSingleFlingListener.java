package com.github.chrisbanes.photoview;

import android.view.MotionEvent;

/**
 * Stand-in for PhotoView's fling listener (see PhotoView in this folder).
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
