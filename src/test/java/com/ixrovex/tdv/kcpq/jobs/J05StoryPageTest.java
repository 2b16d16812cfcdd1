package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.model.News;

import org.junit.Test;

public class J05StoryPageTest extends AppTestBase {

    @Test
    public void pageShowsThePlayingStoryAndFollowsPlayback() {
        startApp();
        News first = manager().getCurrentNews();
        assertEquals(first.headline, shownHeadline());
        // "By Ana Ruiz, Staff" shows as the name alone.
        assertEquals(first.author.substring(3, first.author.indexOf(',')), shownText(R.id.auther_tv));
        assertEquals(first.affiliate, shownText(R.id.affiliate_tv));
        assertTrue(shownText(R.id.publish_time_tv).length() > 0);
        // "By Abby Kirby, Staff": only the leading "By" goes.
        awaitShown("s2");
        assertEquals("Abby Kirby", shownText(R.id.auther_tv));
        // No author: the page reused for it keeps none of the last story's.
        awaitShown("s3");
        assertEquals("", shownText(R.id.auther_tv));
    }

    private void awaitShown(String id) {
        await("page follows playback to " + id, () -> manager().getCurrentNews() != null
                && id.equals(manager().getCurrentNews().id)
                && shownHeadline().equals(manager().getCurrentNews().headline));
    }
}
