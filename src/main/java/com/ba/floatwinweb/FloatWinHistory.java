/*
 * Keeps one lazily created, app-wide registry of floating windows keyed by tag. Each no-argument
 * method forwards to its tagged version with DEFAULT_TAG. show and hide act only on tags already
 * registered through set.
 */
package com.ba.floatwinweb;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮窗管理类
 */
public class FloatWinHistory {
    public static final String DEFAULT_TAG = "default_tag";
    private static FloatWinHistory instance;

    Map<String, FloatWin> floatWinMap = new HashMap<>();

    public static FloatWinHistory getInstance() {
        if (instance == null) {
            instance = new FloatWinHistory();
        }
        return instance;
    }

    public void set(FloatWin obj) {
        set(obj, DEFAULT_TAG);
    }

    public void set(FloatWin obj, String tag) {
        // Setting a tag that is already present replaces the earlier window.
        floatWinMap.put(tag, obj);
    }

    public FloatWin get() {
        return get(DEFAULT_TAG);
    }

    public FloatWin get(String tag) {
        if (floatWinMap.containsKey(tag)) {
            return floatWinMap.get(tag);
        }
        return null;
    }

    public void show() {
        show(DEFAULT_TAG);
    }

    public void show(String tag) {
        if (floatWinMap.containsKey(tag)) {
            floatWinMap.get(tag).getxToast().show();
        }
    }

    public void hide() {
        hide(DEFAULT_TAG);
    }

    /**
     * Unknown tags are ignored, and any exception from cancel is printed and swallowed, so hide
     * never throws to its caller.
     */
    public void hide(String tag) {
        if (floatWinMap.containsKey(tag)) {
            try {
                floatWinMap.get(tag).getxToast().cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
