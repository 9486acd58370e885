/*
 * Tests the calendar module's functions under Robolectric against a real calendar provider. setUp
 * gives the module an activity and inserts three calendars in order, so the read-only one gets id
 * 1 and the writable ones 2 and 3, as the add test expects. Helpers read which calendar holds an
 * event, run a search that collects the success list, and add an event whose notes and room derive
 * from its title.
 */
package uts.sdk.modules.ax003dTimebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.Settings;

import com.android.providers.calendar.CalendarProvider;

import io.dcloud.uts.UTSAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.INSTANCE.setUniActivity(activity);
        // Registered under the calendar authority so the module's content resolver calls reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // the device's calendars: a read-only one first, then two the app may write
        calendar("Holidays", Calendars.CAL_ACCESS_READ);
        calendar("Personal", Calendars.CAL_ACCESS_OWNER);
        calendar("Work", Calendars.CAL_ACCESS_OWNER);
    }

    void calendar(String name, int accessLevel) {
        ContentValues values = new ContentValues();
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        activity.getContentResolver().insert(Calendars.CONTENT_URI, values);
    }

    long calendarOf(long eventId) {
        try (Cursor cursor = activity.getContentResolver().query(Events.CONTENT_URI, new String[] {Events.CALENDAR_ID}, "_id = ?",
                new String[] {String.valueOf(eventId)}, null)) {
            // Callers pass ids of events just added, so the first row holds their CALENDAR_ID.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    static List<CalendarSearchModel> search(String startTime, String endTime) {
        List<CalendarSearchModel> found = new ArrayList<>();
        CalendarInfoOptionsJSONObject options = new CalendarInfoOptionsJSONObject();
        // Success receives a list of CalendarSearchModel; fail is left unset here.
        options.setSuccess(res -> found.addAll((List<CalendarSearchModel>) res));
        IndexKt.searchEventFromCalendarByJs(startTime, endTime, options);
        return found;
    }

    static long add(String title, String startTime, String endTime) {
        // An empty calendar name leaves the choice to the module, which picks the first writable
        // calendar per the add test.
        return IndexKt.addEventToCalendarByJs(title, title + " notes", title + " room", startTime, endTime, "");
    }

    @Test
    public void permissionIsCheckedAndRequested() {
        // Robolectric grants no runtime permissions by default, so the check stays false until
        // both read and write are granted.
        assertFalse(IndexKt.hasCalendarPermissionByJs());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        assertTrue(IndexKt.hasCalendarPermissionByJs());

        IndexKt.requestCalendarPermissionByJs();
        // Requesting opens the app's details settings page, where permissions are granted by hand.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFindsEventsInRangeInStartOrder() {
        long late = add("Review", "2026-12-11 14:00:00", "2026-12-11 15:00:00");
        long early = add("Stand-up", "2026-12-11 09:00:00", "2026-12-11 09:15:00");
        add("Tomorrow", "2026-12-12 09:00:00", "2026-12-12 10:00:00");
        // Added out of start order and one on the next day, so search must filter by range and
        // sort by start.
        assertNotEquals(late, early);

        List<CalendarSearchModel> found = search("2026-12-11 00:00:00", "2026-12-11 23:59:59");
        // The range covers one whole day, so only the first two events are found, earliest first.
        assertEquals(2, found.size());
        CalendarSearchModel first = found.get(0);
        assertEquals(early, first.getId());
        assertEquals("Stand-up", first.getTitle());
        assertEquals("Stand-up notes", first.getDescription());
        assertEquals("Stand-up room", first.getLocation());
        assertEquals("2026-12-11 09:00:00", first.getStartTime());
        assertEquals("2026-12-11 09:15:00", first.getEndTime());
        assertEquals(late, found.get(1).getId());

        // a bad date goes to fail, and complete follows either way
        List<String> calls = new ArrayList<>();
        CalendarInfoOptionsJSONObject options = new CalendarInfoOptionsJSONObject();
        options.setSuccess(res -> calls.add("success"));
        options.setFail(res -> calls.add("fail"));
        options.setComplete(res -> calls.add("complete"));
        IndexKt.searchEventFromCalendarByJs("2026-12-11", "2026-12-11 23:59:59", options);
        IndexKt.searchEventFromCalendarByJs("2026-12-11 00:00:00", "2026-12-11 23:59:59", options);
        // A start without its time part goes to fail; complete runs after fail and after success
        // alike.
        assertEquals(List.of("fail", "complete", "success", "complete"), calls);
    }

    @Test
    public void addWritesIntoTheTitledOrFirstWritableCalendar() {
        // With no name the event lands in calendar 2, skipping read-only calendar 1.
        assertEquals(2, calendarOf(add("Lunch", "2026-12-11 12:00:00", "2026-12-11 13:00:00")));
        long id = IndexKt.addEventToCalendarByJs("Plan", "", "", "2026-12-11 16:00:00", "2026-12-11 17:00:00", "Work");
        assertEquals(3, calendarOf(id));
        // A read-only calendar and an unknown name both give 0 instead of an id.
        assertEquals(0, IndexKt.addEventToCalendarByJs("Plan", "", "", "2026-12-11 16:00:00", "2026-12-11 17:00:00", "Holidays"));
        assertEquals(0, IndexKt.addEventToCalendarByJs("Plan", "", "", "2026-12-11 16:00:00", "2026-12-11 17:00:00", "Travel"));
    }

    @Test
    public void deleteCountsTheDeletedEvents() {
        long id = add("Once", "2026-12-11 09:00:00", "2026-12-11 10:00:00");
        assertEquals(1, IndexKt.delEventFromCalendarByJs(id));
        // Deleting again finds nothing, so the count is 0 rather than an error.
        assertEquals(0, IndexKt.delEventFromCalendarByJs(id));
    }

    @Test
    public void syncWritesAndClearDeletesTheListedEvents() {
        // Sync takes a JSON array of events; B has no description or location and is still
        // written.
        IndexKt.syncCalendarsByJs("[{\"title\":\"A\",\"description\":\"a\",\"location\":\"here\",\"startTime\":\"2026-12-11 09:00:00\","
                + "\"endTime\":\"2026-12-11 10:00:00\"},{\"title\":\"B\",\"startTime\":\"2026-12-11 11:00:00\",\"endTime\":\"2026-12-11 12:00:00\"}]");
        List<CalendarSearchModel> found = search("2026-12-11 00:00:00", "2026-12-11 23:59:59");
        assertEquals(2, found.size());
        assertEquals("A", found.get(0).getTitle());
        assertEquals("here", found.get(0).getLocation());
        assertEquals("B", found.get(1).getTitle());

        // Clearing the listed entry for A removes it and leaves B.
        IndexKt.clearCalendarsByJs("[{\"id\":" + found.get(0).getId() + ",\"title\":\"A\"}]");
        found = search("2026-12-11 00:00:00", "2026-12-11 23:59:59");
        assertEquals(1, found.size());
        assertEquals("B", found.get(0).getTitle());
    }
}
