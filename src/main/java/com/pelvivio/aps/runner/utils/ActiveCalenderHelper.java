/*
 * Checks the event first, then makes three calendar content provider calls. The first finds a
 * visible calendar with contributor access or higher. The second looks for an undeleted event with
 * the same title at the same start. The third inserts a new event lasting EVENT_LENGTH_MS in the
 * device's default time zone. Every outcome is returned as an AddCalendarResults value rather than
 * thrown.
 */
package com.pelvivio.aps.runner.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * Adds an event to the user's calendar: a one-hour entry at the event's date and time in the first
 * calendar the user can write to, unless an entry of the same title already starts then.
 */
public final class ActiveCalenderHelper {
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    static final long EVENT_LENGTH_MS = 60L * 60L * 1000L;

    public interface CalendarEvent {
        String getTitle();

        String getDescription();

        Date getDate();
    }

    public enum AddCalendarResults {
        /**
         * EXITS is returned when a matching entry is already in the calendar.
         */
        SUCCESS, EXITS, EXCEPTION, EMPTY_EVENT, NO_ACCOUNT, INVALID_TIME
    }

    private ActiveCalenderHelper() {
    }

    public static AddCalendarResults addToCalendar(CalendarEvent event, Context context) {
        // A null event and a null or empty title are treated alike.
        if (event == null || TextUtils.isEmpty(event.getTitle())) {
            return AddCalendarResults.EMPTY_EVENT;
        }
        Date date = event.getDate();
        // Times at or before the epoch count as invalid.
        if (date == null || date.getTime() <= 0) {
            return AddCalendarResults.INVALID_TIME;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            long calendarId = findWritableCalendar(resolver);
            // A negative id is returned when no calendar matched.
            if (calendarId < 0) {
                return AddCalendarResults.NO_ACCOUNT;
            }
            long start = date.getTime();
            if (exists(resolver, event.getTitle(), start)) {
                return AddCalendarResults.EXITS;
            }
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, event.getTitle());
            values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
            values.put(CalendarContract.Events.DTSTART, start);
            values.put(CalendarContract.Events.DTEND, start + EVENT_LENGTH_MS);
            // The provider requires a time zone for an event that is not all-day.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
            // A null URI from insert is reported the same way as a thrown failure.
            return uri != null ? AddCalendarResults.SUCCESS : AddCalendarResults.EXCEPTION;
        } catch (RuntimeException e) {
            // no calendar permission or provider
            return AddCalendarResults.EXCEPTION;
        }
    }

    private static long findWritableCalendar(ContentResolver resolver) {
        // Try-with-resources closes the cursor on every path. The match needs an access level of
        // contributor or higher and the calendar marked visible.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ? AND " + CalendarContract.Calendars.VISIBLE + " = ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR), "1"},
                null)) {
            // With no sort order, which of several matching calendars comes first is up to the
            // provider.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static boolean exists(ContentResolver resolver, String title, long start) {
        try (Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ? AND "
                        + CalendarContract.Events.DELETED + " = ?",
                new String[]{title, String.valueOf(start), "0"},
                null)) {
            // The match needs the exact title and the exact start in milliseconds, so the same
            // title a minute later counts as a new event.
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
