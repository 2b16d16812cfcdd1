package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J05StoryPageTest extends AppTestBase {

    @Test
    public void pageShowsThePlayingStoryAndFollowsPlayback() {
        startPlaying();
        assertEquals(playing().headline, shownHeadline());
        assertEquals("Ana Ruiz", shownText(R.id.auther_tv));
        assertEquals("Metro Daily", shownText(R.id.affiliate_tv));
        assertTrue(shownText(R.id.publish_time_tv).contains("ago") || shownText(R.id.publish_time_tv).contains("Dec"));
        await("page follows playback to the next story", () -> "s2".equals(playingId())
                && shownHeadline().equals("Local team wins season opener in overtime"));
    }
}
