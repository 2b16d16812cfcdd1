/*
 * End-of-story test: once s1 has played to its end and another story is playing, the server must
 * receive a listen action for s1. An analytics hit must also carry s1 and its author as custom
 * dimensions 3 and 6.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixrovex.tdv.kcpq.AppTestBase;

import org.junit.Test;

public class J08EndOfStoryTest extends AppTestBase {

    @Test
    public void nextStoryPlaysAtTheEndAndTheListenIsReported() {
        startApp();
        await("first story playing", () -> "s1".equals(playingId()));
        // Nothing here skips s1, so another story playing shows that s1 ended by itself.
        await("next story playing", () -> playingId() != null && !"s1".equals(playingId()));
        await("listen of the first reported", () -> actions("NEWSARTICLE", "Listen").stream()
                .anyMatch(a -> a.get("itemId").getAsString().equals("s1")));
        // The listen's analytics describe the story that ended, not the next one.
        assertTrue(EasyTracker.getInstance(host.app()).getSentHits().stream().anyMatch(h ->
                "s1".equals(h.get("&cd3")) && "By Ana Ruiz, Staff".equals(h.get("&cd6"))));
    }
}
