/*
 * Pins TimeUtils' conversions between "HH:mm" strings, decimal hours and Calendars, including
 * wrapping past midnight and rounding to the nearest minute.
 */
package com.welverix.chogadiahisab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class TimeUtilsTest {

    @Test
    public void parseTimeAndGetDurationWrappingPastMidnight() {
        assertEquals(2.75, TimeUtils.parseTime("02:45"), 1e-9);
        assertEquals(12.5, TimeUtils.getDuration(6.0, 18.5), 1e-9);
        // Wraps past midnight: 24 - 20.5 + 5.5 = 9.
        assertEquals(9.0, TimeUtils.getDuration(20.5, 5.5), 1e-9);
    }

    @Test
    public void formatTimeInTwelveOrTwentyFourHours() {
        assertEquals("12:00 am", TimeUtils.formatTime(0.0, true));
        assertEquals("12:30 pm", TimeUtils.formatTime(12.5, true));
        assertEquals("01:15 pm", TimeUtils.formatTime(13.25, true));
        // Hours past 24 wrap, so 25.25 reads as 01:15.
        assertEquals("01:15", TimeUtils.formatTime(25.25, false));
        // NaN has a fixed placeholder text.
        assertEquals("99:99", TimeUtils.formatTime(Double.NaN, true));
    }

    @Test
    public void formatTimeShowsTheNearestMinute() {
        for (String time : new String[]{"06:45", "06:30", "00:00", "23:59"}) {
            assertEquals(time, TimeUtils.formatTime(TimeUtils.parseTime(time), false));
        }
        // A minute that rounds up carries into the next hour, and past midnight.
        assertEquals("07:00 am", TimeUtils.formatTime(6.999, true));
        assertEquals("12:00 am", TimeUtils.formatTime(23.9999, true));
    }

    @Test
    public void toCalendarSetsTodaysHourAndMinute() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        Calendar c = TimeUtils.toCalendar(6.75);
        assertEquals(today, c.get(Calendar.DAY_OF_YEAR));
        assertEquals(6 * 60 + 45, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        // 25.999 rounds to 26:00, which wraps to 02:00; the day is not checked here.
        c = TimeUtils.toCalendar(25.999);
        assertEquals(2 * 60, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
    }
}
