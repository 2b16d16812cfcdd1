/*
 * Stores three stories through the provider and has the play manager load them. Nothing is put
 * next while there is no current story, nor for the current story itself. A story put next to one
 * put first lands right after it and keeps that place when the list is built again. The last story
 * has no next.
 */
package com.ixrovex.tdv.kcpq.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The play manager's order: what is put next, and what comes next. */
@RunWith(RobolectricTestRunner.class)
public class PlayOrderTest {

    private NewsPlayManager manager;

    @Before
    public void storedStories() {
        for (int i = 1; i <= 3; i++) {
            ContentValues v = story("s" + i).getContentValues();
            // Orders 100, 200 and 300 give s1, s2, s3 as the play order, as the expected id
            // strings show.
            v.put(NewsTable.NEWS_ORDER, i * 100L);
            RuntimeEnvironment.getApplication().getContentResolver().insert(UriHelper.getUri(NewsTable.TABLE_NAME, ""), v);
        }
        manager = NewsPlayApplication.getInstance().getNewsPlayManager();
        // After initMap the manager's list is s1 s2 s3, the order each test starts from.
        manager.initMap();
    }

    private static News story(String id) {
        News news = new News();
        news.id = id;
        news.headline = "Story " + id;
        news.displayCategory = "Local";
        return news;
    }

    /**
     * Joins the ids of the manager's list with spaces, so one assertion compares the whole order.
     */
    private String ids() {
        StringBuilder sb = new StringBuilder();
        for (News n : manager.getNewsList()) {
            sb.append(n.id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void nothingIsInsertedNextWithoutACurrentStoryOrForTheCurrentOne() {
        assertFalse(manager.insertToNext(story("x")));
        manager.setCurrentNews(manager.getNewsList().get(0), false);
        assertFalse(manager.insertToNext(story("s1")));
        assertEquals("s1 s2 s3", ids());
    }

    @Test
    public void aStoryPutNextToOnePutFirstKeepsBothInTheirPlaces() {
        manager.insertToFirst(story("p"));
        manager.setCurrentNews(manager.getNewsList().get(0), false);
        assertTrue(manager.insertToNext(story("q")));
        assertEquals("p q s1 s2 s3", ids());
        // Building the list again with initMap must keep p and q where they were.
        manager.initMap();
        assertEquals("p q s1 s2 s3", ids());
    }

    @Test
    public void theLastStoryHasNoNext() {
        assertNull(manager.getNextNews(manager.getNewsList().get(2)));
        assertEquals("s2", manager.getNextNews(manager.getNewsList().get(0)).id);
    }
}
