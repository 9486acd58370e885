/*
 * Reads the screen's width and height in pixels from the display metrics of the given context's
 * resources.
 */
package com.ba.floatWin.utils;

import android.content.Context;

/**
 * 屏幕宽高(像素)
 */
public class ScreenUtils {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
