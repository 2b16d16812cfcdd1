/*
 * Stores, reads and arranges a user's topic interests in the interest table through the content
 * resolver, and turns them into the shapes the screens and the server need. Writes go either
 * straight to insert or update by row id, or through insertOrUpdate, which first looks a row up by
 * category and topic; each written item gets the current user's id when a user exists. Reads build
 * one MyInterest per cursor row and either return them as a list, group them into MyInterestSet
 * lists for display, or turn them into JSON. saveMyInterestfromButton chains a delete of
 * unselected rows, a read of selected rows and a push of the user to the server, in that order.
 * Interests can also be drawn as TextViews in a FlowLayout, grouped by priority.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.MyInterestTable;
import com.ixrovex.tdv.kcpq.httpclient.GetSuggestedTopicsRequest;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceJsonObject;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceListJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.TopicsJsonParser;
import com.ixrovex.tdv.kcpq.model.MyInterest;
import com.ixrovex.tdv.kcpq.model.MyInterestPriority;
import com.ixrovex.tdv.kcpq.model.MyInterestSet;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.ui.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class MyInterestHelper {
    private static final String TAG = "[TDV]-MyInteresetHelper";

    /**
     * Marks every item selected and writes it. An item with an empty _id is always inserted as a
     * new row, with no lookup by category and topic as insertOrUpdate does. Any other item updates
     * the row its id addresses.
     */
    public static final void saveInterest(Context context, Set<MyInterest> sets) {
        User user = UserHelper.getCurrentUser(context);
        for (MyInterest item : sets) {
            item.isSelect = true;
            if (user != null) {
                item.userId = user.userId;
            }
            if (StringUtils.isEmpty(item._id)) {
                context.getContentResolver().insert(UriHelper.getUri(MyInterestTable.TABLE_NAME, ""),
                        item.getContentValues());
            } else {
                context.getContentResolver().update(
                        UriHelper.getUri(MyInterestTable.TABLE_NAME, item._id),
                        item.getContentValues(), null, null);
            }

        }
    }

    /**
     * Only the user id is stamped here; the item's selection flag is written as the caller left
     * it, and insertOrUpdate chooses between insert and update.
     */
    public static final void saveClickInterest(Context context, MyInterest item) {
        User user = UserHelper.getCurrentUser(context);
        if (user != null) {
            item.userId = user.userId;
        }
        MyInterestHelper.insertOrUpdate(context, item);
    }

    /**
     * The unselected rows must be deleted before the selected ones are read, so that the table
     * holds only what is sent. Each selected row is copied into a TopicPreferenceJsonObject, and
     * the resulting list replaces the user's topic list before the user is sent.
     */
    public static final void saveMyInterestfromButton(Context context, Set<MyInterest> sets) {

        User user = UserHelper.getCurrentUser(context);
        // Without a user nothing can be sent, so the rows stay as they are.
        if (user == null) {
            Log.e(TAG, "saveMyInterestfromButton() no current user");
            return;
        }
        
        int del_count = deleteUnseletedMyInterests(context);

        Log.i(TAG, "Robin deleted interest count = " + del_count);

        List<MyInterest> myInterests = MyInterestHelper.getMyInterest(context,
                MyInterestTable.IS_SELECT + " > 0 ");

        List<TopicPreferenceJsonObject> topicsJsonList = new ArrayList<TopicPreferenceJsonObject>();

        int myInterestsSize = myInterests.size();

        Log.i(TAG, "Robin Interest count = " + myInterestsSize);

        for (int i = 0; i < myInterestsSize; i++) {
            TopicPreferenceJsonObject topicJsonObject = getTopicByMyInterest(myInterests.get(i));
            topicsJsonList.add(topicJsonObject);
        }

        // Covers the case where every stored interest was deselected: rows were removed and none
        // remain, so the user goes out with an empty topic list.
        if(del_count > 0 && myInterestsSize==0)
        	topicsJsonList = new ArrayList<TopicPreferenceJsonObject>();

        user.topicPreferenceJsonObjectList = topicsJsonList;

        UserHelper.updateUserToServer(context, user);

    }

    /**
     * Only the category, topic name and score are copied; priority, selection and user id are not
     * part of the server object.
     */
    public static TopicPreferenceJsonObject getTopicByMyInterest(MyInterest myInterest) {
        TopicPreferenceJsonObject topicJsonObject = new TopicPreferenceJsonObject();
        topicJsonObject.categoryName = myInterest.categoryName;
        topicJsonObject.topicName = myInterest.topicName;
        topicJsonObject.prefScore = myInterest.prefScore;

        return topicJsonObject;
    }

    /**
     * The number of removed rows comes from the content resolver; the caller uses it to tell "all
     * deselected" apart from "nothing stored".
     */
    private static int deleteUnseletedMyInterests(Context context) {
        int delCount = context.getContentResolver().delete(UriHelper.getUri(MyInterestTable.TABLE_NAME, null),
                MyInterestTable.IS_SELECT + " = 0", null);
        return delCount;
    }

    /**
     * Replaces the whole table with the server's set. Every row is deleted first, with no user
     * filter, and each item is then marked selected and written through insertOrUpdate. Because
     * the table starts empty, a lookup can only find rows added earlier in this loop, so two items
     * with the same category and topic end up in one row.
     */
    public static final void saveMyInterestFromServer(Context context, Set<MyInterest> sets) {
        User user = UserHelper.getCurrentUser(context);
        context.getContentResolver().delete(UriHelper.getUri(MyInterestTable.TABLE_NAME, null), null,
                null);
        for (MyInterest item : sets) {
            item.isSelect = true;
            if (user != null) {
                item.userId = user.userId;
            }
            insertOrUpdate(context, item);

        }
    }

    /**
     * The row id is resolved before writing. With no _id, a row with the same category and topic
     * is looked up and its id adopted. If there is still no id, the item is inserted and the same
     * query is run again to put the generated id into item._id; otherwise the row with that id is
     * updated. Example: an item ("Sports", "Tennis") with an empty _id, where a row with id "7"
     * already exists, takes _id "7", and row 7 is updated.
     */
    public static void insertOrUpdate(Context context, MyInterest item) {
        Cursor cursor = null;
        if (StringUtils.isEmpty(item._id)) {
            cursor = context.getContentResolver().query(
                    UriHelper.getUri(MyInterestTable.TABLE_NAME, null),
                    new String[] { MyInterestTable._ID },
                    MyInterestTable.INTEREST_CATEGORY + " = ? and "
                            + MyInterestTable.INTEREST_NAME + " = ?",
                    new String[] { item.categoryName, item.topicName }, null);
            if (cursor != null && cursor.moveToFirst()) {
                item._id = cursor.getString(cursor.getColumnIndex(MyInterestTable._ID));
                cursor.close();
            }
        }
        if (StringUtils.isEmpty(item._id)) {
            context.getContentResolver().insert(UriHelper.getUri(MyInterestTable.TABLE_NAME, ""),
                    item.getContentValues());

            // Read back the generated id of the inserted row
            cursor = context.getContentResolver().query(
                    UriHelper.getUri(MyInterestTable.TABLE_NAME, null),
                    new String[] { MyInterestTable._ID },
                    MyInterestTable.INTEREST_CATEGORY + " = ? and "
                            + MyInterestTable.INTEREST_NAME + " = ?",
                    new String[] { item.categoryName, item.topicName }, null);
            if (cursor != null && cursor.moveToFirst()) {
                item._id = cursor.getString(cursor.getColumnIndex(MyInterestTable._ID));
                cursor.close();
            }

        } else {
            context.getContentResolver().update(
                    UriHelper.getUri(MyInterestTable.TABLE_NAME, item._id), item.getContentValues(),
                    null, null);
        }

    }

    /**
     * Deletes every row of the interest table, whatever its user.
     */
    public static void cleanMyInterest(Context context) {
        context.getContentResolver().delete(UriHelper.getUri(MyInterestTable.TABLE_NAME, null),
                null, null);

    }

    /**
     * Makes four passes over the set so the views appear grouped by priority. Inside each group
     * they keep the set's iteration order. An item whose priority is none of the four values, such
     * as null, gets no view.
     */
    public static final void LoadInterestToFlowLayout(Context context, OnClickListener listener,
            FlowLayout fl, Set<MyInterest> sets) {

        // Add interests ordered by priority: LARGE, MEDIUM, LOW, NONE
        for (MyInterest myInterestItem : sets) {
            if (myInterestItem.interestPriority == MyInterestPriority.LARGE) {
                addToFlowLayout(context, listener, fl, myInterestItem);
            }
        }
        for (MyInterest myInterestItem : sets) {
            if (myInterestItem.interestPriority == MyInterestPriority.MEDIUM) {
                addToFlowLayout(context, listener, fl, myInterestItem);
            }
        }
        for (MyInterest myInterestItem : sets) {
            if (myInterestItem.interestPriority == MyInterestPriority.LOW) {
                addToFlowLayout(context, listener, fl, myInterestItem);
            }
        }
        for (MyInterest myInterestItem : sets) {
            if (myInterestItem.interestPriority == MyInterestPriority.NONE) {
                addToFlowLayout(context, listener, fl, myInterestItem);
            }
        }
    }

    /**
     * Builds one single-line TextView with white 16-size text, showing the topic name on the
     * interest's own background. The interest is stored as the view's tag so that the shared click
     * listener can tell which interest was tapped.
     */
    private static void addToFlowLayout(Context context, OnClickListener listener, FlowLayout fl,
            MyInterest myInterestItem) {
        TextView text = new TextView(context);
        text.setText(myInterestItem.topicName);
        text.setTextSize(16);
        text.setTextColor(0xffffffff);
        text.setBackgroundResource(myInterestItem.getBackgroundResource());
        text.setSingleLine(true);
        text.setTag(myInterestItem);
        if (listener != null)
            text.setOnClickListener(listener);
        fl.addView(text,
                new FlowLayout.LayoutParams(25, 20));
    }

    /**
     * The where clause is passed as raw SQL with no arguments, and all columns are read. One
     * MyInterest is built per row, in cursor order. The result is an empty list, never null, when
     * the cursor is null or has no rows.
     */
    public static final List<MyInterest> getMyInterest(Context context, String where) {
        List<MyInterest> rst = new ArrayList<MyInterest>();
        Cursor cursor = context.getContentResolver().query(
                UriHelper.getUri(MyInterestTable.TABLE_NAME, ""),
                null,
                where,
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            MyInterest item = null;
            do {
                item = new MyInterest(cursor);
                rst.add(item);
            } while (cursor.moveToNext());
            // A failure while closing is ignored, so the rows already read are still returned.
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        return rst;
    }

    /**
     * Builds display groups from the server's suggestions. Each suggestion takes its priority and
     * selection from an equal selected row in the database (compared with MyInterest.equals), or
     * NONE and unselected when there is no match. Suggestions are grouped by category name.
     * "sports" and "locations", in any letter case, get their own sets, and every other category,
     * null included, goes to NEWS TOPICS. Only non-empty sets are returned, always in the order
     * news, sports, locations. Example: categories "World", "Sports" and "Politics" give [NEWS
     * TOPICS (World and Politics), SPORTS].
     */
    public static final List<MyInterestSet> getMyInterestSetFromTopics(
            TopicPreferenceListJsonObject suggestedTopics) {

        List<MyInterest> myInterestInDB = MyInterestHelper.getMyInterest(
                NewsPlayApplication.getInstance(), MyInterestTable.IS_SELECT + " > 0 ");

        Map<String, Set<MyInterest>> suggestedTopicsFromServer = new HashMap<String, Set<MyInterest>>();
        if (suggestedTopics.topicsList != null) {

            for (int i = 0; i < suggestedTopics.topicsList.size(); i++) {
                TopicPreferenceJsonObject tpObject = suggestedTopics.topicsList.get(i);

                MyInterest interest = new MyInterest();
                interest.topicName = tpObject.topicName;
                interest.categoryName = tpObject.categoryName;

                MyInterest findExistInList = findExistInList(myInterestInDB, interest);

                if (findExistInList != null) {
                    interest.interestPriority = findExistInList.interestPriority;
                    interest.isSelect = findExistInList.isSelect;
                } else {
                    interest.interestPriority = MyInterestPriority.NONE;
                    interest.isSelect = false;
                }

                Set<MyInterest> set = suggestedTopicsFromServer.get(tpObject.categoryName);
                if (set == null) {
                    set = new LinkedHashSet<MyInterest>();
                }
                // The LinkedHashSet keeps the order in which suggestions first appear and drops a
                // topic equal to one already in its category.
                set.add(interest);
                suggestedTopicsFromServer.put(interest.categoryName, set);
            }

        }

        ArrayList<MyInterestSet> myInterests = new ArrayList<MyInterestSet>();


        MyInterestSet newsTopics = new MyInterestSet();
        newsTopics.interest_category = "NEWS TOPICS";

        MyInterestSet sportsTopics = new MyInterestSet();
        sportsTopics.interest_category = "SPORTS";

        MyInterestSet locationsTopics = new MyInterestSet();
        locationsTopics.interest_category = "LOCATIONS";


        // The map is a HashMap, so when several categories fall into NEWS TOPICS their order
        // follows hash iteration, not the server's order.
        for (Map.Entry<String, Set<MyInterest>> mapEntry : suggestedTopicsFromServer.entrySet()) {
            if (mapEntry.getKey() != null && mapEntry.getKey().equalsIgnoreCase("sports")) {
                sportsTopics.interestList.addAll(mapEntry.getValue());
            } else if (mapEntry.getKey() != null && mapEntry.getKey().equalsIgnoreCase("locations")) {
                locationsTopics.interestList.addAll(mapEntry.getValue());
            } else {
                newsTopics.interestList.addAll(mapEntry.getValue());
            }
        }

        if (!newsTopics.interestList.isEmpty()) {
            myInterests.add(newsTopics);
        }

        if (!sportsTopics.interestList.isEmpty()) {
            myInterests.add(sportsTopics);
        }

        if (!locationsTopics.interestList.isEmpty()) {
            myInterests.add(locationsTopics);
        }

        return myInterests;
    }

    /**
     * Returns the first list element equal to myIn by MyInterest.equals. It returns null when
     * either argument is null or nothing matches.
     */
    public static MyInterest findExistInList(List<MyInterest> myInSetList, MyInterest myIn) {
        if (myInSetList == null || myIn == null) {
            return null;
        }
        for (MyInterest myInterest : myInSetList) {
            if (myIn.equals(myInterest)) {
                return myInterest;
            }
        }

        return null;
    }

    /**
     * Rows matching the where clause are grouped by category and then flattened into one set with
     * an empty category name. The result is a one-element list, or an empty list when no rows
     * match. Within a category, rows keep cursor order and equal items collapse; the order of
     * categories follows HashMap iteration.
     */
    public static final List<MyInterestSet> getMyInterestSet(Context context, String where) {
        Map<String, Set<MyInterest>> account_map = new HashMap<String, Set<MyInterest>>();
        Cursor cursor = context.getContentResolver().query(
                UriHelper.getUri(MyInterestTable.TABLE_NAME, ""),
                null,
                where,
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            MyInterest item = null;
            do {
                item = new MyInterest(cursor);
                Set<MyInterest> set = account_map.get(item.categoryName);
                if (set == null) {
                    set = new LinkedHashSet<MyInterest>();
                }
                set.add(item);
                account_map.put(item.categoryName, set);
            } while (cursor.moveToNext());
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }

        ArrayList<MyInterestSet> myInterests = new ArrayList<MyInterestSet>();

        MyInterestSet newsTopics = new MyInterestSet();
        newsTopics.interest_category = "";

        for (Map.Entry<String, Set<MyInterest>> mapEntry : account_map.entrySet()) {
            newsTopics.interestList.addAll(mapEntry.getValue());
        }

        if (!newsTopics.interestList.isEmpty()) {
            myInterests.add(newsTopics);
        }
        return myInterests;
    }

    /**
     * Reads rows whose interest type does not contain "User", groups them by type, and merges them
     * into one TRENDING TODAY set. Unlike getMyInterestSet, it always returns exactly one set,
     * even when that set is empty.
     */
    public static final List<MyInterestSet> getMyInterestOnTapOrSearch(Context context) {
        Map<String, Set<MyInterest>> account_map = new HashMap<String, Set<MyInterest>>();
        Cursor cursor = context.getContentResolver().query(
                UriHelper.getUri(MyInterestTable.TABLE_NAME, ""),
                null,
                MyInterestTable.INTEREST_TYPE + " not like '%User%' ",
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            MyInterest item = null;
            do {
                item = new MyInterest(cursor);
                Set<MyInterest> set = account_map.get(item.interestType);
                if (set == null) {
                    set = new LinkedHashSet<MyInterest>();
                }
                set.add(item);
                account_map.put(item.interestType, set);
            } while (cursor.moveToNext());
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        ArrayList<MyInterestSet> myInterests = new ArrayList<MyInterestSet>();

        MyInterestSet tapOrSearchItem = new MyInterestSet();
        tapOrSearchItem.interest_category = "TRENDING TODAY";

        for (Map.Entry<String, Set<MyInterest>> mapEntry : account_map.entrySet()) {
            tapOrSearchItem.interestList.addAll(mapEntry.getValue());
        }

        myInterests.add(tapOrSearchItem);

        return myInterests;
    }

    /**
     * The raw response for the query and topic count is handed to the parser, and whatever the
     * parser returns is passed back unchanged.
     */
    public static TopicPreferenceListJsonObject getSuggestedTopics(String query, int numOfTopics) {
        String Topics = GetSuggestedTopicsRequest.getSuggestedTopicsFromServer(query, numOfTopics);

        TopicPreferenceListJsonObject suggestedTopics = TopicsJsonParser
                .parseSuggestedTopics(Topics);
        return suggestedTopics;

    }
    
    
    /**
     * Returns the toJson form of every row with this user id, in cursor order. The array is empty
     * when the id is empty or no row matches. The application instance supplies the context, so
     * callers need none.
     */
    public static JSONArray getTopicsByUser(String userIdGuid) {
        Context context = NewsPlayApplication.getInstance();
        JSONArray topicInterestList = new JSONArray();
        
        
        if (!StringUtils.isEmpty(userIdGuid)) {
            
            Cursor cursor = context.getContentResolver().query(
                    UriHelper.getUri(MyInterestTable.TABLE_NAME, ""),
                    null,                   
                    MyInterestTable.USER_ID + " = ?",
                    new String[] { userIdGuid },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MyInterest mi = new MyInterest(cursor);
                    topicInterestList.put(mi.toJson());
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return topicInterestList;
    }

}
