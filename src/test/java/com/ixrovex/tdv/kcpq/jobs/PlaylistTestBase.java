package com.ixrovex.tdv.kcpq.jobs;

import android.view.View;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.HorizontalNewsListActivity;
import com.ixrovex.tdv.kcpq.ui.HTDVListView;

/** The playlist opened from the story screen's list button. */
public abstract class PlaylistTestBase extends AppTestBase {

    protected HTDVListView openPlaylist(boolean paused) {
        startPlaying();
        if (paused) {
            host.top().findViewById(R.id.play_iv).performClick();
        }
        host.top().findViewById(R.id.news_list).performClick();
        await("playlist", () -> host.top() instanceof HorizontalNewsListActivity && list().getChildCount() >= 2);
        return list();
    }

    protected HTDVListView list() {
        return (HTDVListView) host.top().findViewById(R.id.horizontal_news_list);
    }

    /** Scrolls the card of the story at that index of the play list into view and returns it. */
    protected View showCard(int index) {
        list().setSelectionFromLeft(index + 1, 80);
        host.run(100);
        String headline = manager().getNewsList().get(index).headline;
        await("card on show", () -> card(headline) != null);
        return card(headline);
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

    protected int positionOf(View card) {
        return list().getFirstVisiblePosition() + list().indexOfChild(card);
    }
}
