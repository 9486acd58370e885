/*
 * Reads the clipboard's text through one shared instance, created on the first getInstance.
 * setContextApp must be called before getClipboardContent, which gets the clipboard service
 * through that context.
 */
package com.ba.floatwinweb.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板读取
 */
public class ClipboardUtil {
    private static ClipboardUtil instance;
    Context contextApp;

    public static ClipboardUtil getInstance() {
        if (instance == null) {
            instance = new ClipboardUtil();
        }
        return instance;
    }

    public void setContextApp(Context contextApp) {
        this.contextApp = contextApp;
    }

    /**
     * @return 剪贴板的文字，没有时为""
     */
    public String getClipboardContent() {
        ClipboardManager clipboard = (ClipboardManager) contextApp.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item counts, so a clip whose first item has no text, such as a bare URI,
        // gives the empty result too.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }
}
