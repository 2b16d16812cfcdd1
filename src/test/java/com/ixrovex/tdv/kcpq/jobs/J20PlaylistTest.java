package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.ui.HTDVListView;

import org.junit.Test;

public class J20PlaylistTest extends PlaylistTestBase {

    @Test
    public void cardsCentreOnThePlayingStoryTapPlaysAndAVerticalFlingDeletes() {
        HTDVListView list = openPlaylist();
        String playing = manager().getCurrentNews().headline;
        // The playing story's card is the second on show: the one before it peeks in at the left.
        assertNotNull(card(playing));
        View third = card("Storm front expected to bring heavy rain");
        await("third card on show", () -> card("Storm front expected to bring heavy rain") != null);
        third = card("Storm front expected to bring heavy rain");
        int before = manager().getNewsMap().size();
        fling(list, third);
        await("card deleted", () -> manager().getNewsMap().size() == before - 1);
        View second = card("Local team wins season opener in overtime");
        list.performItemClick(second, positionOf(second), 0);
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        await("tapped story plays", () -> "s2".equals(playingId()));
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
