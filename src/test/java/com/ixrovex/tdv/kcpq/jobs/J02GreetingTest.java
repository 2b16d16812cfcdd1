package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class J02GreetingTest extends AppTestBase {

    @Test
    public void greetingClipsPlayInTurnThenTheNewsStarts() {
        startApp();
        await("greeting service running", () -> host.service(PlayGreetingService.class) != null);
        await("greeting over", () -> host.service(PlayGreetingService.class) == null);
        await("news playing after the greeting", () -> playing() != null);
        assertEquals("s1", playingId());
        // The weather quick update played in the greeting and was reported as heard.
        assertFalse(actions("QUICKUPDATE", "Listen").isEmpty());

        // When no clip of the greeting can be played, the greeting still comes to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        NewsPlayApplication.getInstance().getGreetingManager().startGreeting();
        host.run(500);
        await("failed greeting over", () -> host.service(PlayGreetingService.class) == null
                && !NewsPlayApplication.getInstance().getGreetingManager().isGreetingPlaying());
    }
}
