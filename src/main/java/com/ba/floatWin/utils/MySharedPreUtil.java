/*
 * Keeps a window position per tag in one private preferences file, under keys x_ and y_ followed
 * by the tag; a tag never saved reads back as 0. saveXY writes both in one edit through apply,
 * which does not wait for disk.
 */
package com.ba.floatWin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按tag记住悬浮窗的位置
 */
public class MySharedPreUtil {
    static final String NAME = "ba_float_win";

    static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getX(Context context, String tag) {
        return get(context).getInt("x_" + tag, 0);
    }

    public static int getY(Context context, String tag) {
        return get(context).getInt("y_" + tag, 0);
    }

    public static void saveXY(Context context, String tag, int x, int y) {
        get(context).edit().putInt("x_" + tag, x).putInt("y_" + tag, y).apply();
    }
}
