package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J21MoreSourcesTest extends PlaylistTestBase {

    @Test
    public void moreSourcesFetchesSimilarStoriesAndCyclesThemOnTheCard() {
        openPlaylist(true);
        showCard(0).findViewById(R.id.news_list_similar_btn).performClick();
        await("similar story on the card", () -> card("Council park plan draws mixed reactions") != null);
        // A second tap cycles on: the replaced card keeps its row.
        card("Council park plan draws mixed reactions").findViewById(R.id.news_list_similar_btn).performClick();
        await("cycled back", () -> card("City council approves new riverside park") != null);
    }
}
