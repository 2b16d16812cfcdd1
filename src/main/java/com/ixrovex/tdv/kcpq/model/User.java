/*
 * Model for the stored user record, converting between a database row and the fields inherited
 * from UserJsonObject and deriving a first name.
 */
package com.ixrovex.tdv.kcpq.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.UserTable;
import com.ixrovex.tdv.kcpq.json.UserJsonObject;
import com.ixrovex.tdv.kcpq.utils.StringUtils;

public class User extends UserJsonObject{

    public String _id;

    public User(){}

    /**
     * Columns are looked up by name, so any projection containing them works; the paid flag reads
     * as true only for values above 0.
     */
    public User(Cursor cursor){
        _id = cursor.getString(cursor.getColumnIndex(UserTable._ID));
        userName = cursor.getString(cursor.getColumnIndex(UserTable.USER_NAME));
        userId = cursor.getString(cursor.getColumnIndex(UserTable.USER_ID));
        externalId = cursor.getString(cursor.getColumnIndex(UserTable.EXTERNAL_ID));
        int is_paid = cursor.getInt(cursor.getColumnIndex(UserTable.PAID_SUBSCRIBER));
        if (is_paid > 0) {
            paidSubscriber = true;
        }else {
            paidSubscriber = false;
        }
    }

    /**
     * The _id is not written, and paidSubscriber is stored as 1 or 0.
     */
    public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();
        cv.put(UserTable.USER_ID, userId);
        cv.put(UserTable.USER_NAME, userName);
        cv.put(UserTable.EXTERNAL_ID, externalId);
        if (paidSubscriber) {
            cv.put(UserTable.PAID_SUBSCRIBER, 1);
        }else {
            cv.put(UserTable.PAID_SUBSCRIBER, 0);
        }
        return cv;
    }


    /**
     * @return first word of the user name
     */
    public String getFirstName(){
        // A name StringUtils.isEmpty accepts yields ""; otherwise the name is trimmed and split on
        // single spaces, so "  Ann Lee " gives "Ann" and a one-word name comes back unchanged.
        if(StringUtils.isEmpty(userName)) return "";

        String[] split = userName.trim().split(" ");

        if (split == null || split.length == 0) return userName;
        return split[0];

    }

}
