package com.brivofen.gota;

import static org.junit.Assert.assertEquals;

import com.brivofen.gota.utils.DateUtils;

import org.junit.Test;

/** The build time shown on a unit's buy page names each of its whole hours, minutes and seconds. */
public class BuildTimeTest {

    @Test
    public void buildTimesShowTheirWholeHoursMinutesAndSeconds() {
        assertEquals("15S", DateUtils.getBuildTimeString(15 * 1000L));
        assertEquals("2M", DateUtils.getBuildTimeString(2 * 60 * 1000L));
        assertEquals("1H", DateUtils.getBuildTimeString(60 * 60 * 1000L));
        // The F22 Raptor takes 90 s; an hour and a half keeps its half hour.
        assertEquals("1M:30S", DateUtils.getBuildTimeString(90 * 1000L));
        assertEquals("1H:30M", DateUtils.getBuildTimeString(90 * 60 * 1000L));
    }
}
