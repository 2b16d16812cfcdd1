/*
 * Reads and writes the app's single user record through NewsPlayProvider content URIs, and creates
 * or updates that user on the server. Reads take the first row of the user table and attach home
 * and work locations from the locations table. createUser calls the server synchronously and
 * stores the parsed result. updateUserToServer queues the server update on one background thread,
 * then writes returned publications and interests to the database and may trigger a news poll. The
 * helpers share only the static executor; each database call opens and closes its own cursor.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixrovex.tdv.kcpq.activities.SettingMyInfoActivity;
import com.ixrovex.tdv.kcpq.activities.SettingNotification;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.httpclient.CreateUserRequest;
import com.ixrovex.tdv.kcpq.httpclient.UpdateUserInfoRequest;
import com.ixrovex.tdv.kcpq.json.LocationJsonObject;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.UserJsonParser;
import com.ixrovex.tdv.kcpq.model.MyInterest;
import com.ixrovex.tdv.kcpq.model.MyPublication;
import com.ixrovex.tdv.kcpq.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserHelper {

    private static final String TAG = "[TDV]UserHelper";

    /**
     * A single-thread executor, so queued user updates run one at a time in the order they were
     * submitted, off the caller's thread.
     */
    private static ExecutorService mExecutorService;
    private static final String CONTENT_NEWSPLAYPROVIDER = "content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider";
    static {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Check whether data base has saved user info.
     */
    public static boolean hasUserInDB(Context context) {
        // A null context returns false without querying.
        boolean hasUser = false;
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(
                    UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, ""), null, null, null, null);
            if (cursor != null) {
                // Any row at all counts as a user; the row's contents are not checked.
                if (cursor.moveToFirst()) {
                    hasUser = true;
                }

                // A failure while closing is ignored, so hasUserInDB still returns the value
                // already found.
                try {
                    cursor.close();
                } catch (Exception e) {
                }

            }
        }

        return hasUser;
    }

    /**
     * Get current user info from database.
     */
    public static User getCurrentUser(Context context) {
        User currentUser = null;
        // Any exception from the query or the User constructor is logged and leaves currentUser
        // null, so the locations step is skipped.
        try {
            //Get user info
            Cursor c = context.getContentResolver().query(
                    UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, ""),
                    null, null, null, null);
            // Only the first row of the user table is read, even if the table holds several.
            if (c != null && c.moveToFirst()) {
                currentUser = new User(c);
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "getCurrentUser() Error: " + e.getMessage());
        }
        if (currentUser == null) {
            Log.e(TAG, "current user is null");
        } else {
            //Get user Location info
            try {
                // Locations are matched by userId, not by the row _id used elsewhere.
                Cursor c = context.getContentResolver().query(
                        UriHelper.getUri(NewsPlayDBStore.MyLocationsTable.TABLE_NAME, ""),
                        null,
                        NewsPlayDBStore.MyLocationsTable.USER_ID + " = ? ",
                        new String[]{currentUser.userId},
                        null);
                if (c != null && c.moveToFirst()) {
                    do {
                        LocationJsonObject location = new LocationJsonObject();
                        location.city = c.getString(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_CITY));
                        location.lat = c.getDouble(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_LAT));
                        location.lon = c.getDouble(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_LONG));
                        location.street = c.getString(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_STREET));
                        location.state = c.getString(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_STATE));
                        location.country = c.getString(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_COUNTRY));
                        location.zipCode = c.getString(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_ZIPCODE));
                        String location_name = c.getString(c.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_NAME));
                        // Names are compared case-insensitively; rows named anything other than
                        // home or work are ignored, and a later row with the same name overwrites
                        // an earlier one.
                        if ("home".equalsIgnoreCase(location_name)) {
                            currentUser.homeLocation = location;
                        } else if ("work".equalsIgnoreCase(location_name)) {
                            currentUser.workLocation = location;
                        }

                    } while (c.moveToNext());
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                // A failure here is logged but the user read above is still returned, possibly
                // without its locations.
                Log.e(TAG, "getCurrentUser() Error: " + e.getMessage());
            }

        }
        return currentUser;
    }

    /**
     * Save user to Database.
     */
    public static void saveUserToDB(Context context, User user) {
        // Both null checks log and return before any provider call, so nothing is written.
        if (user == null) {
            Log.e(TAG, "save user to db error ,user is null!");
            return;
        }

        if (context == null) {
            Log.e(TAG, "save user to db error ,context is null!");
            return;
        }

        // The row URI comes from user._id; the provider's update receives all of the user's
        // content values for that row.
        context.getContentResolver().update(UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, user._id), user.getContentValues(), null, null);

    }

    /**
     * Get user with user id, which is from the previous server return user id.
     */
    public static User getUserByUserId(Context context, String userId) {
        // Returns null when context is null, no row matches, or the query returns no cursor.
        User currentUser = null;
        if (context != null) {
            final Cursor cursor = context.getContentResolver().query(
                    UriHelper.getUri(NewsPlayDBStore.UserTable.TABLE_NAME, ""), null,
                    NewsPlayDBStore.UserTable.USER_ID + " = ? ", new String[]{userId}, null);
            if (cursor != null) {
                // Only the first matching row becomes the returned User.
                if (cursor.moveToFirst()) {
                    currentUser = new User(cursor);
                }

                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }

            }
        }

        return currentUser;
    }


    /**
     * Create new user to server. Retries up to 3 times in case of network error.
     *
     * @return User.
     */
    public static User createUser(Context context) {

        // One call here plus up to three more in the loop, so the server is asked at most four
        // times; the loop stops at the first non-null reply.
        String resultCreateUserJason = CreateUserRequest.createUser(context);
        User currentUser = null;
        for (int i = 0; i < 3; i++) {
            if (resultCreateUserJason == null) {
                //try to create user again
                resultCreateUserJason = CreateUserRequest.createUser(context);
                continue;
            } else {
                break;
            }
        }

        // When every attempt returns null, nothing is saved and null is returned.
        if (resultCreateUserJason == null) {
            Log.d(TAG, "Failed to create user");
        } else {
            currentUser = UserJsonParser.parseUserJson(resultCreateUserJason);

            // More than one category preference sets the flag true; with exactly one, for example,
            // it is set false.
            if (currentUser.categoryPreferencesJsonObjectList.size() > 1) {
                SharedPreferenceHelper.setIsMysetionDisplayCategories(context, true);
            } else {
                SharedPreferenceHelper.setIsMysetionDisplayCategories(context, false);
            }

            // The parsed user is written to the database before being returned.
            saveUserToDB(context, currentUser);
        }

        return currentUser;
    }

    /**
     * Update user to server, then sync server return data to TDV Database.
     */
    public static void updateUserToServer(final Context context, User user) {

        // A null user is replaced by the one stored in the database; if that is also null, nothing
        // is sent.
        if (user == null) {
            user = getCurrentUser(context);
        }

        if (user == null) {
            Log.e(TAG, "update user to server error ,as currentUser is null");
            return;
        }

        final User currentUser = user;

        // The class must match exactly, so a subclass context does not take this branch. These
        // three fields are cleared on the same object the caller passed in, before the request is
        // built.
        if (context.getClass().equals(SettingMyInfoActivity.class)) {
            currentUser.topicPreferenceJsonObjectList = null;
            currentUser.subscriptionJsonObjectList = null;
            currentUser.notificationPreference = null;
        }

        //User Request should be sent in a seperate thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                // Everything inside runs later on the executor thread, after this method has
                // returned; exceptions are caught below so the next queued update still runs.
                try {
                    Log.d(TAG, "update user, userId = " + currentUser.userId);
                    User sever_return_user = null;
                    // An empty userId skips the request, leaving the server user null so nothing
                    // below runs.
                    if (!StringUtils.isEmpty(currentUser.userId)) {
                        String server_user_result_json = UpdateUserInfoRequest.updateUserInfo(context, currentUser);
                        Log.d(TAG, "update result string = " + server_user_result_json);
                        sever_return_user = UserJsonParser.parseUserJson(server_user_result_json);
                    }

                    // Only lists the server actually returned are saved; a null list leaves that
                    // part of the database untouched.
                    if (sever_return_user != null) {
                        // save server return user to DB
                        if (sever_return_user.subscriptionJsonObjectList != null) {
                            List<SubscriptionJsonObject> server_return_subscriptionJsons = sever_return_user.subscriptionJsonObjectList;
                            List<MyPublication> suggestedPublications = new ArrayList<>();
                            suggestedPublications = MyPublicationHelper.getMyPublicationFromPublicationListJson(server_return_subscriptionJsons);
                            // Copying into HashSet drops entries that MyPublication treats as
                            // equal.
                            Set<MyPublication> myPublicationLists = new HashSet<>(suggestedPublications);
                            MyPublicationHelper.savePublicationFromServer(context, myPublicationLists);
                        }
                        if (sever_return_user.topicPreferenceJsonObjectList != null) {
                            ArrayList<MyInterest> List_interest_addToMyinterest = new ArrayList<MyInterest>();
                            for (TopicPreferenceJsonObject tp : sever_return_user.topicPreferenceJsonObjectList) {
                                MyInterest myInterest = tp.castToMyInterest();
                                // Each interest gets the server's userId, is marked selected, and
                                // takes its priority from the topic before being saved.
                                myInterest.userId = sever_return_user.userId;
                                myInterest.isSelect = true;
                                myInterest.categoryName = tp.categoryName;
                                myInterest.interestPriority = tp.turnToPriority();
                                List_interest_addToMyinterest.add(myInterest);
                            }

                            // Converted to a set, so interests that MyInterest treats as equal are
                            // saved once.
                            Set<MyInterest> myInterestList = new HashSet<MyInterest>(
                                    List_interest_addToMyinterest);
                            Log.i(TAG, "Devon updateUserToServer reply topic = " + List_interest_addToMyinterest.toString());
                            MyInterestHelper.saveMyInterestFromServer(context, myInterestList);
                        }

                        // Request new articles unless the change came from the notification settings
                        if (!context.getClass().equals(SettingNotification.class)) {
                            // This branch runs for every context except SettingNotification, with
                            // the same exact-class test as above, and fires a manual poll event.
                            Log.d(TAG, "Devon: sent news request to server");
                            NewsPollPolicy.getInstance(context).handleEvent(context, NewsPollPolicy.EVENT_MANUAL);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "updateUserToServer() Error", e);
                }
            }
        });
        // Logged as soon as the task is queued, not after the server replies.
        Log.i(TAG, "save changes and wait for news update");
    }
}
