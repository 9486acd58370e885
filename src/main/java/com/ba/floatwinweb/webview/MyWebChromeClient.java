package com.ba.floatwinweb.webview;

import android.webkit.WebChromeClient;

/**
 * 页面的对话框、进度等交给WebView默认处理
 */
public class MyWebChromeClient extends WebChromeClient {
}
