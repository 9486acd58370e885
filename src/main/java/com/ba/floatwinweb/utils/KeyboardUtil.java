/*
 * Shows or hides the soft keyboard for an activity, with its window's decor view as the target and
 * that view's window token when hiding; SHOW_IMPLICIT asks without forcing.
 */
package com.ba.floatwinweb.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘显示与隐藏
 */
public class KeyboardUtil {

    public static void show(Activity activity) {
        View view = activity.getWindow().getDecorView();
        activity.getSystemService(InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(Activity activity) {
        View view = activity.getWindow().getDecorView();
        activity.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
