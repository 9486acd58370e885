/*
 * Runs both modules once under Robolectric and prints each result instead of asserting, so the
 * console shows the whole flow. A window tagged demo is opened, clicked and messaged through its
 * page's Android interface, sent data and hidden; then a writable calendar is seeded, two events
 * are added, and a search over their day prints what it finds.
 */
package com.ba.floatwinweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.android.providers.calendar.CalendarProvider;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uts.UTSAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import uts.sdk.modules.ax003dTimebook.CalendarInfoOptionsJSONObject;
import uts.sdk.modules.ax003dTimebook.CalendarSearchModel;
import uts.sdk.modules.ax003dTimebook.IndexKt;

/**
 * The start: does the uni-app host's part, and calls both plug-ins as the app's JavaScript would.
 * mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Manager manager = new Manager();
        // Global events fired by the plug-in reach this listener and are printed.
        manager.setUniSDKInstance(new AbsSDKInstance(activity, (name, params) -> System.out.println("global event " + name + ": " + params)));
        UniJSCallback callback = data -> System.out.println("callback: " + data);

        // the app's JavaScript
        manager.show(JSONObject.parseObject("{tag:'demo', isPermission:false, widthRatio:0.8, height:200, xRatio:0.1, yRatio:0.2,"
                + " webUrl:'https://example.com/float.html'}"), callback);
        // The window opened by show is fetched by the tag from its options.
        FloatWin floatWin = FloatWinHistory.getInstance().get("demo");
        WindowManager.LayoutParams params = floatWin.getxToast().getWindowParams();
        ShadowWebView page = shadowOf(floatWin.getWebView());
        // A decor view with a parent means the window manager holds it; width and offsets are the
        // ratios applied to the screen size printed next to them, and the height is the 200 given.
        System.out.println("window shown: " + (floatWin.getWebView().getRootView().getParent() != null) + ", " + params.width + "x" + params.height
                + " px at " + params.x + "," + params.y + " of a " + activity.getResources().getDisplayMetrics().widthPixels + "x"
                + activity.getResources().getDisplayMetrics().heightPixels + " screen, url " + page.getLastLoadedUrl());

        // the page, through its "Android" interface
        JsCallBack android = (JsCallBack) page.getJavascriptInterface("Android");
        // With the default options a click starts the app's entry activity, as ManagerTest
        // expects, so the next line prints that intent.
        android.onClickFW("{\"item\":1}");
        System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
        android.sendMsg("{\"hello\":\"app\"}");

        manager.updateData(JSONObject.parseObject("{tag:'demo', data:'{\"count\":2}'}"), callback);
        System.out.println("page ran: " + page.getLastEvaluatedJavascript());
        // The page's JSON-encoded return value for updateData, which ManagerTest expects to reach
        // the callback as data.result.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"count is 2\"");

        manager.hide(JSONObject.parseObject("{tag:'demo'}"), callback);
        System.out.println("window shown: " + (floatWin.getWebView().getRootView().getParent() != null));

        // the calendar module, as the UTS host calls it
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // the device's calendar
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        // Owner access makes the calendar writable; with an empty calendar name the module writes
        // into the first writable calendar, as IndexTest checks.
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        activity.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        // Given before the module's first call, as IndexTest's setUp does too.
        UTSAndroid.INSTANCE.setUniActivity(activity);
        System.out.println("added event " + IndexKt.addEventToCalendarByJs("Stand-up", "daily", "Room 1", "2026-12-11 09:00:00", "2026-12-11 09:15:00", ""));
        System.out.println("added event " + IndexKt.addEventToCalendarByJs("Review", "weekly", "Room 2", "2026-12-11 14:00:00", "2026-12-11 15:00:00", ""));
        CalendarInfoOptionsJSONObject options = new CalendarInfoOptionsJSONObject();
        options.setSuccess(res -> {
            // Success receives the events in start order, as IndexTest expects.
            for (CalendarSearchModel event : (List<CalendarSearchModel>) res) {
                System.out.println("found event " + event.getId() + ": " + event.getTitle() + ", " + event.getDescription() + ", "
                        + event.getLocation() + ", " + event.getStartTime() + " - " + event.getEndTime());
            }
        });
        IndexKt.searchEventFromCalendarByJs("2026-12-11 00:00:00", "2026-12-11 23:59:59", options);
    }
}
