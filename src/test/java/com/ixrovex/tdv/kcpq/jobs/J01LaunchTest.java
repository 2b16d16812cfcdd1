/*
 * Launch test: after the terms screen, the story screen must show the first story's headline, and
 * the server log must show the user, partner and quick-update calls.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;

public class J01LaunchTest extends AppTestBase {

    @Test
    public void launchShowsTermsThenLoadsDataAndOpensTheStoryScreen() {
        startApp();
        assertEquals("City council approves new riverside park", shownHeadline());
        assertTrue(serverCalled("POST 127.0.0.1 /pfn/v1/user"));
        assertTrue(serverCalled("GET 127.0.0.1 /pfn/v1/partners/kcpq"));
        // With no method prefix, this matches a call of any method to that path.
        assertTrue(serverCalled("/pfn/v3/news/quickUpdates/user-1"));
        // The category table is queried with no selection, so the count covers every stored row.
        Cursor categories = host.app().getContentResolver().query(
                UriHelper.getUri(NewsPlayDBStore.CategoryTable.TABLE_NAME, ""), null, null, null, null);
        assertEquals(5, categories.getCount());
        categories.close();
    }
}
