package com.ixrovex.tdv.kcpq.jobs;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

import stubs.Host;

public class J17AdsTest extends AppTestBase {

    @Test
    public void adTriggerLeadsToTheVideoStandInThenTheAudioAdWithTrackingAndListen() {
        // Clips of a phone's length, listened to from the launch without a pause.
        host = new Host(90000);
        startPlaying();
        // Thirty minutes into the session the app's own timer brings the quick update with the ad trigger.
        for (int minutes = 10; minutes <= 30; minutes += 10) {
            String call = "timeSinceSessionStart=" + minutes;
            await("quick update at " + minutes, () -> serverCalled(call));
        }
        await("VAST fetched", () -> serverCalled("GET cmod213.live.streamtheworld.com /ondemand/ars"));
        await("audio ad downloaded", () -> serverCalled("/ondemand/media/ad.mp3"));
        await("impression tracked", () -> server.trackingCalls().contains("impression"));
        // The companion banner shows above the story while the ad plays.
        LinearLayout screen = (LinearLayout) host.top().findViewById(R.id.news_detail_fragment);
        await("companion banner shown", () -> screen.getChildAt(1) instanceof ImageView
                && screen.getChildAt(1).isShown() && ((ImageView) screen.getChildAt(1)).getDrawable() != null);
        await("ad listen reported", () -> quickUpdateHeard("qu-ad-30"));
    }
}
