/*
 * Checks DateHelp's date text handling. fabuTime turns the server's ISO timestamps into
 * "yyyy-MM-dd HH:mm:ss" text, CompareTime orders two such texts as -1, 0 or 1, and getDateByDay
 * counts days back from a date and gives "MM-dd".
 */
package com.dorsaza.help;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateHelpTest {

    @Test
    public void releaseTimeComesFromTheServersTime() {
        assertEquals("2024-05-20 14:00:00", DateHelp.fabuTime("2024-05-20T14:00:00"));
        // Fractional seconds and the offset are dropped, and the clock time is kept as written,
        // not converted.
        assertEquals("2024-05-20 14:00:00", DateHelp.fabuTime("2024-05-20T14:00:00.123+08:00"));
        assertEquals("", DateHelp.fabuTime(null));
    }

    @Test
    public void compareTimeOrdersReleaseTimes() {
        assertEquals(-1, DateHelp.CompareTime("2013-01-01 22:00:00", "2013-01-01 23:00:00"));
        assertEquals(1, DateHelp.CompareTime(DateHelp.fabuTime("2024-05-20T14:00:00"), "2013-01-01 23:00:00"));
        assertEquals(0, DateHelp.CompareTime("2013-01-01 23:00:00", "2013-01-01 23:00:00"));
        // An empty time compares as equal rather than throwing.
        assertEquals(0, DateHelp.CompareTime("", "2013-01-01 23:00:00"));
    }

    @Test
    public void dateByDayCountsBackOverMonthEnds() {
        // Counting back three days crosses the end of a leap-year February, so the 29th is passed
        // on the way.
        assertEquals("02-28", DateHelp.getDateByDay(3, "2024-03-02"));
        assertEquals("12-31", DateHelp.getDateByDay(1, "2025-01-01"));
        // Input that can't be parsed gives an empty string.
        assertEquals("", DateHelp.getDateByDay(1, "—"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -6);
        // The one-argument form counts back from today; the expected text uses the same pattern
        // and Locale.CHINA.
        assertEquals(new SimpleDateFormat("MM-dd", Locale.CHINA).format(day.getTime()), DateHelp.getDateByDay(6));
    }
}
