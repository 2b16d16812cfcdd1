/*
 * Checks the add-related button. Tapping it on the card at index 1 must grow the news map by one
 * and place the related story at list index 2, right after that card.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J22AddRelatedTest extends PlaylistTestBase {

    @Test
    public void addRelatedInsertsARelatedStoryAfterTheCard() {
        openPlaylist(true);
        int before = manager().getNewsMap().size();
        tap(showCard(1).findViewById(R.id.news_list_add_related_stories_btn));
        await("related story added", () -> manager().getNewsMap().size() == before + 1);
        // s2 (football) is followed by s9, the other football story.
        assertEquals("s9", manager().getNewsList().get(2).id);
    }
}
