/*
 * Maps a user's publication subscription between a MyPublicationTable row and ContentValues. Its
 * isSelect flag is stored as 1 or 0 and shown as a dark or plain background. The cursor
 * constructor reads _id, but getContentValues leaves it out.
 */
package com.ixrovex.tdv.kcpq.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.json.SubscriptionJsonObject;

public class MyPublication extends SubscriptionJsonObject {

	public String _id;
	public boolean isSelect = false;
	
	public String userId;
	
	public MyPublication() {
		super();
	}

	public MyPublication(Cursor cursor) {
		super();
		this._id = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyPublicationTable._ID));
		this.userId = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyPublicationTable.USER_ID));
		this.publisherName = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyPublicationTable.PUBLICATION_NAME));
		this.publisherCode = cursor.getString(cursor.getColumnIndex(NewsPlayDBStore.MyPublicationTable.PUBLICATION_CODE));
		// Any positive integer counts as selected. 0 or a negative value leaves the default false.
		if (cursor.getInt(cursor.getColumnIndex(NewsPlayDBStore.MyPublicationTable.IS_SELECT)) > 0)
			this.isSelect = true;
	}
	
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(NewsPlayDBStore.MyPublicationTable.USER_ID, userId);
		cv.put(NewsPlayDBStore.MyPublicationTable.PUBLICATION_NAME, publisherName);
		cv.put(NewsPlayDBStore.MyPublicationTable.PUBLICATION_CODE, publisherCode);
		if (this.isSelect)
			cv.put(NewsPlayDBStore.MyPublicationTable.IS_SELECT, 1);
		else
			cv.put(NewsPlayDBStore.MyPublicationTable.IS_SELECT, 0);
		return cv;
	}

	/**
	 * Driven only by isSelect, with the same dark or plain choice as MyInterest.
	 */
	public int getBackgroundResource()
	{
		return (isSelect ? R.drawable.rounded_text_bg_dark : R.drawable.rounded_text_bg_none);
	}

	/**
	 * Prints this class's three fields, then appends the parent's toString.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MyPublication{");
		sb.append("_id='").append(_id).append('\'');
		sb.append(", isSelect=").append(isSelect);
		sb.append(", userId='").append(userId).append('\'');
		sb.append("} ").append(super.toString());
		return sb.toString();
	}
}
