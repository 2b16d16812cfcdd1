/*
 * Reads and writes a user's saved places in the MyLocations table through the ContentResolver,
 * with each row keyed by user id plus a location name of "home" or "work". The home and work
 * getters take the current user from the application instance, query the matching row and build a
 * Location from it. They return null when there is no user or no row, and the JSON variants wrap
 * them. saveLocationToDB updates or inserts a row from the User's own home or work fields.
 * getDestinationLocation returns a fixed location, and getSuggestedLocation hands a server
 * response straight to the parser.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.httpclient.GetSuggestedLocationRequest;
import com.ixrovex.tdv.kcpq.json.SuggestLocationsListJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.LocationsJsonParser;
import com.ixrovex.tdv.kcpq.model.Location;
import com.ixrovex.tdv.kcpq.model.User;

import org.json.JSONObject;

public class LocationHelper {
    private static final String TAG = "[TDV]LocationHelper";

    /**
     * Looks up the current user's row whose location name is "home"; if several rows match, only
     * the first is used. Returns null when UserHelper gives no user or no row matches.
     */
    public static Location getHomeLocation() {
        Context context = NewsPlayApplication.getInstance();
        final User user = UserHelper.getCurrentUser(context);
        Location location = null;
        if (user == null) {
            Log.e(TAG, "get home location error ,as user is null");
            return location;
        }

        Cursor cursor = context.getContentResolver()
                .query(UriHelper.getUri(
                                NewsPlayDBStore.MyLocationsTable.TABLE_NAME, ""),
                        null,
                        NewsPlayDBStore.MyLocationsTable.USER_ID + " = ? and "
                                + NewsPlayDBStore.MyLocationsTable.LOCATION_NAME
                                + " = ?",
                        new String[]{user.userId,
                                "home"},
                        null);
        // moveToFirst is false on an empty result, which leaves location null.
        if (cursor != null && cursor.moveToFirst()) {
            location = new Location(cursor);
        } else {
            Log.i(TAG, "home location is null");
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }
        return location;
    }

    /**
     * Null when getHomeLocation finds nothing; otherwise the Location's own JSON form.
     */
    public static JSONObject getHomeJsonObject() {
        Location homeLocation = getHomeLocation();

        return homeLocation == null ? null : homeLocation.toJsonObject();
    }

    public static JSONObject getWorkJsonObject() {
        Location workLocation = getWorkLocation();

        return workLocation == null ? null : workLocation.toJsonObject();
    }

    /**
     * Same query as getHomeLocation but with the name "work"; unlike it, an empty result is not
     * logged.
     */
    public static Location getWorkLocation() {
        Context context = NewsPlayApplication.getInstance();
        final User user = UserHelper.getCurrentUser(context);

        Location location = null;
        if (user == null) {
            Log.e(TAG, "get work location error ,as user is null");
            return location;
        }

        Cursor cursor = context.getContentResolver()
                .query(UriHelper.getUri(
                                NewsPlayDBStore.MyLocationsTable.TABLE_NAME, ""),
                        null,
                        NewsPlayDBStore.MyLocationsTable.USER_ID + " = ? and "
                                + NewsPlayDBStore.MyLocationsTable.LOCATION_NAME
                                + " = ?",
                        new String[]{user.userId,
                                "work"},
                        null);
        if (cursor != null && cursor.moveToFirst()) {
            location = new Location(cursor);
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }

        return location;
    }

    /**
     * Returns a new Location with fixed coordinates and place fields each time, taking nothing
     * from the user or database; other fields keep whatever Location() sets.
     */
    public static Location getDestinationLocation() {
        Location location = new Location();

        location.lat = 37.26;
        location.lon = -122.70;

        location.city = "Sunnyvale";
        location.state = "CA";
        location.country = "USA";

        return location;
    }

    /**
     * Blocks on the server request, which is given the location text and count, then passes the
     * raw response string to the parser.
     */
    public static SuggestLocationsListJsonObject getSuggestedLocation(
            String location, int count) {
        String locationStr = GetSuggestedLocationRequest
                .getSuggestedLocationFromServer(location, count);

        SuggestLocationsListJsonObject suggestedLocations = LocationsJsonParser
                .parseSuggestedLocations(locationStr);

        return suggestedLocations;
    }

    /**
     * Upserts the user's home or work entry. The query only checks whether a row for this user and
     * name exists, and then that row is updated or a new one is inserted. The stored values come
     * from the User object itself, not from the arguments.
     */
    public static void saveLocationToDB(Context context, final User user,
                                        String loction_name) {
        if (user == null) {
            Log.e(TAG, "save work location error ,user is null");
            return;
        }

        Cursor cursor = context.getContentResolver()
                .query(UriHelper.getUri(
                                NewsPlayDBStore.MyLocationsTable.TABLE_NAME, ""),
                        null,
                        NewsPlayDBStore.MyLocationsTable.USER_ID + " = ? and "
                                + NewsPlayDBStore.MyLocationsTable.LOCATION_NAME
                                + " = ? ",
                        new String[]{user.userId, loction_name}, null);

        Location location;
        // Only "work" selects workLocation; any other name saves homeLocation under that other
        // name.
        if ("work".equals(loction_name)) {
            location = user.workLocation.castToLocation();
        } else {
            location = user.homeLocation.castToLocation();
        }

        // Setting these before getContentValues makes the stored row carry the same user id and
        // name that the query, the update and the getters match on.
        location.userId = user.userId;
        location.locationName = loction_name;

        ContentValues contentValues = location.getContentValues();
        // A null cursor counts as no existing row, so the entry is inserted.
        if (cursor != null && cursor.getCount() > 0) {
            context.getContentResolver()
                    .update(UriHelper.getUri(
                                    NewsPlayDBStore.MyLocationsTable.TABLE_NAME,
                                    ""),
                            contentValues,
                            NewsPlayDBStore.MyLocationsTable.USER_ID
                                    + " = ? and "
                                    + NewsPlayDBStore.MyLocationsTable.LOCATION_NAME
                                    + " = ? ",
                            new String[]{user.userId, loction_name});
        } else {
            context.getContentResolver()
                    .insert(UriHelper.getUri(
                                    NewsPlayDBStore.MyLocationsTable.TABLE_NAME,
                                    ""),
                            contentValues);
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {

            }
        }

    }
}
