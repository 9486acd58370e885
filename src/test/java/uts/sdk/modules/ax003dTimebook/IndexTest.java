package uts.sdk.modules.ax003dTimebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    static List<CalendarSearchModel> search(String startTime, String endTime) {
        List<CalendarSearchModel> found = new ArrayList<>();
        CalendarInfoOptionsJSONObject options = new CalendarInfoOptionsJSONObject();
        options.setSuccess(res -> found.addAll((List<CalendarSearchModel>) res));
        IndexKt.searchEventFromCalendarByJs(startTime, endTime, options);
        return found;
    }

    static long add(String title, String startTime, String endTime) {
        return IndexKt.addEventToCalendarByJs(title, title + " notes", title + " room", startTime, endTime, "");
    }

    @Test
    public void permissionIsCheckedAndRequested() {
        assertFalse(IndexKt.hasCalendarPermissionByJs());
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        assertTrue(IndexKt.hasCalendarPermissionByJs());

        IndexKt.requestCalendarPermissionByJs();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFindsEventsInRangeInStartOrder() {
        long late = add("Review", "2026-12-11 14:00:00", "2026-12-11 15:00:00");
        long early = add("Stand-up", "2026-12-11 09:00:00", "2026-12-11 09:15:00");
        add("Tomorrow", "2026-12-12 09:00:00", "2026-12-12 10:00:00");
        assertNotEquals(late, early);

        List<CalendarSearchModel> found = search("2026-12-11 00:00:00", "2026-12-11 23:59:59");
        assertEquals(2, found.size());
        CalendarSearchModel first = found.get(0);
        assertEquals(early, first.getId());
        assertEquals("Stand-up", first.getTitle());
        assertEquals("Stand-up notes", first.getDescription());
        assertEquals("Stand-up room", first.getLocation());
        assertEquals("2026-12-11 09:00:00", first.getStartTime());
        assertEquals("2026-12-11 09:15:00", first.getEndTime());
        assertEquals(late, found.get(1).getId());
    }

    @Test
    public void deleteCountsTheDeletedEvents() {
        long id = add("Once", "2026-12-11 09:00:00", "2026-12-11 10:00:00");
        assertEquals(1, IndexKt.delEventFromCalendarByJs(id));
        assertEquals(0, IndexKt.delEventFromCalendarByJs(id));
    }

    @Test
    public void syncWritesAndClearDeletesTheListedEvents() {
        IndexKt.syncCalendarsByJs("[{\"title\":\"A\",\"description\":\"a\",\"location\":\"here\",\"startTime\":\"2026-12-11 09:00:00\","
                + "\"endTime\":\"2026-12-11 10:00:00\"},{\"title\":\"B\",\"startTime\":\"2026-12-11 11:00:00\",\"endTime\":\"2026-12-11 12:00:00\"}]");
        List<CalendarSearchModel> found = search("2026-12-11 00:00:00", "2026-12-11 23:59:59");
        assertEquals(2, found.size());
        assertEquals("A", found.get(0).getTitle());
        assertEquals("here", found.get(0).getLocation());
        assertEquals("B", found.get(1).getTitle());

        IndexKt.clearCalendarsByJs("[{\"id\":" + found.get(0).getId() + ",\"title\":\"A\"}]");
        found = search("2026-12-11 00:00:00", "2026-12-11 23:59:59");
        assertEquals(1, found.size());
        assertEquals("B", found.get(0).getTitle());
    }
}
