/*
 * Moves an XToast with the finger and saves its position when a drag ends. On down, onTouch
 * records the raw touch point and the window's offsets; a move past the touch slop turns on
 * dragging, after which each offset becomes its start plus the finger's travel; up or cancel calls
 * onDragEnd only after a real drag. start must be called before the first touch.
 */
package com.ba.floatWin.draggable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ba.floatWin.XToast;
import com.ba.floatWin.utils.MySharedPreUtil;

/**
 * 拖拽基类: 悬浮窗跟随手指移动，拖动结束后保存位置
 */
public abstract class BaseDraggable implements View.OnTouchListener {
    XToast xToast;
    float downX, downY;
    int startX, startY;
    boolean isDragging = false;

    public void start(XToast xToast) {
        this.xToast = xToast;
    }

    /**
     * @return 是否正在拖动(拖动时不再把触摸事件交给内容)
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = xToast.getWindowParams().x;
                startY = xToast.getWindowParams().y;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Inside the slop a move still counts as part of a tap, and the window stays put.
                if (Math.hypot(dx, dy) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    isDragging = true;
                }
                if (isDragging) {
                    xToast.setXOffset(startX + (int) dx).setYOffset(startY + (int) dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    onDragEnd(view.getContext());
                }
                break;
        }
        // Returning true lets XToast's decor intercept the gesture from its content.
        return isDragging;
    }

    // 拖动结束，记住位置
    void onDragEnd(Context context) {
        MySharedPreUtil.saveXY(context, xToast.getTag(), xToast.getWindowParams().x, xToast.getWindowParams().y);
    }
}
