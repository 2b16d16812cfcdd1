/*
 * Checks paging in the playlist. Swiping to the end must ask the server for more stories with the
 * sequence token, and the new stories must join the manager's list and get cards. Their stored
 * rows must keep every column, and a story added straight to the manager must appear in the list's
 * adapter.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ArrayAdapter;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.ui.HTDVListView;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class J23LoadMoreTest extends PlaylistTestBase {

    @Test
    public void scrollingToTheEndLoadsMoreWithTheSequenceToken() {
        HTDVListView list = openPlaylist(true);
        // Swipes to the end: the list comes to rest with the refresh row as its last card on show.
        for (int i = 0; i < 20 && !serverCalled("sequenceToken=p8"); i++) {
            swipeList(-100);
        }
        await("more stories loaded", () -> serverCalled("sequenceToken=p8")
                && manager().getNewsList().stream().anyMatch(n -> n.id.equals("s9")));
        // The adapter holds three rows beyond the stories; 12 stories give a count of 15.
        await("their cards", () -> list.getCount() == manager().getNewsMap().size() + 3);
        host.run(200);
        // The stored rows keep every column.
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""),
                new String[]{NewsTable.AFFILIATE_CODE, NewsTable.LANDING_PAGE_LINK}, NewsTable.ID + " = ?", new String[]{"s9"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("SW", c.getString(0));
        assertEquals("http://share.example/s/s9", c.getString(1));
        c.close();
        // Stories the player adds on its own show up in the list too.
        News extra = new News();
        extra.id = "x1";
        extra.headline = "Extra story";
        extra.displayCategory = "Local";
        // Long.MAX_VALUE / 2 gives a very large order, which the check below expects to place the
        // story last among the stories, at index map size − 1.
        extra.newsOrder = Long.MAX_VALUE / 2;
        manager().addNewsByArrayNews(new ArrayList<News>(Collections.singletonList(extra)));
        await("extra story in the list", () -> {
            // last is checked against the adapter count first, so getItem is never called past the
            // end; == requires the very object that was added.
            ArrayAdapter<?> adapter = (ArrayAdapter<?>) list.getAdapter();
            int last = manager().getNewsMap().size() - 1;
            return last < adapter.getCount() && adapter.getItem(last) == extra;
        });
    }
}
