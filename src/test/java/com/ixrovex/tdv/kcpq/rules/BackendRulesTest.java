/*
 * Runs one quick update against the test server for a user stored directly in the database. It
 * then checks the quick update manager's file and id lists, which must match in length and end
 * with the breaking item.
 */
package com.ixrovex.tdv.kcpq.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.UserTable;
import com.ixrovex.tdv.kcpq.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;

/** Requests against the replacement server: the quick-update lists. */
public class BackendRulesTest extends AppTestBase {

    @Test
    public void everyQuickUpdateFileHasTheIdOfItsItem() {
        // The user row is stored through the provider, without launching the app.
        ContentValues user = new ContentValues();
        user.put(UserTable.USER_ID, "user-9");
        host.app().getContentResolver().insert(UriHelper.getUri(UserTable.TABLE_NAME, ""), user);
        new QuickUpdateTask(host.app(), false, 0).execute();
        QuickUpdateManager lists = manager().getQuickUpdateManager();
        await("quick update read", () -> lists.getGenericQuickUpdateFileListSize() >= 3);
        assertEquals(lists.getGenericQuickUpdateFileListSize(), lists.getGenericQuickUpdateIdListSize());
        // The breaking news item brings its headline and its summary.
        int last = lists.getGenericQuickUpdateFileListSize() - 1;
        // last is the final index: with three files it is 2, and the breaking item's summary file
        // and its id are both expected there.
        assertTrue(lists.getQuickUpdateListFile(last).endsWith("summaryFile2.mp3"));
        assertEquals("qu-b1", lists.getQuickUpdateListId(last));
        assertTrue(NewsPlayApplication.readyToPlayBreakingNews);
    }
}
