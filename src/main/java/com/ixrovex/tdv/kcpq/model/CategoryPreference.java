/*
 * Holds one category preference row, filled from a database cursor or built from a name, and
 * turned back into ContentValues for writing. Equality and hashing both use only categoryName, so
 * a hash set keeps at most one entry per name whatever its score or user.
 */
package com.ixrovex.tdv.kcpq.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.json.CategoryPreferenceJsonObject;

public class CategoryPreference extends CategoryPreferenceJsonObject {

	public CategoryPreference() {
		super();
	}
	
	public CategoryPreference(String category_name) {
		this.categoryName = category_name;
	}

	public String _id;
	public String userId;

	/**
	 * Looks each column up by name, so the cursor must be positioned on a row that has all four
	 * columns. categoryId is not read here, although getContentValues writes it.
	 */
	public CategoryPreference(Cursor cur) {
		_id = cur.getString(cur.getColumnIndex(NewsPlayDBStore.CategoryTable._ID));
		userId = cur.getString(cur.getColumnIndex(NewsPlayDBStore.CategoryTable.USER_ID));
		categoryName = cur.getString(cur.getColumnIndex(NewsPlayDBStore.CategoryTable.CATEGORY_NAME));
		categoryScore = cur.getDouble(cur.getColumnIndex(NewsPlayDBStore.CategoryTable.CATEGORY_SCORE));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
	    int result = 1;
	    result = prime * result
	    	+ ((categoryName == null) ? 0 : categoryName.hashCode());
	    return result;
	}

	/**
	 * The classes must match exactly, so a subclass instance never equals a CategoryPreference.
	 * Two null names count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
    		return true;
		else if (obj == null)
			return false;
    	else if (this.getClass() != obj.getClass())
    		return false;
    	else {
    		CategoryPreference other = (CategoryPreference) obj;
	    	if (categoryName == null) {
                if (other.categoryName != null)
                    return false;
	    	} else
	    		return categoryName.equals(other.categoryName);
	    	return true;
    	}
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(NewsPlayDBStore.CategoryTable.USER_ID, userId);
		cv.put(NewsPlayDBStore.CategoryTable.CATEGORY_ID, categoryId);
		cv.put(NewsPlayDBStore.CategoryTable.CATEGORY_NAME, categoryName);
		cv.put(NewsPlayDBStore.CategoryTable.CATEGORY_SCORE, categoryScore);
		return cv;
	}
}
