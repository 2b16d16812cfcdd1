package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertTrue;

import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J22AddRelatedTest extends PlaylistTestBase {

    @Test
    public void addRelatedInsertsARelatedStoryAfterTheCard() {
        openPlaylist();
        int before = manager().getNewsMap().size();
        card("Local team wins season opener in overtime").findViewById(R.id.news_list_add_related_stories_btn).performClick();
        await("related story added", () -> manager().getNewsMap().size() == before + 1);
        assertTrue(serverCalled("GET 127.0.0.1 /pfn/v1/news/related/s2"));
        assertTrue(manager().getNewsList().stream().anyMatch(n -> n.id.equals("s9")));
    }
}
