/*
 * Holds a user's email notification settings read from SettingNotificationTable and turns them
 * into a separate JSON object. An integer frequency is the single source for three boolean flags:
 * 0 gives daily, 1 weekday and 2 weekend, and any other value leaves all three false. The cursor
 * constructor and toJSONObject both derive the flags this way, so only frequency needs setting
 * before serialising.
 */
package com.ixrovex.tdv.kcpq.model;

import android.database.Cursor;
import android.util.Log;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotification extends JSONObject {

	private static String TAG = "[TDV]-MyNotification";

	public String _id;
	public String userId;
	public int getNewsInYourEmail;
	public String emailAddress;
	public boolean dailyEmail;
	public boolean weekdayEmail;
	public boolean weekendEmail;
	public int frequency;
	public int getBreakingEmail;


	public MyNotification(Cursor cursor) {
		super();
		this._id = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable._ID));
		this.userId = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.USER_ID));
		this.getNewsInYourEmail = cursor.getInt(cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.GET_NEWS_IN_YOUR_EMAIL));	//json not defined
		this.emailAddress = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.EMAIL_ADDRESS));
		// Example: frequency 1 sets only weekdayEmail. A value outside 0 to 2 leaves all three
		// false.
		dailyEmail = false;
		weekdayEmail = false;
		weekendEmail = false;
		this.frequency = cursor.getInt(cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.FREQUENCY));
		if (this.frequency == 0)
			dailyEmail = true;
		else if (this.frequency == 1)
			weekdayEmail = true;
		else if (this.frequency == 2)
			weekendEmail = true;
		this.getBreakingEmail = cursor.getInt(cursor.getColumnIndex(NewsPlayDBStore.SettingNotificationTable.GET_BREAKING_EMAIL)); //json does not have this tag
	}

	public MyNotification() {
		super();
	}

	public JSONObject toJSONObject() {
		
		// Derives the flags again so that objects built with the no-arg constructor get them too.
		// They follow the frequency alone, so a changed frequency leaves no stale flag set.
		dailyEmail = false;
		weekdayEmail = false;
		weekendEmail = false;
		if (this.frequency == 0)
			dailyEmail = true;
		else if (this.frequency == 1)
			weekdayEmail = true;
		else if (this.frequency == 2)
			weekendEmail = true;
		
		// A new object is built on each call, so the keys put here are kept apart from this
		// instance's own JSON mappings.
		JSONObject notificationJson = new JSONObject();
		try {
			notificationJson.put("emailAddress", emailAddress);
			notificationJson.put("dailyEmail", dailyEmail);
			notificationJson.put("weekdayEmail", weekdayEmail);
			notificationJson.put("weekendEmail", weekendEmail);
			notificationJson.put("timeOfDay", null);
			notificationJson.put("dayOfWeek", null);
		} catch (JSONException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		return notificationJson;
	}
}
