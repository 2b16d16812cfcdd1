package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.ui.HTDVListView;

import org.junit.Test;

import java.util.List;

public class J20PlaylistTest extends PlaylistTestBase {

    @Test
    public void cardsCentreOnThePlayingStoryAVerticalFlingDeletesAndATapPlays() {
        HTDVListView list = openPlaylist(false);
        News playing = manager().getCurrentNews();
        // The playing story's card is at the selection; the one before it peeks in at the left.
        assertEquals(manager().getNewsList().indexOf(playing), list.getFirstVisiblePosition());
        assertNotNull(card(playing.headline));
        View target = showCard(5);
        String deleted = manager().getNewsList().get(5).id;
        int before = manager().getNewsMap().size();
        fling(list, target);
        await("card deleted", () -> manager().getNewsMap().size() == before - 1);
        // A story away from the playing one, so that playing on does not reach it first.
        List<News> stories = manager().getNewsList();
        int index = (stories.indexOf(manager().getCurrentNews()) + 3) % stories.size();
        News tapped = stories.get(index);
        View card = showCard(index);
        int listened = actions("NEWSARTICLE", "Listen").size();
        list.performItemClick(card, positionOf(card), 0);
        assertEquals(tapped.id, manager().getCurrentNews().id);
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        await("tapped story played", () -> actions("NEWSARTICLE", "Listen").stream().skip(listened)
                .anyMatch(a -> a.get("itemId").getAsString().equals(tapped.id)));
        assertEquals(false, manager().getNewsList().stream().anyMatch(n -> n.id.equals(deleted)));
    }

    /** A quick downward fling over the card. */
    private void fling(HTDVListView list, View card) {
        long t = SystemClock.uptimeMillis();
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getHeight() / 3f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + 300, 0));
    }
}
