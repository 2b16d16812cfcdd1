/*
 * Reads a user's stored category rows through the content resolver and turns each into JSON with
 * CategoryPreference.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.database.Cursor;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.CategoryTable;
import com.ixrovex.tdv.kcpq.model.CategoryPreference;

import org.json.JSONArray;

public class CategoryHelper {

    /**
     * A null or empty guid gives an empty array. Otherwise there is one JSON entry per category row
     * stored for that user.
     */
    public static JSONArray getCategoryByUser(String userIdGuid) {
        // Uses the application context, so this needs no Activity.
        Context context = NewsPlayApplication.getInstance();
        JSONArray categoryList = new JSONArray();
        if (!StringUtils.isEmpty(userIdGuid)) {
            // The guid is a bound selection argument rather than text joined into the query.
            Cursor cursor = context.getContentResolver().query(
                    UriHelper.getUri(CategoryTable.TABLE_NAME, ""),
                    null,
                    CategoryTable.USER_ID + " = ?",
                    new String[] { userIdGuid },
                    null);
            // A null cursor gives the same empty array as an unknown user.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    categoryList.put(new CategoryPreference(cursor).toJson());
                }
                cursor.close();
            }
        }
        return categoryList;
    }
}
