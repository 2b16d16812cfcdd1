package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import stubs.Host;

public class J02GreetingTest extends AppTestBase {

    @Test
    public void greetingClipsPlayInTurnThenTheNewsStarts() {
        startApp();
        await("greeting service running", () -> host.service(PlayGreetingService.class) != null);
        await("greeting over", () -> host.service(PlayGreetingService.class) == null);
        await("news playing after the greeting", () -> playing() != null);
        assertEquals("s1", playingId());
        // The weather and the breaking story of the launch's quick update played in the greeting and were reported as heard.
        await("weather and breaking story heard", () -> quickUpdateHeard("qu-weather-Sunnyvale") && quickUpdateHeard("qu-b1"));
    }

    @Test
    public void aGreetingWhoseClipsAllFailStillEndsAndTheNewsStarts() {
        // The media player can play no clip that the greeting hands it.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                NewsPlayApplication.getInstance().getGreetingManager().isGreetingPlaying() ? null : new MediaInfo(Host.CLIP_MILLIS, 0));
        startApp();
        await("greeting over", () -> host.service(PlayGreetingService.class) == null
                && !NewsPlayApplication.getInstance().getGreetingManager().isGreetingPlaying());
        await("news playing after the greeting", () -> playing() != null);
        assertEquals("s1", playingId());
    }
}
