package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.tasks.FetchAdTask;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;

import org.junit.Test;

public class J17AdsTest extends AppTestBase {

    @Test
    public void adTriggerLeadsToTheVideoStandInThenTheAudioAdWithTrackingAndListen() {
        startPlaying();
        // An earlier ad was an iframe; this one is a static banner.
        FetchAdTask.iFrameResource = true;
        // Thirty minutes into the session the quick update carries the ad trigger.
        new QuickUpdateTask(NewsPlayApplication.getInstance(), false, 30).execute();
        await("VAST fetched", () -> serverCalled("GET cmod213.live.streamtheworld.com /ondemand/ars"));
        await("impression tracked", () -> server.trackingCalls().contains("impression"));
        assertTrue(FetchAdTask.staticResource);
        assertFalse(FetchAdTask.iFrameResource);
        await("ad listen reported", () -> actions("QUICKUPDATE", "Listen").stream()
                .anyMatch(a -> a.get("itemId").getAsString().equals("qu-ad-30")));
    }
}
