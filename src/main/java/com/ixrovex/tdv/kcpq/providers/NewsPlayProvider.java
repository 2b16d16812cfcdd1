/*
 * Every operation resolves its table through table() and, for an item URI, narrows its selection
 * through where() and args(), which must stay in step: where adds one placeholder at the end, and
 * args appends one value at the end. All operations use the database of NewsPlayDBHelper, and the
 * four write paths share notifyChange.
 */
package com.ixrovex.tdv.kcpq.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBHelper;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;

import java.util.List;

/**
 * Serves the app's database: content://AUTHORITY/<table> and content://AUTHORITY/<table>/<_id>.
 * UPDATE_NEWS_FOR_CACHE updates the news table without notifying its observers, so writing the audio
 * cache columns does not start another download pass.
 */
public class NewsPlayProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ixrovex.tdv.kcpq.providers.NewsPlayProvider";

    private NewsPlayDBHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new NewsPlayDBHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // This is the first path segment; a URI with no path throws here.
        String table = uri.getPathSegments().get(0);
        return TDVConstants.UPDATE_NEWS_FOR_CACHE.equals(table) ? NewsPlayDBStore.NewsTable.TABLE_NAME : table;
    }

    /** Adds "_id = ?" for an item URI, and its id to the arguments. */
    private static String where(Uri uri, String selection) {
        // Only the second segment is used as the id; any further segments are ignored.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id = ?";
        // For news/42 with selection "read = ?" and args {"1"}, this gives "(read = ?) AND _id =
        // ?" with {"1", "42"}. The parentheses keep an OR in the selection from bypassing the id
        // test.
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, n);
        }
        // Appended last to match the placeholder, which where() puts after the caller's selection.
        args[n] = segments.get(1);
        return args;
    }

    private void notifyChange(Uri uri) {
        // Observers are notified on the table URI, not the item URI, so an update to news/42 is
        // announced as news.
        if (!TDVConstants.UPDATE_NEWS_FOR_CACHE.equals(uri.getPathSegments().get(0))) {
            getContext().getContentResolver().notifyChange(
                    Uri.parse("content://" + AUTHORITY + "/" + table(uri)), null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = dbHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        // The cursor watches the URI it was queried with.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
        // A failed insert returns null and sends no notification.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = table(uri);
        int count = 0;
        // All rows go in one transaction. A row whose insert returns -1 is only left out of the
        // count, while an exception skips setTransactionSuccessful and rolls every row back; one
        // notification follows, even when count is 0.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insert(table, null, v) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                args(uri, selectionArgs));
        // A notification is sent even when no row changed.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(table(uri), where(uri, selection),
                args(uri, selectionArgs));
        // As with update, a notification is sent even when no row was deleted.
        notifyChange(uri);
        return count;
    }
}
