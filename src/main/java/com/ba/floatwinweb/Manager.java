/*
 * Exposes uni-app JS methods that open, reconfigure, feed data to and close floating windows that
 * each host a WebView, and that check or request the overlay permission. show reads its options,
 * builds an XToast window with a WebView and a JS bridge object, and wraps both in a FloatWin. It
 * registers that FloatWin in the FloatWinHistory singleton under its tag, or in the untagged slot
 * when the tag is empty. update, updateData and hide later fetch the window from there by the same
 * tag, so show must have registered it first. Every method answers through onResult with an ok
 * flag and a message.
 */
package com.ba.floatwinweb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ba.floatWin.XToast;
import com.ba.floatWin.draggable.MovingDraggable;
import com.ba.floatWin.draggable.NoDraggable;
import com.ba.floatWin.draggable.SpringDraggable;
import com.ba.floatWin.utils.DisplayUtil;
import com.ba.floatWin.utils.MySharedPreUtil;
import com.ba.floatWin.utils.ScreenUtils;
import com.ba.floatwinweb.utils.ClipboardUtil;
import com.ba.floatwinweb.webview.MyWebChromeClient;
import com.ba.floatwinweb.webview.MyWebViewClient;
import com.ba.permission.OnPermissionCallback;
import com.ba.permission.XXPermissions;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

/**
 * Each public method is annotated to run on the UI thread, which the window and WebView calls
 * below rely on.
 */
public class Manager extends UniModule {

    Context mContext;
    /**
     * Unlike the locals in show, these two fields keep their last value between calls, so a later
     * show without the key reuses the previous setting rather than the default.
     */
    boolean isToast = false;
    boolean isStartApp = true;

    /**
     * Builds and displays a new window; a second call with the same tag replaces the earlier
     * window rather than adding another.
     */
    @UniJSMethod(uiThread = true)
    public void show(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        ClipboardUtil.getInstance().setContextApp(context.getApplicationContext());
        mContext = context;
        try {
            // These defaults apply when options is null or a key is absent: full screen width, 30%
            // of screen height, top-left origin, free dragging, no URL and a transparent
            // background.
            String tag = "";
            boolean isPermission = true;
            boolean isRememberXY = true;
            float widthRatio = 1.0f;
            float heightRatio = 0.3f;
            int width = 0;
            int height = 0;
            float xRatio = 0;
            float yRatio = 0;
            boolean fullscreen = false;
            // 1: fixed, 2: free moving, 3: spring
            int moveType = 2;
            String webUrl = "";
            String webviewBgColor = "";
            if (options != null) {
                if (options.containsKey("tag")) {
                    tag = options.getString("tag");
                }
                if (options.containsKey("isRememberXY")) {
                    isRememberXY = options.getBoolean("isRememberXY");
                }
                if (options.containsKey("isPermission")) {
                    isPermission = options.getBoolean("isPermission");
                }
                if (options.containsKey("isToast")) {
                    isToast = options.getBoolean("isToast");
                }
                if (options.containsKey("isStartApp")) {
                    isStartApp = options.getBoolean("isStartApp");
                }

                if (options.containsKey("widthRatio")) {
                    widthRatio = options.getFloatValue("widthRatio");
                }
                if (options.containsKey("heightRatio")) {
                    heightRatio = options.getFloatValue("heightRatio");
                }

                if (options.containsKey("width")) {
                    width = options.getIntValue("width");
                }
                if (options.containsKey("height")) {
                    height = options.getIntValue("height");
                }

                if (options.containsKey("xRatio")) {
                    xRatio = options.getFloatValue("xRatio");
                }
                if (options.containsKey("yRatio")) {
                    yRatio = options.getFloatValue("yRatio");
                }

                if (options.containsKey("moveType")) {
                    moveType = options.getIntValue("moveType");
                    // A missing key keeps the default of 2, but a present key with any value other
                    // than 1, 2 or 3 becomes 3.
                    if (moveType != 1 && moveType != 2 && moveType != 3) {
                        moveType = 3;//用弹性布局 恢复到边缘位置
                    }
                }
                if (options.containsKey("webUrl")) {
                    webUrl = options.getString("webUrl");
                }
                if (options.containsKey("webviewBgColor")) {
                    webviewBgColor = options.getString("webviewBgColor");
                }
                if (options.containsKey("fullscreen")) {
                    fullscreen = options.getBoolean("fullscreen");
                }
            }

            // Casting the SDK context to Activity throws if it is not one; the outer catch then
            // reports the failure. With isPermission the window is built on the Application;
            // otherwise it is built on the Activity and the overlay permission request further
            // down is skipped.
            XToast xToast = null;
            if (isPermission) {
                xToast = new XToast(((Activity) context).getApplication());
            } else {
                xToast = new XToast((Activity) context);
            }
            xToast.setContentView(R.layout.ba_float_win_web);
            xToast.setFullscreen(fullscreen);

            // Sizes start as fractions of the screen; for example, on a 1080x2340 screen the
            // defaults give w = 1080 and h = (int) (2340 * 0.3) = 702. A positive width or height
            // in dp then replaces the matching ratio.
            int h = (int) (ScreenUtils.getHeight(context) * heightRatio);
            int w = (int) (ScreenUtils.getWidth(context) * widthRatio);
            if (width > 0) {
                w = DisplayUtil.dip2px(context, width);
            }
            if (height > 0) {
                h = DisplayUtil.dip2px(context, height);
            }
            // Offsets are fractions of the screen as well, so xRatio 0.5 on a 1080-pixel-wide
            // screen gives x = 540.
            int x = (int) (ScreenUtils.getWidth(context) * xRatio);
            int y = (int) (ScreenUtils.getHeight(context) * yRatio);

            // A stored position is used only when both stored coordinates are above zero. A saved
            // spot touching the left or top edge (x or y equal to 0) is therefore ignored, and the
            // ratio position is kept.
            if (isRememberXY) {
                if (MySharedPreUtil.getX(context, tag) > 0 && MySharedPreUtil.getY(context, tag) > 0) {
                    x = MySharedPreUtil.getX(context, tag);
                    y = MySharedPreUtil.getY(context, tag);
                }
            }

            // Gravity START|TOP makes the x and y offsets distances from the top-left corner,
            // which matches how the ratios and stored coordinates are measured.
            xToast.cancel();
            xToast.setWidth(w)//宽度
                    .setHeight(h)//高度
                    .setGravity(Gravity.START | Gravity.TOP)//左上角对齐
                    .setXOffset(x)//X方向
                    .setYOffset(y);//Y
            // moveType can only be 1, 2 or 3 at this point, so exactly one draggable is always
            // set.
            if (moveType == 1) {
                xToast.setDraggable(new NoDraggable());
            } else if (moveType == 2) {
                xToast.setDraggable(new MovingDraggable());
            } else if (moveType == 3) {
                xToast.setDraggable(new SpringDraggable());
            }

            WebView webView = (WebView) xToast.findViewById(R.id.webview);
            // An empty color leaves the background transparent. A string Color.parseColor rejects,
            // such as "abc", throws, and the catch falls back to transparent instead of failing
            // the whole call.
            if (TextUtils.isEmpty(webviewBgColor)) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                try {
                    webView.setBackgroundColor(Color.parseColor(webviewBgColor));
                } catch (Exception e) {
                    e.printStackTrace();
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            //添加一个对象, 让JS可以访问该对象的方法, 该对象中可以调用JS中的方法
            webView.addJavascriptInterface(new JsCallBack(mUniSDKInstance, callback, isToast, isStartApp, tag), "Android");
            //设置JS可交互
            webView.getSettings().setJavaScriptEnabled(true);
            //设置DOM存储
            webView.getSettings().setDomStorageEnabled(true);
            //设置webview自动打开窗口，默认false
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Both clients are set before loadUrl, so the first page load already passes through
            // them.
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.loadUrl(webUrl);

            // Pairing the window with its WebView lets update and updateData reach both later
            // through FloatWinHistory.
            FloatWin floatWin = new FloatWin(xToast, webView);
            floatWin.setTag(tag);
            // With isPermission the window is registered and shown only from onGranted. On denial
            // nothing happens, so the window is never stored.
            if (isPermission) {
                XXPermissions.with(context)
                        .permission("android.permission.SYSTEM_ALERT_WINDOW")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                show(floatWin);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                            }
                        });
            } else {
                show(floatWin);
            }

            // Success is reported as soon as setup finishes without throwing, before any
            // permission answer, so it does not mean the window is visible.
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "show error: " + e.getMessage());
        }
    }

    /**
     * Hides whatever is stored under the same key, stores the new window there and shows it. An
     * empty tag uses the untagged slot.
     */
    private void show(FloatWin floatWin) {
        String tag = floatWin.getTag();
        if (TextUtils.isEmpty(tag)) {
            FloatWinHistory.getInstance().hide();
            FloatWinHistory.getInstance().set(floatWin);
            FloatWinHistory.getInstance().show();
        } else {
            FloatWinHistory.getInstance().hide(tag);
            FloatWinHistory.getInstance().set(floatWin, tag);
            FloatWinHistory.getInstance().show(tag);
        }
    }

    /**
     * Only keys that are present change the window; position, background and bridge object stay as
     * show set them. If the lookup yields no window, dereferencing it throws and the catch reports
     * an update error.
     */
    @UniJSMethod(uiThread = true)
    public void update(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        try {
            String tag = "";
            if (options != null && options.containsKey("tag")) {
                tag = options.getString("tag");
            }
            FloatWin floatWin = null;
            if (TextUtils.isEmpty(tag)) {
                floatWin = FloatWinHistory.getInstance().get();
            } else {
                floatWin = FloatWinHistory.getInstance().get(tag);
            }
            XToast xToast = floatWin.getxToast();
            WebView webView = floatWin.getWebView();
            String webUrl = "";
            if (options != null) {
                if (options.containsKey("webUrl")) {
                    webUrl = options.getString("webUrl");
                }
                if (options.containsKey("fullscreen")) {
                    xToast.setFullscreen(options.getBoolean("fullscreen"));
                }

                // An explicit width in dp wins over widthRatio when both are given; height follows
                // the same rule.
                if (options.containsKey("width")) {
                    xToast.setWidth(DisplayUtil.dip2px(context, options.getIntValue("width")));
                } else if (options.containsKey("widthRatio")) {
                    float widthRatio = options.getFloatValue("widthRatio");
                    xToast.setWidth((int) (ScreenUtils.getWidth(context) * widthRatio));
                }

                if (options.containsKey("height")) {
                    xToast.setHeight(DisplayUtil.dip2px(context, options.getIntValue("height")));
                } else if (options.containsKey("heightRatio")) {
                    float heightRatio = options.getFloatValue("heightRatio");
                    xToast.setHeight((int) (ScreenUtils.getHeight(context) * heightRatio));
                }

                if (options.containsKey("moveType")) {
                    // Unlike show, a value outside 1 to 3 is ignored here and the current
                    // draggable stays.
                    int moveType = options.getIntValue("moveType");
                    if (moveType == 1) {
                        xToast.setDraggable(new NoDraggable());
                    } else if (moveType == 2) {
                        xToast.setDraggable(new MovingDraggable());
                    } else if (moveType == 3) {
                        xToast.setDraggable(new SpringDraggable());
                    }
                }

            }
            // The page is reloaded only for a non-empty webUrl, so omitting the key keeps the
            // current page.
            if (!TextUtils.isEmpty(webUrl)) {
                webView.loadUrl(webUrl);
            }
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "update error: " + e.getMessage());
        }
    }

    /**
     * Calls the page's global updateData function with the given text. Success is sent from the
     * evaluation callback, so it arrives only after the script has run, with that function's
     * result under data.result.
     */
    @UniJSMethod(uiThread = true)
    public void updateData(JSONObject options, UniJSCallback callback) {
        try {
            String tag = "";
            String data = "";
            if (options != null) {
                if (options.containsKey("tag")) {
                    tag = options.getString("tag");
                }
                if (options.containsKey("data")) {
                    data = options.getString("data");
                }
            }

            FloatWin floatWin = null;
            if (TextUtils.isEmpty(tag)) {
                floatWin = FloatWinHistory.getInstance().get();
            } else {
                floatWin = FloatWinHistory.getInstance().get(tag);
            }
            WebView webView = floatWin.getWebView();

            // pass the data as a properly escaped JS string literal
            String finalData = JSON.toJSONString(String.valueOf(data));
            webView.evaluateJavascript("javascript:updateData(" + finalData + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    JSONObject ret = new JSONObject();
                    ret.put("result", value);
                    onResult(callback, true, "success", ret);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "updateData error: " + e.getMessage());
        }
    }

    /**
     * Cancels the window but leaves it in FloatWinHistory, so update and updateData can still
     * reach it and a later show replaces it.
     */
    @UniJSMethod(uiThread = true)
    public void hide(JSONObject options, UniJSCallback callback) {
        try {
            String tag = "";
            if (options != null && options.containsKey("tag")) {
                tag = options.getString("tag");
            }
            FloatWin floatWin = null;
            if (TextUtils.isEmpty(tag)) {
                floatWin = FloatWinHistory.getInstance().get();
            } else {
                floatWin = FloatWinHistory.getInstance().get(tag);
            }
            floatWin.getxToast().cancel();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "hide error: " + e.getMessage());
        }
    }

    /**
     * Overload without options, which always targets the untagged window.
     */
    @UniJSMethod(uiThread = true)
    public void hide(UniJSCallback callback) {
        hide(null, callback);
    }

    /**
     * Both permission callbacks are empty, so success only means the request was launched. The
     * caller must use isPermission to learn the outcome.
     */
    @UniJSMethod(uiThread = true)
    public void permission(UniJSCallback callback) {
        try {
            XXPermissions.with(mUniSDKInstance.getContext())
                    .permission("android.permission.SYSTEM_ALERT_WINDOW")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {

                        }
                    });
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "permission " + " error: " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void goPermission(UniJSCallback callback) {
        try {
            // Opens the permission screen; the success reported right after says nothing about
            // what the user chooses there.
            XXPermissions.startPermissionActivity(mUniSDKInstance.getContext(), "android.permission.SYSTEM_ALERT_WINDOW");
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "goPermission error: " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = true)
    public void isPermission(UniJSCallback callback) {
        try {
            // Checked fresh on every call and returned to JS as data.isPermission.
            boolean isPermission = XXPermissions.isGranted(mUniSDKInstance.getContext(), "android.permission.SYSTEM_ALERT_WINDOW");
            JSONObject ret = new JSONObject();
            ret.put("isPermission", isPermission);
            onResult(callback, true, "success", ret);
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "isPermission error: " + e.getMessage());
        }
    }


    private void onResult(UniJSCallback callback, boolean ok, String msg) {
        onResult(callback, ok, msg, null);
    }

    /**
     * Does nothing when callback is null. invokeAndKeepAlive leaves the callback usable, so the
     * same JS callback can receive more than one result, as updateData's asynchronous reply needs.
     */
    private void onResult(UniJSCallback callback, boolean ok, String msg, JSONObject data) {
        if (callback != null) {
            JSONObject ret = new JSONObject();
            ret.put("ok", ok);
            ret.put("msg", msg);
            if (data != null) {
                ret.put("data", data);
            }
            callback.invokeAndKeepAlive(ret);
        }
    }


}
