/*
 * Replaces the gallery's momentum scrolling with single steps: each fling is turned into one
 * directional key press, so a swipe moves the selection as one arrow key would, whatever its
 * speed.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class NoInertiaGallery extends Gallery {
    public NoInertiaGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoInertiaGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isFlingToRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        if (isFlingToRight(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // A swipe that ends right of where it started maps to the left key, which moves toward the
        // previous item; the velocities are ignored, and returning true marks the fling as
        // handled.
        onKeyDown(keyCode, null);
        return true;
    }
}
