/*
 * Starts the app and looks through the analytics tracker's sent hits for a Story View screen name
 * under &cd and a NewSession event action under &ea.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixrovex.tdv.kcpq.AppTestBase;

import org.junit.Test;

public class J40AnalyticsTest extends AppTestBase {

    @Test
    public void sessionAndScreenEventsReachTheTracker() {
        startApp();
        EasyTracker tracker = EasyTracker.getInstance(host.app());
        assertTrue(tracker.getSentHits().stream().anyMatch(h -> "Story View".equals(h.get("&cd"))));
        assertTrue(tracker.getSentHits().stream().anyMatch(h -> "NewSession".equals(h.get("&ea"))));
    }
}
