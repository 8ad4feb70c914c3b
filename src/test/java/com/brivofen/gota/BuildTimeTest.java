package com.brivofen.gota;

import static org.junit.Assert.assertEquals;

import com.brivofen.gota.utils.DateUtils;

import org.junit.Test;

/** The build time shown on a unit's buy page names only its largest whole unit of time. */
public class BuildTimeTest {

    @Test
    public void buildTimesShowTheirLargestUnitOnly() {
        assertEquals("15S", DateUtils.getBuildTimeString(15 * 1000L));
        assertEquals("2M", DateUtils.getBuildTimeString(2 * 60 * 1000L));
        assertEquals("1H", DateUtils.getBuildTimeString(60 * 60 * 1000L));
    }
}
