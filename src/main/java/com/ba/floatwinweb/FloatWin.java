/*
 * Pairs a floating window (XToast) with the WebView shown inside it, so callers can reach both
 * through one object.
 */
package com.ba.floatwinweb;

import android.webkit.WebView;

import com.ba.floatWin.XToast;

/**
 * 悬浮窗及其承载的WebView
 */
public class FloatWin {
    XToast xToast;
    WebView webView;

    public FloatWin(XToast xToast, WebView webView) {
        this.xToast = xToast;
        this.webView = webView;
    }

    public XToast getxToast() {
        return xToast;
    }

    public void setxToast(XToast xToast) {
        this.xToast = xToast;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * The tag is not stored here; both accessors read and write it on the XToast.
     */
    public String getTag() {
        return xToast.getTag();
    }

    public void setTag(String tag) {
        xToast.setTag(tag);
    }
}
