/*
 * Keeps a local publication table, reached through the content resolver, in step with the user's
 * chosen publications and with the server. The save paths stamp each publication with the current
 * user's id when there is a user, then hand it to insertOrUpdate. insertOrUpdate resolves the row
 * by publication code and name, inserts or updates it, and writes the row id back into the object.
 * savePublicationfromButton drops rows whose select flag is 0, turns the remaining selected rows
 * into subscription objects on the user, and sends the user to the server. The other methods read
 * rows back as model objects or JSON, mark suggested publications that match stored selected ones,
 * and fill a FlowLayout with one tagged TextView per publication.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.MyPublicationTable;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;
import com.ixrovex.tdv.kcpq.model.MyPublication;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.ui.FlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class MyPublicationHelper {
    private static final String TAG = "[TDV]" + MyPublicationHelper.class.getSimpleName();

    /**
     * Only entries whose isSelect is true are written; unselected entries in the set are left
     * alone here, and deletePublication is the method that removes those by id.
     */
    public static final void savePublication(Context mContext, Set<MyPublication> mySet) {
        User user = UserHelper.getCurrentUser(mContext);
        Log.i(TAG, "Robin saved new publication, savePublication count = " + mySet.size());
        for (MyPublication pub : mySet) {
            if (pub.isSelect) {
                if (user != null) pub.userId = user.userId;
                insertOrUpdate(mContext, pub);
            }
        }
    }

    /**
     * Works in place on pub._id. When the id is empty, it looks for a row with the same code and
     * name. If none is found, it inserts the row and queries again to read the new id, so the
     * caller's object carries an id afterwards. When an id is present, only that row is updated.
     */
    public static void insertOrUpdate(Context context, MyPublication pub) {
        if (StringUtils.isEmpty(pub._id)) {
            Cursor userCursor = context.getContentResolver().query(UriHelper.getUri(MyPublicationTable.TABLE_NAME, null), new String[]{
                            MyPublicationTable._ID},
                    MyPublicationTable.PUBLICATION_CODE + " = ? and " + MyPublicationTable.PUBLICATION_NAME + " = ?",
                    new String[]{pub.publisherCode, pub.publisherName
                    }, null);
            // If several rows share the code and name, the first one returned is taken. With no
            // match, _id stays empty and the insert branch below runs.
            if (userCursor != null && userCursor.moveToFirst()) {
                pub._id = userCursor.getString(userCursor
                        .getColumnIndex(MyPublicationTable._ID));
                userCursor.close();
            }
        }
        // Checked again because the lookup above may have filled in the id of an existing row.
        if (StringUtils.isEmpty(pub._id)) {
            context.getContentResolver().insert(UriHelper.getUri(MyPublicationTable.TABLE_NAME, ""),
                    pub.getContentValues());

            // The Uri returned by insert is not read, so the new id is found by repeating the
            // code-and-name lookup.
            Cursor userCursor = context.getContentResolver().query(UriHelper.getUri(MyPublicationTable.TABLE_NAME, null), new String[]{
                            MyPublicationTable._ID},
                    MyPublicationTable.PUBLICATION_CODE + " = ? and " + MyPublicationTable.PUBLICATION_NAME + " = ?",
                    new String[]{pub.publisherCode, pub.publisherName
                    }, null);
            if (userCursor != null && userCursor.moveToFirst()) {
                pub._id = userCursor.getString(userCursor
                        .getColumnIndex(MyPublicationTable._ID));
                userCursor.close();
            }
        } else {
            // The id-specific Uri selects the row, so no selection clause or arguments are passed.
            context.getContentResolver().update(UriHelper.getUri(MyPublicationTable.TABLE_NAME, pub._id),
                    pub.getContentValues(), null, null);
        }
    }

    /**
     * Removes every row whose IS_SELECT column equals 0 and returns the row count the resolver
     * reports as deleted.
     */
    public static final int deleteUnseletedPublications(Context mContext) {
        return mContext.getContentResolver().delete(UriHelper.getUri(MyPublicationTable.TABLE_NAME, null),
                MyPublicationTable.IS_SELECT + " = 0", null);
    }

    /**
     * Unlike savePublication, this writes the publication whatever its select flag is.
     */
    public static final void saveClickPublication(Context mContext, MyPublication addPublication) {
        User user = UserHelper.getCurrentUser(mContext);
        if (user != null) addPublication.userId = user.userId;
        insertOrUpdate(mContext, addPublication);
    }

    public static final void savePublicationfromButton(Context mContext, Set<MyPublication> set) {
        User user = UserHelper.getCurrentUser(mContext);
        // Without a user nothing can be sent, so the rows stay as they are.
        if (user == null) {
            Log.e(TAG, "savePublicationfromButton() no current user");
            return;
        }
        // Unselected rows are deleted first, so the later read of selected rows reflects the table
        // after the deletion.
        int deletedCount = deleteUnseletedPublications(mContext);
        Log.i(TAG, "Robin deleted count = " + deletedCount);
        List<MyPublication> publications = getMyPublications(mContext, MyPublicationTable.IS_SELECT + " > 0 ");
        List<SubscriptionJsonObject> publicationList = new ArrayList<>();
        Log.i(TAG, "Robin publications count = " + publications.size());
        for (int i = 0; i < publications.size(); i++) {
            SubscriptionJsonObject objSub = getSubscriptionByMyPublication(publications.get(i));
            publicationList.add(objSub);
        }
        // Both branches assign the list built from the selected rows. With no selected rows that
        // list is empty, so the server receives an empty subscription list.
        if (deletedCount > 0 && publications.size() == 0) {
            publicationList = new ArrayList<>();
            user.subscriptionJsonObjectList = publicationList;
        } else {
            user.subscriptionJsonObjectList = publicationList;
        }
        // Runs only after the subscription list has been set on the user, so the server gets the
        // current selection.
        UserHelper.updateUserToServer(mContext, user);
    }

    /**
     * Copies only name, code and the paid flag. Ids, user id and the select flag are not carried
     * into the subscription object.
     */
    private static SubscriptionJsonObject getSubscriptionByMyPublication(MyPublication myPublication) {
        SubscriptionJsonObject item = new SubscriptionJsonObject();
        item.publisherName = myPublication.publisherName;
        item.publisherCode = myPublication.publisherCode;
        item.paid = myPublication.paid;
        return item;
    }

    /**
     * The whole table is cleared before writing, so it ends up holding only the server's set, each
     * entry marked selected. On the emptied table, an entry without an id repeating an earlier
     * code and name pair is found by the lookup and updates that row instead of adding a second
     * one.
     */
    public static final void savePublicationFromServer(Context mContext, Set<MyPublication> mySet) {
        User user = UserHelper.getCurrentUser(mContext);
        mContext.getContentResolver().delete(
                UriHelper.getUri(MyPublicationTable.TABLE_NAME, null),
                null, null);
        for (MyPublication pub : mySet) {
            pub.isSelect = true;
            if (user != null) pub.userId = user.userId;
            insertOrUpdate(mContext, pub);
        }
    }

    /**
     * Deletes by row id only. Selected entries and unselected entries with an empty _id cause no
     * delete.
     */
    public static final void deletePublication(Context mContext, Set<MyPublication> mySet) {
        User user = UserHelper.getCurrentUser(mContext);
        for (MyPublication pub : mySet) {
            if (!pub.isSelect) {
                if (user != null) pub.userId = user.userId;
                if (!StringUtils.isEmpty(pub._id)) {
                    mContext.getContentResolver().delete(
                            UriHelper.getUri(
                                    MyPublicationTable.TABLE_NAME,
                                    pub._id), null, null);
                }
            }
        }
    }

    /**
     * Removes all rows of the publication table, whatever the user or selection.
     */
    public static void cleanPublication(Context ctx) {
        ctx.getContentResolver()
                .delete(UriHelper.getUri(MyPublicationTable.TABLE_NAME, null), null, null);
    }

    /**
     * Existing children are removed first, so calling this again redraws the list instead of
     * appending to it. A null layout makes the call do nothing.
     */
    public static final void LoadPublicationToFlowLayout(Context context, View.OnClickListener l, FlowLayout flowLayout, List<MyPublication> list) {
        if (flowLayout != null) {
            flowLayout.removeAllViews();
            for (MyPublication pub : list) {
                addToFlowLayout(context, l, flowLayout, pub);
            }
        }
    }

    private static void addToFlowLayout(Context context, View.OnClickListener l, FlowLayout flowLayout, MyPublication pub) {
        TextView tv = new TextView(context);
        tv.setText(pub.publisherName);
        tv.setTextSize(16);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(pub.getBackgroundResource());
        tv.setSingleLine(true);
        // The tag holds the publication, so the click listener can get it back from the clicked
        // view.
        tv.setTag(pub);
        if (l != null) tv.setOnClickListener(l);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(25, 20);
        flowLayout.addView(tv, lp);
    }

    /**
     * The where string is passed as the raw selection with no arguments, so callers supply the
     * whole clause, such as IS_SELECT > 0. The result is never null: a null or empty cursor gives
     * an empty list.
     */
    public static final List<MyPublication> getMyPublications(Context context, String where) {
        List<MyPublication> list = new ArrayList<MyPublication>();
        Cursor pubCursor = context.getContentResolver().query(UriHelper.getUri(MyPublicationTable.TABLE_NAME, ""), null,
                where, null, null);
        if (pubCursor != null && pubCursor.moveToFirst()) {
            do {
                MyPublication pub = new MyPublication(pubCursor);
                Log.i(TAG, "SUB MyPublication = " + pub.toString());
                list.add(pub);
            } while (pubCursor.moveToNext());
            try {
                pubCursor.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * Uses the application instance as its context. It returns null for an empty userId; otherwise
     * it returns an array, possibly empty, with one JSON object per row whose USER_ID equals
     * userId.
     */
    public static JSONArray getSubscriptionByUser(String userId) {
        Context context = NewsPlayApplication.getInstance();
        JSONArray list = null;
        if (!StringUtils.isEmpty(userId)) {
            list = new JSONArray();
            Cursor pubCursor = context.getContentResolver().query(UriHelper.getUri(MyPublicationTable.TABLE_NAME, ""),
                    null, MyPublicationTable.USER_ID + " = ?",
                    new String[]{userId}, null);
            if (pubCursor != null && pubCursor.moveToFirst()) {
                do {
                    MyPublication pub = new MyPublication();
                    pub.publisherName = pubCursor.getString(pubCursor.getColumnIndex(MyPublicationTable.PUBLICATION_NAME));
                    pub.publisherCode = pubCursor.getString(pubCursor.getColumnIndex(MyPublicationTable.PUBLICATION_CODE));
                    int paid = pubCursor.getInt(pubCursor.getColumnIndex(MyPublicationTable.PUBLICATION_PAID));
                    // The paid column is stored as an integer: any positive value, such as 1,
                    // becomes true; 0 or a negative value becomes false.
                    if (paid > 0)
                        pub.paid = true;
                    else
                        pub.paid = false;
                    list.put(pub.toJson());
                } while (pubCursor.moveToNext());
            }
        } else
            Log.e(TAG, "useid is null in method getSubscriptionByUser");
        return list;
    }

    /**
     * Builds a new publication for each suggestion, carrying only name and code. It is marked
     * selected when it equals one of the rows stored as selected. A null suggestion list gives an
     * empty list.
     */
    public static List<MyPublication> getMyPublicationFromPublicationListJson(List<SubscriptionJsonObject>
                                                                                      suggestedPublications) {
        NewsPlayApplication app = NewsPlayApplication.getInstance();
        List<MyPublication> subscriptionList = getMyPublications(app, MyPublicationTable.IS_SELECT + " > 0 ");
        List<MyPublication> mpList = new ArrayList<>();
        if (suggestedPublications != null) {
            for (SubscriptionJsonObject pjo : suggestedPublications) {
                MyPublication mp = new MyPublication();
                mp.publisherName = pjo.publisherName;
                mp.publisherCode = pjo.publisherCode;
                mp.isSelect = isExistInList(subscriptionList, mp);
                mpList.add(mp);
            }
        }
        return mpList;
    }

    /**
     * Returns false for a null list or a null item; otherwise it scans the list linearly and
     * matches with MyPublication.equals.
     */
    public static boolean isExistInList(List<MyPublication> myPubList, MyPublication myPub) {
        if (myPubList == null || myPub == null) {
            return false;
        }
        for (MyPublication p : myPubList) {
            if (myPub.equals(p)) {
                return true;
            }
        }
        return false;
    }

}
