/*
 * Reads one user's stored notification settings and can wipe the settings table.
 * getNotificationPreferencesByUser builds a MyNotification from the user's first settings row,
 * turns the news-email flag off when no usable email address is stored, sets one schedule flag
 * from the frequency column, and returns the JSON form. cleanMyNotification deletes every settings
 * row.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.SettingNotificationTable;
import com.ixrovex.tdv.kcpq.model.MyNotification;

import org.json.JSONObject;

public class MyNotificationHelper {
    private static final String TAG = "[TDV]-MyNotificationHelper";

    /**
     * Returns null when the id is empty or no row matches; when several rows match, only the first
     * one is used.
     */
    public static JSONObject getNotificationPreferencesByUser(String userIdGuid) {
        Context context = NewsPlayApplication.getInstance();
        JSONObject notificationPrefsJson = null;


        if (!StringUtils.isEmpty(userIdGuid)) {
            
            Cursor cursor = context.getContentResolver().query(
                    UriHelper.getUri(SettingNotificationTable.TABLE_NAME, ""),
                    null,                   
                    SettingNotificationTable.USER_ID + " = ?",
                    new String[] { userIdGuid },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
            	MyNotification mynotification = new MyNotification(cursor);
            	
                int newsNotificationOn = cursor.getInt(cursor.getColumnIndex(SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL));
                int breakingNewsOn = cursor.getInt(cursor.getColumnIndex(SettingNotificationTable.GET_BREAKING_EMAIL));
                String emailAddress = cursor.getString(cursor.getColumnIndex(SettingNotificationTable.EMAIL_ADDRESS));
                int frequency = cursor.getInt(cursor.getColumnIndex(SettingNotificationTable.FREQUENCY));
                
                // The news notification should not be on if emailAddress is null or empty
                mynotification.getNewsInYourEmail = newsNotificationOn;
                mynotification.getBreakingEmail = breakingNewsOn;
                // A stored address that is empty or only spaces forces the news flag to the N
                // constant before the address is copied over. The blank test trims the address the
                // MyNotification constructor read. A null address forces the same flag and leaves
                // the object's address as the constructor set it.
                if(emailAddress != null){
                    if(TextUtils.isEmpty(emailAddress)||mynotification.emailAddress.toString().trim().equals("")){
                        mynotification.getNewsInYourEmail = SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL_N;
                    }
                    mynotification.emailAddress = emailAddress;
                    
                }else{
                    mynotification.getNewsInYourEmail = SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL_N;
                }
            		           
                mynotification.frequency = frequency;
                
                // Frequency 0 sets daily, 1 weekday and 2 weekend; for example, frequency 1 sets
                // weekdayEmail true. Any other value leaves all three flags as the constructor set
                // them.
                if(mynotification.frequency==0) mynotification.dailyEmail = true;
                else if(mynotification.frequency==1) mynotification.weekdayEmail = true;
                else if(mynotification.frequency==2) mynotification.weekendEmail = true;
                
                notificationPrefsJson = mynotification.toJSONObject();
                
            }
        }
        

        // String.valueOf logs "null" when no preferences were found.
        Log.i(TAG, "Robin:notificationPreferences = " + String.valueOf(notificationPrefsJson));
        return notificationPrefsJson;
    }
    
    /**
     * Removes every notification settings row, for all users.
     */
    public static void cleanMyNotification(Context context) {
        context.getContentResolver().delete(
                UriHelper.getUri(SettingNotificationTable.TABLE_NAME, null), null,
                null);
    }

}
