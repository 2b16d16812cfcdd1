package com.ixrovex.tdv.kcpq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class NewsPlayDBHelper extends SQLiteOpenHelper {
	private static final String TAG = NewsPlayDBHelper.class.getSimpleName();	
	/*
	 * Database version. Whenever there is a DB schema change
	 * increment this variable. Database framework will take care
	 * of schema changes by calling onUpgrade() method when application
	 * is started and DB version changes.
	 */
	public static int version = 4;
	/**
	 * Database name
	 */
	public static final String DB_NAME = "news_play.db";
	/**
	 * Suffix in temp table names
	 */
	private static final String TEMP_SUFFIX = "_temp_";

	/**
	 * Class constructor
	 * @param context
	 */
	public NewsPlayDBHelper(Context context) {
		// The version is read only here, so changing the static field later does not affect
		// helpers already built.
		super(context, DB_NAME, null, version);
	}

	/**
	 * Database schema creation entry point
	 * Table creation SQL is provided by the NewsPlayDBStore table classes
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create tables for all database entities
		db.execSQL(NewsPlayDBStore.WeatherTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.NewsTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.CategoryTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.MyInterestTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.MyPublicationTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.SettingNotificationTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.SettingLeaguesTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.UserTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.MyLocationsTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.ResourceCacheTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.SequenceTokenTable.CREATE_SQL);
		db.execSQL(NewsPlayDBStore.NewsReloadTimeTable.CREATE_SQL);
		// The insert runs after its table is created and needs it to exist.
		db.execSQL(NewsPlayDBStore.NewsReloadTimeTable.INSERT_SQL);
	}

	/**
	 * This is a main method of database framework maintaining DB schema app data
	 * If DB structure changes, its change is managed in table descriptor onUpgrade() method.
	 * @param db - database to install changes to
	 * @param oldVersion - version of the existing DB instance
	 * @param newVersion - version of the new DB structure
	 * 
	 * NOTE: If DB structure changes, make sure to increment DB version
	 *       and build and communicate new version identifier through
	 *       constructor NewsPlayDBHelper()
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {

		final Collection<String> oldTables = TDVDbUtils.listTables(db);
		
		// DB structure is empty
		if (oldTables == null || oldTables.size() == 0) {
			Log.d(TAG, "onUpgrade(): no existing tables; calling onCreate()...");
			onCreate(db);
			return;
		};
		
		 final Set<String> newTables = NewsPlayDBStore.sDbTables.keySet();
		
		try {
			db.beginTransaction(); // DB schema management is wrapped into one big logical transaction
			
			// Remove obsolete tables from old DB
			HashSet<String> removeNames = new HashSet<String>(); // List of old units to remove
			for (String oldName : oldTables) {
				if (!newTables.contains(oldName)) {
					Log.d(TAG, "onUpgrade(): remove table: " + oldName);
					TDVDbUtils.dropTable(db, oldName);
					removeNames.add(oldName);
				}
			}
			// Dropped names leave oldTables here, so they no longer block temporary names below.
			// This needs a mutable collection from listTables.
			oldTables.removeAll(removeNames); // Remove obsolete tables
			
			// Process tables transformation
			for (String tableName : newTables) {
				NewsPlayDBStore.BaseTable table = NewsPlayDBStore.sDbTables.get(tableName);
				if (oldTables.contains(tableName)) { 
					String tempNewName = getTempTableName(tableName, oldTables, newTables);
					table.onUpgrade(db, oldVersion, newVersion, tempNewName);  // Table exist - handle changes
				} else {
					table.onCreate(db); // Table is new - install it
				}
			}

			// Without this call, endTransaction rolls back every drop, create and table upgrade
			// made above.
			db.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.e(TAG, "onUpgrade(): DB upgrade failed:", t);
			// The rethrow stops the version bump, and the database stays at its previous state.
			// Only the message is carried over.
			throw new RuntimeException("DB upgrade failed: " + t.getMessage());
		} finally {
			db.endTransaction();
		}
		
	}
	
	private String getTempTableName(String table, Collection<String> oldTables, Set<String> newTables) {
		String temp = table + TEMP_SUFFIX;
		// The temporary name must clash with no current or target table. For "news" the first try
		// is "news_temp_"; if that is taken, a random integer is appended, such as
		// "news_temp_-42", and retried until the name is free.
		if (oldTables.contains(temp) || newTables.contains(temp)) {
			Random rand = new Random();
			do {
				temp = table + TEMP_SUFFIX + rand.nextInt();
			} while (oldTables.contains(temp) || newTables.contains(temp));
		}
		return temp;
	}	
}
