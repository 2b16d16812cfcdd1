package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;

import org.junit.Test;

public class J34QuickUpdatesTest extends AppTestBase {

    @Test
    public void quickUpdatesBringWeatherSponsorAndBreakingNewsAndRepeatWhileNewsPlays() {
        startPlaying();
        assertTrue(manager().getQuickUpdateManager().hasQuickUpdatesEnabled());
        // The launch's quick update brought the breaking story, heard in the greeting.
        await("breaking story heard", () -> quickUpdateHeard("qu-b1"));
        assertEquals("Sunnyvale", QuickUpdateTask.city);
        // The sponsored story's audio was fetched for its place in the playlist.
        assertTrue(serverCalled("GET 127.0.0.1 /audio/sp1-headline.mp3"));
        // Ten minutes of listening bring the next quick update.
        passMinutes(NewsPlayApplication.QUICK_UPDATE_INTERVAL_MINUTES);
        await("timed quick update", () -> serverCalled("timeSinceSessionStart=10"));
    }
}
