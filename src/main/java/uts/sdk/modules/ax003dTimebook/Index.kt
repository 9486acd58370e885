/*
 * Reads, writes and deletes events in the Android system calendar through the app's
 * ContentResolver, and the wrappers ending in ByJs expose each operation to script callers. Times
 * cross this boundary as "yyyy-MM-dd HH:mm:ss" strings in the device's default zone.
 * makeStrDateToLongDate turns them into epoch milliseconds for queries and inserts, and
 * convertTimestampToString turns stored milliseconds back into strings. syncCalendars and
 * clearCalendars take JSON arrays and call addEventToCalendar or delEventFromCalendar once per
 * element. The provider calls need READ_CALENDAR or WRITE_CALENDAR, which the two permission
 * functions check or request.
 */
package uts.sdk.modules.ax003dTimebook

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA

import org.json.JSONArray

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/**
 * Returns true only when both calendar permissions are granted, and throws if no uni activity is
 * available.
 */
fun hasCalendarPermission() : Boolean {
    val permissionList = _uA("android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR");
    return UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, permissionList);
}

fun requestCalendarPermission()  {
    val permissionList = _uA("android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR");
    // Opens the system permission screen for both permissions, and the grant result is not
    // returned here.
    UTSAndroid.gotoSystemPermissionActivity(UTSAndroid.getUniActivity()!!, permissionList);
}

fun clearCalendars(json : String) {
    val events = JSONArray(json)
    // Each element must be an object with a numeric id. A missing id throws JSONException and
    // stops the loop, and earlier deletions stay in place.
    for (i in 0 until events.length()) {
        delEventFromCalendar(events.getJSONObject(i).getLong("id"))
    }
}

fun syncCalendars(json : String){
    val events = JSONArray(json)
    for (i in 0 until events.length()) {
        val event = events.getJSONObject(i)
        // title, description and location default to empty strings through optString. startTime
        // and endTime are required and must match the yyyy-MM-dd HH:mm:ss pattern, or parsing
        // throws. The returned event id is discarded.
        addEventToCalendar(event.optString("title"), event.optString("description"), event.optString("location"), event.getString("startTime"), event.getString("endTime"))
    }
}
fun searchEventFromCalendar(startTime : String,endTime : String,callback : CalendarInfoOptions){
    val dataList = UTSArray<CalendarSearchModel>();
    try {
        val cr: ContentResolver = UTSAndroid.getAppContext()!!.getContentResolver();
        val projection = arrayOf(
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION
        );
        // 设置查询条件
        val selection = "(dtstart >= ? AND dtend <= ?)"
        // Both bounds are sent as epoch milliseconds, so only events lying wholly inside the range
        // match. For example, an event from 09:00 to 11:00 is missed by a 10:00–12:00 search.
        val selectionArgs = arrayOf<String>(makeStrDateToLongDate(startTime).toString(), makeStrDateToLongDate(endTime).toString());
        val cursor = cr.query(CalendarContract.Events.CONTENT_URI, projection,selection, selectionArgs, "dtstart ASC");
        if (cursor != null) {
            // Column indexes are looked up once, before the row loop, and reused for every row.
            val idColumnIndex = cursor.getColumnIndex(CalendarContract.Events._ID)
            val titleColumnIndex = cursor.getColumnIndex(CalendarContract.Events.TITLE)
            val dtStartColumnIndex = cursor.getColumnIndex(CalendarContract.Events.DTSTART)
            val dtEndColumnIndex = cursor.getColumnIndex(CalendarContract.Events.DTEND)
            val descriptionColumnIndex = cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)
            val locationColumnIndex = cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION)
            while (cursor.moveToNext()) {
                val res = CalendarSearchModel()
                val id = cursor.getLong(idColumnIndex)
                val title = cursor.getString(titleColumnIndex)
                val dtStart = cursor.getLong(dtStartColumnIndex)
                val dtEnd = cursor.getLong(dtEndColumnIndex)
                val description = cursor.getString(descriptionColumnIndex)
                val location = cursor.getString(locationColumnIndex)

                res.id = id
                // Null text columns become empty strings, so callers never receive null fields.
                res.description = description ?: ""
                res.location = location ?: ""
                res.startTime = convertTimestampToString(dtStart)
                res.endTime = convertTimestampToString(dtEnd)
                res.title = title ?: ""
                dataList.add(res)
            }

            cursor.close()
        }
    } catch (e: Exception) {
        // 日期格式错误或没有日历权限时报告失败
        callback.fail?.invoke(e.toString())
        // complete fires after fail with the same message, and the return skips the success path.
        callback.complete?.invoke(e.toString())
        return
    }
    // 构建返回结果
    callback.success?.invoke(dataList)
    // complete receives the same list as success, and that list is empty when no event matches.
    callback.complete?.invoke(dataList)
}
/**
 * Returns the number of rows the provider deleted, which is 0 when no event has that id.
 */
fun delEventFromCalendar(eventId : Long): Int {
    val context: Context = UTSAndroid.getAppContext()!!
    val contentResolver: ContentResolver = context.getContentResolver()
    val eventUri: Uri = CalendarContract.Events.CONTENT_URI
    val selection = "_id= ?";
    val selectionArgs = arrayOf(eventId.toString()); // eventId 是要删除的事件的 ID
    return contentResolver.delete(eventUri, selection, selectionArgs);
}
fun addEventToCalendar( title : String, description : String, location : String, startTime : String, endTime : String,  calendarTitle : String = ""): Long {
    // Replaced by the calendar lookup below before any insert uses it.
    var calId : Int = 1

    val context: Context = UTSAndroid.getAppContext()!!
    val contentResolver = context.getContentResolver()
    // 按标题找可写的日历，未传标题时用第一个可写的日历
    var calSelection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR
    // An empty calendarTitle leaves the args null, so no display-name condition is added and the
    // writable calendar with the lowest id is chosen.
    val calSelectionArgs = if (calendarTitle.isEmpty()) null else arrayOf(calendarTitle)
    if (calSelectionArgs != null) {
        calSelection += " AND " + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?"
    }
    // Returns 0 when the query yields no cursor or no writable calendar matches, so 0 signals that
    // nothing was inserted.
    val calCursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), calSelection, calSelectionArgs, "_id ASC") ?: return 0
    calCursor.use {
        if (!it.moveToFirst()) return 0
        calId = it.getInt(0)
    }
    val values = ContentValues()
    values.put(CalendarContract.Events.CALENDAR_ID, calId)
    values.put(CalendarContract.Events.TITLE, title)
    values.put(CalendarContract.Events.DESCRIPTION, description)
    values.put(CalendarContract.Events.EVENT_LOCATION, location)
    values.put(CalendarContract.Events.DTSTART, makeStrDateToLongDate(startTime))
    values.put(CalendarContract.Events.DTEND, makeStrDateToLongDate(endTime))
    // The Events provider expects a timezone on insert. The device default matches the zone used
    // to compute DTSTART and DTEND.
    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID())

    val uri: Uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return 0;
    // The inserted row's URI ends with the new event id, so a URI ending in /42 yields 42. A
    // missing or non-numeric segment gives 0.
    val eventIdStr = uri.lastPathSegment;
    val eventId = eventIdStr?.toLongOrNull()
    // 成功写入日历
    return eventId ?: 0L;
}
// 辅助函数：将时间戳转换为字符串
fun convertTimestampToString(ts: Long): String {
    // Formats in the default time zone, the same zone that makeStrDateToLongDate parses in.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return sdf.format(ts)
}
fun makeStrDateToLongDate(strDate : String): Long {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    // Throws DateTimeParseException unless the whole string matches the pattern. For example, a
    // value without the seconds field throws.
    val dateTime = LocalDateTime.parse(strDate, formatter)
    // 设置时区
    val zoneId = ZoneId.systemDefault() // 获取系统默认时区
    // A local time skipped by a daylight-saving change is shifted forward past the gap. A time
    // repeated by such a change takes the earlier offset.
    val zonedDateTime = dateTime.atZone(zoneId)
    // 转换为 Instant，然后转换为时间戳
    val instant = zonedDateTime.toInstant()
    return instant.toEpochMilli() // 获取时间戳的毫秒值
}

fun hasCalendarPermissionByJs() : Boolean {
    return hasCalendarPermission();
}

fun requestCalendarPermissionByJs()  {
    return requestCalendarPermission();
}

fun clearCalendarsByJs(json : String) {
    return clearCalendars(json);
}

fun syncCalendarsByJs(json : String){
    return syncCalendars(json);
}
fun searchEventFromCalendarByJs(startTime : String,endTime : String,callback : CalendarInfoOptionsJSONObject){
    // Wraps the script callbacks in a CalendarInfoOptions so the search core handles one callback
    // type. Each lambda forwards the same result unchanged.
    val searchCallback = CalendarInfoOptions(
        { res: Any ->
            callback.success?.invoke(res);
        },
        { res: Any ->
            callback.fail?.invoke(res)
        },
        { res: Any ->
            callback.complete?.invoke(res)
        }
    )
    return searchEventFromCalendar(startTime,endTime,searchCallback);
}
fun delEventFromCalendarByJs(eventId : Long): Int {
    return delEventFromCalendar(eventId);
}
fun addEventToCalendarByJs( title : String, description : String, location : String, startTime : String, endTime : String, calendarTitle: String = ""): Long {
    // Passes calendarTitle through unchanged, so an empty title again selects the first writable
    // calendar.
    return addEventToCalendar(title,description,location,startTime,endTime,calendarTitle);
}
