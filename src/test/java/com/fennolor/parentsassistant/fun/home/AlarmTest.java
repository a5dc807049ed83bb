/*
 * A plain unit test of Alarm's next trigger time. It uses a time one minute in the past, so
 * today's occurrence is already over and the next listed day must be chosen.
 */
package com.fennolor.parentsassistant.fun.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** An alarm's time is the next moment at "HH:mm" on one of the plan's days. */
public class AlarmTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because Sunday is 1; a Monday (2) maps to index
     * 1, "Mon".
     */
    private static final String[] DAYS = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};

    private static String day(Calendar c) {
        return DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Test
    public void aTimePassedTodayWaitsForTheNextListedDay() {
        Calendar minuteAgo = Calendar.getInstance();
        minuteAgo.add(Calendar.MINUTE, -1);
        // Zeroing seconds and milliseconds makes the expected instants match a time given only as
        // HH:mm.
        minuteAgo.set(Calendar.SECOND, 0);
        minuteAgo.set(Calendar.MILLISECOND, 0);
        String hhmm = new SimpleDateFormat("HH:mm").format(minuteAgo.getTime());
        Calendar tomorrow = (Calendar) minuteAgo.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar nextWeek = (Calendar) minuteAgo.clone();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);

        // only today's day listed: a week later
        Alarm same = new Alarm(hhmm, true, Arrays.asList(day(minuteAgo)));
        // With only today's day listed, the next match is exactly seven days later. The alarm
        // built with true reports isEnd.
        assertEquals(new Date(nextWeek.getTimeInMillis()), new Date(same.time));
        assertTrue(same.isEnd);
        // today's and tomorrow's days listed: tomorrow
        Alarm next = new Alarm(hhmm, false, Arrays.asList(day(minuteAgo), day(tomorrow)));
        assertEquals(new Date(tomorrow.getTimeInMillis()), new Date(next.time));
    }
}
