/*
 * Helps rebuild tables during a schema upgrade: listTables finds the app's own tables, renameTable
 * and dropTable move or remove them, and joinColumns copies rows across the columns an old and a
 * new table share.
 */
package com.ixrovex.tdv.kcpq.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Table helpers for the schema upgrade.
 */
public class TDVDbUtils {

    /** The app's tables, leaving out SQLite's and Android's own. The collection may be changed. */
    public static Collection<String> listTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name <> ?",
                new String[]{"table", "sqlite_%", "android_metadata"});
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return tables;
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        // Table names cannot be bound as arguments, so they are joined into the SQL as given.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public static void renameTable(SQLiteDatabase db, String from, String to) {
        db.execSQL("ALTER TABLE " + from + " RENAME TO " + to);
    }

    /** Copies the rows of fromTable into toTable for the columns both have; a row with a taken key replaces it. */
    public static void joinColumns(SQLiteDatabase db, String fromTable, String toTable) {
        List<String> fromColumns = columns(db, fromTable);
        StringBuilder shared = new StringBuilder();
        // The shared list keeps toTable's column order: from (_id, title, body) and to (_id,
        // title, audio) give "_id, title", so the statement is INSERT OR REPLACE INTO to (_id,
        // title) SELECT _id, title FROM from, and audio takes its default.
        for (String column : columns(db, toTable)) {
            if (fromColumns.contains(column)) {
                shared.append(shared.length() == 0 ? "" : ", ").append(column);
            }
        }
        // With no column in common, no statement runs.
        if (shared.length() > 0) {
            db.execSQL("INSERT OR REPLACE INTO " + toTable + " (" + shared + ") SELECT " + shared + " FROM " + fromTable);
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")));
            }
        } finally {
            c.close();
        }
        return columns;
    }
}
