package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;

import org.junit.Test;

public class J21MoreSourcesTest extends PlaylistTestBase {

    @Test
    public void moreSourcesFetchesSimilarStoriesAndCyclesThemOnTheCard() {
        openPlaylist(true);
        tap(showCard(0).findViewById(R.id.news_list_similar_btn));
        await("similar story on the card", () -> card("Council park plan draws mixed reactions") != null);
        // A second tap cycles on: the replaced card keeps its row.
        tap(card("Council park plan draws mixed reactions").findViewById(R.id.news_list_similar_btn));
        await("cycled back", () -> card("City council approves new riverside park") != null);
        // Each replacement is stored in the row of the story it replaces (the other version keeps its own).
        await("second replacement stored", () -> storedStories(NewsTable.HEADLINE + " = ?", "City council approves new riverside park") == 1
                && storedStories(NewsTable.HEADLINE + " = ?", "Council park plan draws mixed reactions") == 1);
    }
}
