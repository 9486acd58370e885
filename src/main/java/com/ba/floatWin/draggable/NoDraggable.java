/*
 * Keeps a window fixed: onTouch never reports a drag and never moves the window.
 */
package com.ba.floatWin.draggable;

import android.view.MotionEvent;
import android.view.View;

/**
 * 不可拖动
 */
public class NoDraggable extends BaseDraggable {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
