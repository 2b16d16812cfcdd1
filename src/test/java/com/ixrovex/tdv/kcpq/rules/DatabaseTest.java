/*
 * Works on the app's content provider and database helper directly, without launching the app. The
 * first test inserts two category rows, changes and deletes the first through item URIs, and
 * checks the change counts, the row count and notifications on the category URI. It also checks
 * that the cache update URI notifies no one. The second test adds an unknown table and a category
 * row, upgrades from 4 to 5, and checks which tables and rows remain.
 */
package com.ixrovex.tdv.kcpq.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBHelper;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.CategoryTable;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.db.TDVDbUtils;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider over the database, and the schema upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The resolver of the application Robolectric sets up for the test; its shadow records the
     * notified URIs checked below.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void itemUrisUpdateAndDeleteOneRowAndTheCacheUpdateNotifiesNoOne() {
        Uri table = UriHelper.getUri(CategoryTable.TABLE_NAME, "");
        ContentValues v = new ContentValues();
        v.put(CategoryTable.CATEGORY_NAME, "Sports");
        // The URI insert returns names the new row, so it serves below as an item URI.
        Uri first = resolver.insert(table, v);
        v.put(CategoryTable.CATEGORY_NAME, "Weather");
        resolver.insert(table, v);
        ContentValues score = new ContentValues();
        score.put(CategoryTable.CATEGORY_SCORE, 3);
        assertEquals(1, resolver.update(first, score, null, null));
        // The item URI is rebuilt from the table name and the row id, and the extra selection on
        // score 3 matches only because the update above stored 3.
        assertEquals(1, resolver.delete(UriHelper.getUri(CategoryTable.TABLE_NAME, first.getLastPathSegment()),
                CategoryTable.CATEGORY_SCORE + " = ?", new String[]{"3"}));
        assertEquals(1, count(table));
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.toString().endsWith("/category")));

        // Earlier notifications are cleared so the check below sees only those from the cache
        // update.
        shadowOf(resolver).getNotifiedUris().clear();
        resolver.update(UriHelper.getUri("UPDATE_NEWS_FOR_CACHE", ""), score(NewsTable.SUMMARY_AUDIO_LINK_CACHE), null, null);
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
    }

    /**
     * Puts the string x in the given column, giving the cache update one value to write.
     */
    private static ContentValues score(String column) {
        ContentValues v = new ContentValues();
        v.put(column, "x");
        return v;
    }

    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void upgradeKeepsTheRowsOfKeptTablesAndDropsTheOthers() {
        NewsPlayDBHelper helper = new NewsPlayDBHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE old_things (_id INTEGER PRIMARY KEY, name TEXT)");
        ContentValues v = new ContentValues();
        v.put(CategoryTable.CATEGORY_NAME, "Sports");
        db.insert(CategoryTable.TABLE_NAME, null, v);
        // The upgrade is called by hand, from old version 4 to new version 5, on the database that
        // is already open.
        helper.onUpgrade(db, 4, 5);
        assertFalse(TDVDbUtils.listTables(db).contains("old_things"));
        Cursor c = db.query(CategoryTable.TABLE_NAME, null, null, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        Cursor reload = db.query("NEWS_RELOAD_TIME_TABLE", null, null, null, null, null, null);
        assertEquals(1, reload.getCount());
        reload.close();
    }
}
