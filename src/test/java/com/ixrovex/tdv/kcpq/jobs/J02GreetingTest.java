package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;

import org.junit.Test;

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
}
