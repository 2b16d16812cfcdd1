package com.ixrovex.tdv.kcpq.jobs;

import android.view.View;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.HorizontalNewsListActivity;
import com.ixrovex.tdv.kcpq.ui.HTDVListView;

/** The playlist opened from the story screen's list button, and moved by touch. */
public abstract class PlaylistTestBase extends AppTestBase {

    protected HTDVListView openPlaylist(boolean paused) {
        startPlaying();
        if (paused) {
            tap(host.top().findViewById(R.id.play_iv));
        }
        tap(host.top().findViewById(R.id.news_list));
        await("playlist", () -> host.top() instanceof HorizontalNewsListActivity && list().getChildCount() >= 2);
        return list();
    }

    protected HTDVListView list() {
        return (HTDVListView) host.top().findViewById(R.id.horizontal_news_list);
    }

    /** A swipe across the middle of the list, dx pixels (to the left, towards later cards, when negative). */
    protected void swipeList(int dx) {
        int[] at = new int[2];
        list().getLocationInWindow(at);
        float x = at[0] + list().getWidth() / 2f - dx / 2f;
        float y = at[1] + list().getHeight() / 3f;
        stroke(x, y, x + dx, y, 6, 120);
        host.run(500);
    }

    /** Swipes card by card until the card of the story at that index of the play list is on show whole. */
    protected View showCard(int index) {
        String headline = manager().getNewsList().get(index).headline;
        for (int i = 0; i < 30 && !wholeOnShow(card(headline)); i++) {
            swipeList(index + 1 > list().getFirstVisiblePosition() + 1 ? -100 : 100);
        }
        await("card on show", () -> wholeOnShow(card(headline)));
        return card(headline);
    }

    private boolean wholeOnShow(View card) {
        return card != null && card.getLeft() >= 0 && card.getLeft() < list().getWidth() / 2;
    }

    /** The card on show for the story with that headline, or null. */
    protected View card(String headline) {
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView text = (TextView) list().getChildAt(i).findViewById(R.id.news_list_headline);
            if (text != null && headline.equals(text.getText().toString())) {
                return list().getChildAt(i);
            }
        }
        return null;
    }

    /** A touch on the card's picture. */
    protected void tapCard(View card) {
        View photo = card.findViewById(R.id.news_list_photo);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        tapAt(at[0] + 40, at[1] + photo.getHeight() / 2f);
    }
}
