/*
 * Maps one saved location row, tied to a user and a name such as home or work, between a database
 * cursor and ContentValues. The cursor constructor and getContentValues cover the same nine
 * columns, so a row that is read and written back keeps every field. The _ID column is neither
 * read nor written.
 */
package com.ixrovex.tdv.kcpq.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.json.LocationJsonObject;

public class Location extends LocationJsonObject {

	public static final String LOCATION_NAME_HOME = "home";
	public static final String LOCATION_NAME_WORK = "work";

	public String locationName;
	public String userId;

	public Location() {
		super();
	}

	/**
	 * Columns are looked up by name, so their order in the query does not matter, but each one
	 * must be present and the cursor must sit on a row.
	 */
	public Location(Cursor locationCursor) {
		super();
		country = locationCursor.getString(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_COUNTRY));
		state = locationCursor.getString(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_STATE));
		city = locationCursor.getString(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_CITY));
		street = locationCursor.getString(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_STREET));
		lat = locationCursor.getDouble(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_LAT));
		lon = locationCursor.getDouble(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_LONG));
		zipCode = locationCursor.getString(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_ZIPCODE));
		locationName = locationCursor.getString(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.LOCATION_NAME));
		userId = locationCursor.getString(locationCursor.getColumnIndex(NewsPlayDBStore.MyLocationsTable.USER_ID));
	}
	
	/**
	 * Builds a row for MyLocationsTable. Fields left null are put as nulls rather than skipped,
	 * and userId and locationName go in alongside the address.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(NewsPlayDBStore.MyLocationsTable.USER_ID, userId);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_NAME, locationName);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_LAT, lat);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_LONG, lon);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_COUNTRY, country);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_STATE, state);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_CITY, city);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_STREET, street);
		cv.put(NewsPlayDBStore.MyLocationsTable.LOCATION_ZIPCODE, zipCode);
		return cv;
	}
}
