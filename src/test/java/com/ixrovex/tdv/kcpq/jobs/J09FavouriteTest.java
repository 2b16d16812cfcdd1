/*
 * Checks the path of a like. Tapping the favourite icon sets the flag on the playing story, and a
 * content-resolver query must then find IS_FAVORITE = 1 in that story's row of the news table. The
 * tap must also add one entry to the application's pending user-action array. After back, the
 * queued Like must reach the server.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;

public class J09FavouriteTest extends AppTestBase {

    @Test
    public void likeIsStoredQueuedAndSentOnStop() {
        startPlaying();
        News news = manager().getCurrentNews();
        tap(page().findViewById(R.id.favorite_iv));
        assertTrue(news.isFavorite);
        // The row is looked up by the story id, and only the IS_FAVORITE column is read.
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""),
                new String[]{NewsTable.IS_FAVORITE}, NewsTable.ID + " = ?", new String[]{news.id}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        // Exactly one entry means the like was queued rather than sent, and nothing else was
        // queued since playback began.
        assertEquals(1, NewsPlayApplication.getInstance().getRecordUserActionArray().length());
        pressBack();
        await("queued like sent", () -> !actions("NEWSARTICLE", "Like").isEmpty());
    }
}
