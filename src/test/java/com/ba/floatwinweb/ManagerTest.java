/*
 * Tests Manager under Robolectric on a fresh activity. The callback stores every answer in answers
 * and the SDK instance stores each global event's params in events; helpers fetch a window by tag,
 * read its layout params, reach its page's Android interface and simulate a drag. Cases cover
 * opening, changing, hiding and dragging windows, page clicks, messages, clipboard, keyboard and
 * the overlay permission flow, with expected sizes worked from the 320x470 px screen.
 */
package com.ba.floatwinweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.ba.floatWin.XToast;
import com.ba.floatWin.draggable.SpringDraggable;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    ActivityController<Activity> controller;
    Activity activity;
    Manager manager = new Manager();
    List<JSONObject> answers = new ArrayList<>();
    UniJSCallback callback = data -> answers.add((JSONObject) data);
    List<Map<String, ?>> events = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        manager.setUniSDKInstance(new AbsSDKInstance(activity, (name, params) -> events.add(params)));
    }

    JSONObject answer() {
        return answers.get(answers.size() - 1);
    }

    FloatWin show(String options) {
        manager.show(JSONObject.parseObject(options), callback);
        String tag = JSONObject.parseObject(options).getString("tag");
        // Options without a tag use the default tag; the result is null when show opened no
        // window, as while the overlay permission is missing.
        return FloatWinHistory.getInstance().get(tag == null ? FloatWinHistory.DEFAULT_TAG : tag);
    }

    static boolean shown(FloatWin floatWin) {
        // A window counts as shown while the WebView's root view has a parent, that is while the
        // window manager holds the decor.
        return floatWin.getWebView().getRootView().getParent() != null;
    }

    static WindowManager.LayoutParams params(FloatWin floatWin) {
        return floatWin.getxToast().getWindowParams();
    }

    static JsCallBack page(FloatWin floatWin) {
        return (JsCallBack) shadowOf(floatWin.getWebView()).getJavascriptInterface("Android");
    }

    static void drag(FloatWin floatWin, int dx, int dy) {
        View decor = floatWin.getxToast().getDecorView();
        // Idling first lets layout and any earlier spring animation finish, so the decor has its
        // real width and the start offsets are final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move lies dx, dy from the down; the draggable acts on it only if that distance
        // exceeds the touch slop.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        // Idling after the up lets a spring animation run to its end and save the final x.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showOpensWindowsInsideTheApp() {
        // the screen is 320x470 px at density 1
        FloatWin a = show("{tag:'a', isPermission:false, widthRatio:0.5, heightRatio:0.5, xRatio:0.25, yRatio:0.1,"
                + " webUrl:'https://example.com/a', webviewBgColor:'nope'}");
        assertEquals(true, answer().getBoolean("ok"));
        assertEquals("success", answer().getString("msg"));
        assertTrue(shown(a));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, params(a).type);
        // Ratios scale the screen: 0.5 of 320 is 160, 0.5 of 470 is 235, 0.25 of 320 is 80 and 0.1
        // of 470 is 47.
        assertEquals(160, params(a).width);
        assertEquals(235, params(a).height);
        assertEquals(80, params(a).x);
        assertEquals(47, params(a).y);
        assertEquals("https://example.com/a", shadowOf(a.getWebView()).getLastLoadedUrl());
        // An unparsable color leaves the WebView transparent instead of failing show.
        assertEquals(Color.TRANSPARENT, shadowOf(a.getWebView()).getBackgroundColor());
        assertTrue(page(a) != null);

        FloatWin b = show("{tag:'b', isPermission:false, width:100, height:50, webviewBgColor:'#ff0000'}");
        // Plain width and height are used as given; at density 1 pixels and dp cannot be told
        // apart here.
        assertEquals(100, params(b).width);
        assertEquals(50, params(b).height);
        assertEquals(Color.RED, shadowOf(b.getWebView()).getBackgroundColor());
        assertTrue(shown(a) && shown(b));
    }

    @Test
    public void updateAndUpdateFwChangeTheTaggedWindow() {
        // moveType 1 makes a window that does not drag, as dragFollowsMoveType shows.
        FloatWin a = show("{tag:'a', isPermission:false, moveType:1}");
        manager.update(JSONObject.parseObject("{tag:'a', width:120, heightRatio:0.5, fullscreen:true, webUrl:'https://example.com/b'}"),
                callback);
        assertEquals(true, answer().getBoolean("ok"));
        assertEquals(120, params(a).width);
        // heightRatio 0.5 of 470 gives 235 though the window opened without a height.
        assertEquals(235, params(a).height);
        assertTrue((params(a).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("https://example.com/b", shadowOf(a.getWebView()).getLastLoadedUrl());

        // The page changes its own window: width back to 0.5 of 320, fullscreen off, a new page,
        // and moveType 2 for free dragging.
        page(a).updateFW("{\"tag\":\"a\",\"widthRatio\":0.5,\"fullscreen\":false,\"moveType\":2,\"webUrl\":\"https://example.com/c\"}");
        assertEquals(160, params(a).width);
        assertEquals(0, params(a).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals("https://example.com/c", shadowOf(a.getWebView()).getLastLoadedUrl());
        drag(a, 30, 0);
        // The window had no xRatio, so it started at 0; the 30 px drag moves it only because
        // moveType 2 replaced moveType 1.
        assertEquals(30, params(a).x);

        manager.update(JSONObject.parseObject("{tag:'none', width:1}"), callback);
        // An unknown tag is answered with ok false and a message naming the method.
        assertEquals(false, answer().getBoolean("ok"));
        assertTrue(answer().getString("msg").startsWith("update error: "));
    }

    @Test
    public void updateDataAnswersWithThePagesReturnValue() {
        FloatWin floatWin = show("{isPermission:false}");
        manager.updateData(JSONObject.parseObject("{data:'say \"hi\"'}"), callback);
        // The data string is JSON-quoted into a call to the page's updateData, so its inner quotes
        // arrive escaped.
        assertEquals("javascript:updateData(\"say \\\"hi\\\"\")", shadowOf(floatWin.getWebView()).getLastEvaluatedJavascript());
        shadowOf(floatWin.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"done\"");
        // The page's return value passes through as data.result, still JSON-encoded.
        assertEquals("\"done\"", answer().getJSONObject("data").getString("result"));
    }

    @Test
    public void hideRemovesAndShowFwShowsAgain() {
        FloatWin floatWin = show("{isPermission:false}");
        // hide without options acts on the default-tag window.
        manager.hide(callback);
        assertEquals(true, answer().getBoolean("ok"));
        assertFalse(shown(floatWin));
        // The page can show and hide its own window, with or without a tag.
        page(floatWin).showFW();
        assertTrue(shown(floatWin));
        page(floatWin).hideFW();
        assertFalse(shown(floatWin));

        FloatWin tagged = show("{tag:'t', isPermission:false}");
        manager.hide(JSONObject.parseObject("{tag:'t'}"), callback);
        assertFalse(shown(tagged));
        page(tagged).showFW("t");
        assertTrue(shown(tagged));

        manager.hide(JSONObject.parseObject("{tag:'none'}"), callback);
        assertEquals(false, answer().getBoolean("ok"));
        assertTrue(answer().getString("msg").startsWith("hide error: "));
    }

    @Test
    public void dragFollowsMoveTypeAndIsRemembered() {
        FloatWin moving = show("{tag:'m', isPermission:false, widthRatio:0.25, xRatio:0.25, yRatio:0.1, moveType:2}");
        drag(moving, 40, 30);
        // Width 0.25 of 320 is 80, x 0.25 of 320 is 80 and y 0.1 of 470 is 47, so a 40, 30 drag
        // ends at 120, 77.
        assertEquals(120, params(moving).x);
        assertEquals(77, params(moving).y);
        moving = show("{tag:'m', isPermission:false}");
        // Showing tag m again without offsets brings back the position saved when the drag ended.
        assertEquals(120, params(moving).x);
        assertEquals(77, params(moving).y);

        // any other moveType springs back to the nearer edge
        FloatWin spring = show("{tag:'s', isPermission:false, widthRatio:0.25, xRatio:0.5, moveType:7}");
        // Width 80 and x 0.5 of 320, 160; the drag leaves 210, center 250, not left of 160, so it
        // springs to 320 minus 80.
        drag(spring, 50, 10);
        assertEquals(320 - 80, params(spring).x);
        drag(spring, -200, 0);
        // From 240 a -200 drag leaves 40, center 80, so it springs to 0.
        assertEquals(0, params(spring).x);
        // a window left at its default width (MATCH_PARENT) springs by its real width
        XToast plain = new XToast(activity);
        plain.setContentView(R.layout.ba_float_win_web);
        plain.setDraggable(new SpringDraggable());
        plain.show();
        drag(new FloatWin(plain, null), 200, 0);
        // The decor really is 320 wide: released at 200, center 360, it springs to 320 minus 320,
        // which is 0.
        assertEquals(0, plain.getWindowParams().x);

        FloatWin fixed = show("{tag:'f', isPermission:false, xRatio:0.25, moveType:1}");
        drag(fixed, 40, 30);
        // moveType 1 ignores the drag, leaving x at 0.25 of 320 and y at 0 with no yRatio.
        assertEquals(80, params(fixed).x);
        assertEquals(0, params(fixed).y);
    }

    @Test
    public void pageClickStartsAppAndFiresEvent() {
        FloatWin floatWin = show("{isPermission:false}");
        page(floatWin).onClickFW("{}");
        // Default options start the app's entry activity on click and show no toast.
        assertEquals("io.dcloud.PandoraEntry", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());

        floatWin = show("{tag:'c', isPermission:false, isToast:true, isStartApp:false}");
        page(floatWin).onClickFW("{\"id\":1}");
        // isStartApp false keeps the app from starting, yet the click still fires an onClick event
        // with the tag and the page's JSON, the second event in this test.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("onClick", events.get(1).get("action"));
        assertEquals("c", events.get(1).get("tag"));
        assertEquals("{\"id\":1}", events.get(1).get("json"));
        // isToast true shows a toast; only the start of its text is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("baFloatWinWeb"));

        page(floatWin).goApp("{\"id\":2}");
        // goApp starts the app even with isStartApp false, putting the action, tag and JSON in
        // extras, and fires the same event.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("io.dcloud.PandoraEntry", intent.getComponent().getClassName());
        assertEquals("onClick", intent.getStringExtra("baFloatWinWeb"));
        assertEquals("c", intent.getStringExtra("tag"));
        assertEquals("{\"id\":2}", intent.getStringExtra("json"));
        assertEquals("{\"id\":2}", events.get(2).get("json"));
    }

    @Test
    public void pageSendsMessagesReadsClipboardAndTakesKeys() {
        FloatWin floatWin = show("{isPermission:false}");
        page(floatWin).sendMsg("{\"a\":1}");
        // A page message reaches the caller's callback under the key sendMsg.
        assertEquals("{\"a\":1}", answer().getString("sendMsg"));

        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "copied"));
        assertEquals("copied", page(floatWin).getClipboardContent());
        assertFalse(page(floatWin).isEnableEdit());

        page(floatWin).enableEdit();
        assertTrue(page(floatWin).isEnableEdit());
        // Enabling edit clears FLAG_NOT_FOCUSABLE so the window can take focus and key input.
        assertEquals(0, params(floatWin).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        page(floatWin).disableEdit();
        assertFalse(page(floatWin).isEnableEdit());

        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        page(floatWin).showKeyboard();
        // Robolectric's shadow input method manager records whether the soft keyboard was last
        // shown.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        page(floatWin).hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void overlayWindowWaitsForThePermission() {
        ShadowSettings.setCanDrawOverlays(false);
        manager.isPermission(callback);
        assertEquals(false, answer().getJSONObject("data").getBoolean("isPermission"));

        // Without isPermission:false a window needs the overlay permission: show answers ok but
        // opens no window and opens the settings page instead.
        assertNull(show("{tag:'o'}"));
        assertEquals(true, answer().getBoolean("ok"));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Coming back with the permission still denied leaves no window.
        controller.pause().resume();
        assertNull(FloatWinHistory.getInstance().get("o"));

        show("{tag:'o'}");
        ShadowSettings.setCanDrawOverlays(true);
        // Granting and then resuming delivers the result, and the window opens as an application
        // overlay.
        controller.pause().resume();
        FloatWin overlay = FloatWinHistory.getInstance().get("o");
        assertTrue(shown(overlay));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(overlay).type);
        manager.isPermission(callback);
        assertEquals(true, answer().getJSONObject("data").getBoolean("isPermission"));

        // Once granted, show opens the window at once.
        assertTrue(shown(show("{tag:'p'}")));
    }

    @Test
    public void permissionAndGoPermissionOpenTheSettingsPage() {
        ShadowSettings.setCanDrawOverlays(false);
        manager.permission(callback);
        assertEquals(true, answer().getBoolean("ok"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The data URI names this app's package.
        assertEquals("package:com.ba.floatwinweb", intent.getDataString());

        manager.goPermission(callback);
        assertEquals("success", answer().getString("msg"));
        // goPermission opens the same settings page.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
