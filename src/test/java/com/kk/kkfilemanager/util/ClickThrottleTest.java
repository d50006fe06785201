package com.kk.kkfilemanager.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClickThrottleTest {

    @Test
    public void secondClickOnSameViewWithinIntervalIsDropped() throws Exception {
        assertFalse(ClickThrottle.isRapidClickFrom(7, 200));
        assertTrue(ClickThrottle.isRapidClickFrom(7, 200));
        // another view is never throttled by the first one's click
        assertFalse(ClickThrottle.isRapidClickFrom(8, 200));
        Thread.sleep(250);
        assertFalse(ClickThrottle.isRapidClickFrom(8, 200));
    }
}
