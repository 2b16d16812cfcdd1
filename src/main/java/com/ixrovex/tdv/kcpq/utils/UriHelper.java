/*
 * Maps table names to content URIs for NewsPlayProvider, and builds either a whole-table URI or a
 * single-row URI from them. The map is filled once in the static initializer, before getUri can
 * run. Nine entries use the table-name constants from NewsPlayDBStore and four use literal names.
 * Callers such as UserHelper pass an empty id to address the whole table.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.net.Uri;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;

import java.util.HashMap;

public class UriHelper {

    /**
     * Public and mutable, so an entry added or removed anywhere changes what getUri returns for
     * that name.
     */
    public static final HashMap<String, String> URI_MAP = new HashMap<>();

    static {
        URI_MAP.put(NewsPlayDBStore.WeatherTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.WeatherTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.NewsTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.CategoryTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.CategoryTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.MyInterestTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.MyInterestTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.MyPublicationTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.MyPublicationTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.SettingNotificationTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.SettingNotificationTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.SettingLeaguesTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.UserTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.UserTable.TABLE_NAME);

        URI_MAP.put(NewsPlayDBStore.MyLocationsTable.TABLE_NAME, "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.MyLocationsTable.TABLE_NAME);

        // These keys are literal strings; getUri must be called with exactly these spellings to
        // find them.
        URI_MAP.put("RESOURCE_CACHE_TABLE", "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/RESOURCE_CACHE_TABLE");

        URI_MAP.put("SEQUENCE_TOKEN_TABLE", "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/SEQUENCE_TOKEN_TABLE");

        URI_MAP.put("NEWS_RELOAD_TIME_TABLE", "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/NEWS_RELOAD_TIME_TABLE");

        URI_MAP.put("UPDATE_NEWS_FOR_CACHE", "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/UPDATE_NEWS_FOR_CACHE");

    }

    /**
     * Returns null when tableName has no entry, so callers passing an unknown name get a null Uri
     * back from this method.
     */
    public static final Uri getUri(String tableName, String _id) {
        String uriStr = URI_MAP.get(tableName);
        Uri uri = null;
        if (!StringUtils.isEmpty(uriStr)) {
            // An id appends one path segment, for example a table base URI plus "/5" addresses row
            // 5; an empty id leaves the table URI unchanged.
            if (!StringUtils.isEmpty(_id)) {
                uri = Uri.parse(uriStr + "/" + _id);
            } else {
                uri = Uri.parse(uriStr);
            }
        }

        return uri;
    }
}
