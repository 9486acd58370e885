package com.ba.floatwinweb.webview;

import android.webkit.WebViewClient;

/**
 * 页面内的跳转留在悬浮窗的WebView中打开
 */
public class MyWebViewClient extends WebViewClient {
}
