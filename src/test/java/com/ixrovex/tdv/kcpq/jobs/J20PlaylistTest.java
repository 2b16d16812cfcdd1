package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.HorizontalNewsListActivity;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.ui.HTDVListView;

import org.junit.Test;

import java.util.List;

public class J20PlaylistTest extends PlaylistTestBase {

    @Test
    public void cardsCentreOnThePlayingStoryAFlingDeletesATapPlaysADragDoesNotAndIdleCloses() {
        // The cards are moved with the news paused: a story that ends flings the list on to the next.
        HTDVListView list = openPlaylist(true);
        News playing = manager().getCurrentNews();
        // The playing story's card is at the selection; the one before it peeks in at the left.
        assertEquals(manager().getNewsList().indexOf(playing), list.getFirstVisiblePosition());
        assertNotNull(card(playing.headline));
        View target = showCard(5);
        String deleted = manager().getNewsList().get(5).id;
        int before = manager().getNewsMap().size();
        stroke(centre(target)[0], 100, centre(target)[0], 400, 3, 50);
        await("card deleted", () -> manager().getNewsMap().size() == before - 1);
        assertFalse(manager().getNewsList().stream().anyMatch(n -> n.id.equals(deleted)));
        List<News> stories = manager().getNewsList();
        // A story ahead of the playing one.
        News tapped = stories.get(Math.min(stories.indexOf(manager().getCurrentNews()) + 3, stories.size() - 1));
        View card = showCard(stories.indexOf(tapped));
        // A slow drag down the card is no tap: the playlist stays and no click is reported.
        stroke(centre(card)[0], 150, centre(card)[0], 190, 8, 800);
        host.run(300);
        assertTrue(host.top() instanceof HorizontalNewsListActivity);
        assertTrue(actions("NEWSARTICLE", "Click").isEmpty());
        // With the news playing again, a tap plays the story and the story screen shows it.
        tap(host.top().findViewById(R.id.play_iv));
        int listened = actions("NEWSARTICLE", "Listen").size();
        tapCard(card(tapped.headline));
        assertEquals(tapped.id, manager().getCurrentNews().id);
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        assertEquals(tapped.headline, shownHeadline());
        await("tapped story played", () -> actions("NEWSARTICLE", "Listen").stream().skip(listened)
                .anyMatch(a -> a.get("itemId").getAsString().equals(tapped.id)));
        // Left alone for half a minute, the playlist closes itself.
        tap(host.top().findViewById(R.id.news_list));
        await("playlist", () -> host.top() instanceof HorizontalNewsListActivity);
        passMinutes(1);
        await("closed", () -> host.top() instanceof MainActivity);
    }
}
