/*
 * Exposes methods to JavaScript running in a floating window's WebView and passes them on to the
 * hosting uni-app instance and to FloatWinHistory. Click and goApp calls can bring the app's entry
 * activity to the front and fire the global baFloatWinWeb event, while sendMsg invokes the
 * kept-alive UniJSCallback. Show, hide, update and sendMsg post their work to the UI thread; the
 * clipboard, edit and keyboard methods run on the calling thread. Window-specific methods look the
 * window up by tag in FloatWinHistory, so it must be registered there first.
 */
package com.ba.floatwinweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatWin.XToast;
import com.ba.floatWin.draggable.MovingDraggable;
import com.ba.floatWin.draggable.NoDraggable;
import com.ba.floatWin.draggable.SpringDraggable;
import com.ba.floatWin.utils.DisplayUtil;
import com.ba.floatWin.utils.ScreenUtils;
import com.ba.floatwinweb.utils.ClipboardUtil;
import com.ba.floatwinweb.utils.KeyboardUtil;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class JsCallBack {
    AbsSDKInstance mUniSDKInstance;
    UniJSCallback callback;
    /**
     * isToast shows each fired event map as a short Toast; isStartApp makes onClickFW also
     * relaunch the app.
     */
    boolean isToast, isStartApp;
    /**
     * Sent with click events as the tag extra and map entry; the tagged methods below take their
     * own tag parameter, which hides this field.
     */
    String tag = "";
    Activity activity;

    public JsCallBack(AbsSDKInstance mUniSDKInstance, UniJSCallback callback, boolean isToast, boolean isStartApp, String tag) {
        this.mUniSDKInstance = mUniSDKInstance;
        // The SDK instance's context must be an Activity or this cast throws; the Activity starts
        // intents, shows toasts and reaches the UI thread.
        activity = (Activity) mUniSDKInstance.getContext();
        this.callback = callback;
        this.isToast = isToast;
        this.isStartApp = isStartApp;
        this.tag = tag;
    }

    /**
     * 悬浮窗点击事件的回调
     *
     * @param json 任意JSON字符串
     */
    @JavascriptInterface
    public void onClickFW(String json) {
        // The launch intent is sent only when isStartApp is set; the event below fires in either
        // case.
        if (isStartApp) {
            // 启动uni-app项目，回到前台
            try {
                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                // Targets the uni-app entry activity by class name in this app's package; the
                // extras carry a marker, the tag and the payload to it.
                launchIntent.setClassName(activity.getPackageName(), "io.dcloud.PandoraEntry");
                launchIntent.putExtra("baFloatWinWeb", "onClick");
                launchIntent.putExtra("tag", tag);
                launchIntent.putExtra("json", json);
                activity.startActivity(launchIntent);
            } catch (Exception e) {
                // A failed launch is only logged, so the event below is still fired.
                e.printStackTrace();
            }
        }

        // uni-app 响应js事件
        try {
            // For example tag "a" and json "{}" give the map {action=onClick, tag=a, json={}},
            // though HashMap order may differ.
            Map<String, String> map = new HashMap<String, String>();
            map.put("action", "onClick");
            map.put("tag", tag);
            map.put("json", json);
            if (isToast) {
                Toast.makeText(activity, "baFloatWinWeb\uff1a" + map.toString(), Toast.LENGTH_SHORT).show();
            }
            // 触发uni-app端监听的全局事件baFloatWinWeb
            mUniSDKInstance.fireGlobalEventCallback("baFloatWinWeb", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * jsBridge
     * 唤醒APP
     *
     * @param json 任意JSON字符串
     */
    @JavascriptInterface
    public void goApp(String json) {
        // 启动uni-app项目，回到前台
        try {
            // Unlike onClickFW, the launch here ignores isStartApp and always runs; the extras and
            // event map are the same, with action still onClick.
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.setClassName(activity.getPackageName(), "io.dcloud.PandoraEntry");
            launchIntent.putExtra("baFloatWinWeb", "onClick");
            launchIntent.putExtra("tag", tag);
            launchIntent.putExtra("json", json);
            activity.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // uni-app 响应js事件
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("action", "onClick");
            map.put("tag", tag);
            map.put("json", json);
            if (isToast) {
                Toast.makeText(activity, "baFloatWinWeb\uff1a" + map.toString(), Toast.LENGTH_SHORT).show();
            }
            // 触发uni-app端监听的全局事件baFloatWinWeb
            mUniSDKInstance.fireGlobalEventCallback("baFloatWinWeb", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏(关闭)悬浮窗
     */
    @JavascriptInterface
    public void hideFW() {
        hideFW(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 隐藏(关闭)悬浮窗
     */
    @JavascriptInterface
    public void hideFW(String tag) {
        // 在主线程执行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; an unregistered tag does nothing because
                // FloatWinHistory.hide checks the key first.
                FloatWinHistory.getInstance().hide(tag);
            }
        });
    }

    /**
     * 显示悬浮窗
     */
    @JavascriptInterface
    public void showFW() {
        showFW(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 显示悬浮窗
     */
    @JavascriptInterface
    public void showFW(String tag) {
        // 在主线程执行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as hideFW: shown on the UI thread, and an unregistered tag is ignored.
                FloatWinHistory.getInstance().show(tag);
            }
        });
    }

    /**
     * 更新悬浮窗配置
     *
     * @param json 配置JSON字符串
     */
    @JavascriptInterface
    public void updateFW(String json) {
        // 在主线程执行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = mUniSDKInstance.getContext();
                try {
                    // The null checks below cover a null parse result; malformed JSON throws
                    // before anything is changed and is caught at the end.
                    JSONObject jsonObject = JSONObject.parseObject(json);
                    String tag = "";
                    if (jsonObject != null) {
                        if (jsonObject.containsKey("tag")) {
                            tag = jsonObject.getString("tag");
                        }
                    }
                    FloatWin floatWin;
                    // A missing or empty tag selects the default window; an unregistered tag makes
                    // floatWin null, so the next line throws and the catch swallows it.
                    if (TextUtils.isEmpty(tag)) {
                        floatWin = FloatWinHistory.getInstance().get();
                    } else {
                        floatWin = FloatWinHistory.getInstance().get(tag);
                    }
                    XToast xToast = floatWin.getxToast();

                    WebView webView = floatWin.getWebView();
                    String url = "";
                    if (jsonObject != null) {
                        // 设置H5地址
                        if (jsonObject.containsKey("webUrl")) {
                            url = jsonObject.getString("webUrl");
                        }
                        // 设置是否全屏
                        if (jsonObject.containsKey("fullscreen")) {
                            boolean value = jsonObject.getBoolean("fullscreen");
                            xToast.setFullscreen(value);
                        }
                        // 设置固定宽高（dp单位）
                        if (jsonObject.containsKey("width")) {
                            int width = jsonObject.getIntValue("width");
                            xToast.setWidth(DisplayUtil.dip2px(context, width));
                        }
                        // 设置动态宽高比: 0.5 = 屏幕宽（高）的50%(动态计算)
                        else if (jsonObject.containsKey("widthRatio")) {
                            float widthRatio = jsonObject.getFloatValue("widthRatio");
                            xToast.setWidth((int) (ScreenUtils.getWidth(context) * widthRatio));
                        }
                        // 设置固定宽高（dp单位）
                        if (jsonObject.containsKey("height")) {
                            int height = jsonObject.getIntValue("height");
                            xToast.setHeight(DisplayUtil.dip2px(context, height));
                        }
                        // 设置动态宽高比: 0.5 = 屏幕宽（高）的50%(动态计算)
                        else if (jsonObject.containsKey("heightRatio")) {
                            float heightRatio = jsonObject.getFloatValue("heightRatio");
                            xToast.setHeight((int) (ScreenUtils.getHeight(context) * heightRatio));
                        }
                        // 设置拖动类型 1、不可拖动 2、自由拖动 3、拖动后回弹到边缘，其他值不设置
                        if (jsonObject.containsKey("moveType")) {
                            // Values other than 1, 2 or 3 leave the current draggable in place.
                            int moveType = jsonObject.getIntValue("moveType");
                            if (moveType == 1) {
                                xToast.setDraggable(new NoDraggable());
                            } else if (moveType == 2) {
                                xToast.setDraggable(new MovingDraggable());
                            } else if (moveType == 3) {
                                xToast.setDraggable(new SpringDraggable());
                            }
                        }
                    }
                    // The URL is loaded after the size and drag settings, and only when webUrl was
                    // given and non-empty; otherwise the current page stays.
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * jsBridge
     * 发送讯息到原生APP中
     *
     * @param json 任意JSON字符串
     */
    @JavascriptInterface
    public void sendMsg(String json) {
        // 在主线程执行
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wraps the raw string under the key sendMsg, e.g. "hi" becomes
                    // {"sendMsg":"hi"}; invokeAndKeepAlive lets the same callback receive later
                    // messages too.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sendMsg", json);
                    callback.invokeAndKeepAlive(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取剪贴板内容
     */
    @JavascriptInterface
    public String getClipboardContent() {
        return getClipboardContent(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 获取剪贴板内容，读取期间悬浮窗临时可获得焦点
     */
    @JavascriptInterface
    public String getClipboardContent(String tag) {
        // Not posted to the UI thread, so the sleeps below block only the thread that called this
        // method.
        String content = "";

        FloatWin floatWin = FloatWinHistory.getInstance().get(tag);
        // Android 10 and later let only an app with input focus read the clipboard, so the window
        // is made focusable for the read; an unregistered tag makes floatWin null and this line
        // throws.
        floatWin.xToast.clearWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//使可获得焦点

        try {
            // 最多尝试4次，未取到内容时间隔500毫秒再试
            for (int i = 0; i < 4; i++) {
                if (TextUtils.isEmpty(content)) {
                    content = ClipboardUtil.getInstance().getClipboardContent();
                    Log.d("FloatWinWeb", content);
                    if (TextUtils.isEmpty(content)) {
                        Thread.sleep(500);
                        continue;
                    }
                    break;
                }
            }
            // Focusability is removed again after the loop; an interrupted sleep jumps past this
            // line, leaving the window focusable.
            FloatWinHistory.getInstance().get(tag).xToast.addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 可编辑
     */
    @JavascriptInterface
    public void enableEdit() {
        enableEdit(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 可编辑
     */
    @JavascriptInterface
    public void enableEdit(String tag) {
        FloatWin floatWin = FloatWinHistory.getInstance().get(tag);
        // Clearing FLAG_NOT_FOCUSABLE lets the window take focus so the WebView can get keyboard
        // input; disableEdit adds the flag back.
        floatWin.xToast.clearWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//使可获得焦点
    }

    /**
     * 禁止编辑
     */
    @JavascriptInterface
    public void disableEdit() {
        disableEdit(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 禁止编辑
     */
    @JavascriptInterface
    public void disableEdit(String tag) {
        FloatWin floatWin = FloatWinHistory.getInstance().get(tag);
        // With the flag set the window no longer takes focus, so key input goes to the window
        // behind it.
        floatWin.xToast.addWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//使不可获得焦点
    }

    /**
     * 是否为可编辑状态
     *
     * @return 可编辑状态值
     */
    @JavascriptInterface
    public boolean isEnableEdit() {
        return isEnableEdit(FloatWinHistory.DEFAULT_TAG);
    }

    /**
     * 是否为可编辑状态
     *
     * @return 可编辑状态值
     */
    @JavascriptInterface
    public boolean isEnableEdit(String tag) {
        FloatWin floatWin = FloatWinHistory.getInstance().get(tag);
        // Editable means the flag is absent, matching enableEdit and disableEdit; an unregistered
        // tag throws NullPointerException.
        return !floatWin.xToast.hasWindowFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * 显示键盘
     */
    @JavascriptInterface
    public void showKeyboard() {
        // Both keyboard methods take the host activity and no tag, so they act the same whichever
        // window calls them.
        KeyboardUtil.show(activity);
    }

    /**
     * 隐藏键盘
     */
    @JavascriptInterface
    public void hideKeyboard() {
        KeyboardUtil.hide(activity);
    }
}
