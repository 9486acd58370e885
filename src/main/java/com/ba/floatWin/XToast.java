/*
 * Shows a layout in a window of its own through WindowManager, keeping size, gravity, offsets and
 * flags in one LayoutParams. Each setter changes those params and returns update(), which pushes
 * them to the window only while it is shown, so setters work before and after show. show and
 * cancel are guarded by isShowing, so repeated calls neither add the decor view twice nor remove
 * it when absent. A BaseDraggable, once set, receives the decor's touches and moves the window by
 * calling setXOffset and setYOffset.
 */
package com.ba.floatWin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ba.floatWin.draggable.BaseDraggable;

/**
 * 悬浮窗: 一个承载内容布局的窗口
 */
public class XToast {
    WindowManager windowManager;
    WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    FrameLayout decorView;
    BaseDraggable draggable;
    boolean isShowing = false;
    String tag = "";

    /**
     * 应用内的悬浮窗
     */
    public XToast(Activity activity) {
        this(activity, WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    /**
     * 全局悬浮窗(在其他应用之上)，需要悬浮窗权限
     */
    public XToast(Application application) {
        this(application, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    private XToast(Context context, int type) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams.type = type;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable by default, so key input and the soft keyboard stay with the window below;
        // clearWindowFlags can lift this.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 拖动时拦截触摸事件，点击仍交给内容
        decorView = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // True only once a drag has begun, so the content receives the down and small
                // moves, then a cancel when the window takes over the gesture.
                return draggable != null && draggable.onTouch(this, event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Claiming the down when no child took it keeps the rest of the gesture coming
                // here, so a drag can start on a bare area; with no draggable nothing is consumed.
                return draggable != null && (draggable.onTouch(this, event) || event.getAction() == MotionEvent.ACTION_DOWN);
            }
        };
    }

    public void setContentView(int layoutId) {
        // Replaces earlier content; inflating with the decor as parent gives the layout's root its
        // own layout params.
        decorView.removeAllViews();
        LayoutInflater.from(decorView.getContext()).inflate(layoutId, decorView, true);
    }

    public View findViewById(int id) {
        return decorView.findViewById(id);
    }

    public View getDecorView() {
        return decorView;
    }

    public XToast setWidth(int width) {
        windowParams.width = width;
        return update();
    }

    public XToast setHeight(int height) {
        windowParams.height = height;
        return update();
    }

    public XToast setGravity(int gravity) {
        windowParams.gravity = gravity;
        return update();
    }

    public XToast setXOffset(int x) {
        windowParams.x = x;
        return update();
    }

    public XToast setYOffset(int y) {
        windowParams.y = y;
        return update();
    }

    public WindowManager.LayoutParams getWindowParams() {
        return windowParams;
    }

    public XToast setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            return addWindowFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return clearWindowFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public XToast addWindowFlags(int flags) {
        windowParams.flags |= flags;
        return update();
    }

    public XToast clearWindowFlags(int flags) {
        windowParams.flags &= ~flags;
        return update();
    }

    public boolean hasWindowFlags(int flags) {
        return (windowParams.flags & flags) != 0;
    }

    /**
     * start hands this window to the draggable before any touch reaches it; a null draggable fails
     * at that call.
     */
    public XToast setDraggable(BaseDraggable draggable) {
        this.draggable = draggable;
        draggable.start(this);
        return this;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void show() {
        if (!isShowing) {
            windowManager.addView(decorView, windowParams);
            isShowing = true;
        }
    }

    public void cancel() {
        if (isShowing) {
            windowManager.removeViewImmediate(decorView);
            isShowing = false;
        }
    }

    // 显示中的修改立即生效
    XToast update() {
        if (isShowing) {
            windowManager.updateViewLayout(decorView, windowParams);
        }
        return this;
    }
}
