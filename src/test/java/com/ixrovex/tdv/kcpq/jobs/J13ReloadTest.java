/*
 * Checks reload from the end of the list. Two new stories are published and reload is tapped. The
 * newest one must then play, its headline must be shown, and its image must be fetched.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J13ReloadTest extends AppTestBase {

    @Test
    public void atTheEndReloadPlaysTheNewStoriesAndThePageShowsThem() {
        startPlaying();
        skipToTheEnd();
        // n2 is published before n1, yet n1 is the story expected to play first.
        server.publish(story("n2", "Second new story of the day"));
        server.publish(story("n1", "First new story of the day"));
        tap(host.top().findViewById(R.id.news_detail_reload));
        await("the newest story plays", () -> "n1".equals(playingId()));
        assertEquals("First new story of the day", shownHeadline());
        await("its photo fetched", () -> serverCalled("GET 127.0.0.1 /images/n1.png"));
    }
}
