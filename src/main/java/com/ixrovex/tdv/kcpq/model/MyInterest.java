/*
 * Represents one topic interest for a user, moving it between a MyInterestTable row and
 * ContentValues and giving screen code a background drawable. The priority is stored as the enum
 * constant's name and read back with valueOf. The cursor constructor also sets prefScore from that
 * priority, so the inherited score matches the stored priority. isSelect is kept in the table as 1
 * or 0.
 */
package com.ixrovex.tdv.kcpq.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.json.TopicPreferenceJsonObject;

public class MyInterest extends TopicPreferenceJsonObject {

	public String _id;
	public String userId;
	public String interestType;	//String: User / Global / Local
	public MyInterestPriority interestPriority;
	public boolean isSelect = false;

	public static final String TRENDINGTYPE_LOCAL = "Local";
	public static final String TRENDINGTYPE_GLOBAL = "Global";
	public static final String TRENDINGTYPE_USER = "User";

	public MyInterest(){
		super();
	}

	public MyInterest(Cursor cursor){
		super();
		this._id = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyInterestTable._ID));
		this.userId = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyInterestTable.USER_ID));
		this.categoryName = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyInterestTable.INTEREST_CATEGORY));
		this.topicName = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyInterestTable.INTEREST_NAME));
		this.interestType = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyInterestTable.INTEREST_TYPE));
		// valueOf needs the stored text to match a constant name exactly, such as MEDIUM. Any
		// other text, null included, throws.
		this.interestPriority = MyInterestPriority.valueOf(cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyInterestTable.INTEREST_PRIORITY)));
		this.prefScore = priorityToScore();
		if (cursor.getInt(cursor.getColumnIndex(NewsPlayDBStore.MyInterestTable.IS_SELECT)) > 0)
			this.isSelect = true;
	}

	/**
	 * LOW gives 1 and MEDIUM gives 2. LARGE and any other value give 3.
	 */
	public double priorityToScore() {
		return (MyInterestPriority.LOW == interestPriority ? 1
				: (MyInterestPriority.MEDIUM == interestPriority ? 2 : 3));
	}
	

	/**
	 * interestPriority must be non-null here, because its name() is called without a check.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(NewsPlayDBStore.MyInterestTable.USER_ID, userId);
		cv.put(NewsPlayDBStore.MyInterestTable.INTEREST_CATEGORY, categoryName);
		cv.put(NewsPlayDBStore.MyInterestTable.INTEREST_NAME, topicName);
		cv.put(NewsPlayDBStore.MyInterestTable.INTEREST_TYPE, interestType);
		cv.put(NewsPlayDBStore.MyInterestTable.INTEREST_PRIORITY, interestPriority.name());
		if (this.isSelect)
			cv.put(NewsPlayDBStore.MyInterestTable.IS_SELECT, 1);
		else
			cv.put(NewsPlayDBStore.MyInterestTable.IS_SELECT, 0);
		return cv;
	}

	public boolean hasPriority() {
		return (!interestPriority.name().equalsIgnoreCase(MyInterestPriority.NONE.name()));
	}

	public int getBackgroundResource() {
		return (this.isSelect ? R.drawable.rounded_text_bg_dark : R.drawable.rounded_text_bg_none);
	}
}
