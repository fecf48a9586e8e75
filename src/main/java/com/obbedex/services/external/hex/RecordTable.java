/*
 * Keeps the tracked events in one SQLite table; createTable must run before add, which inserts a
 * batch and trims the table inside one transaction, so both land or neither does.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The analytics events EventTracker3 has tracked, as JSON, oldest first; only the newest
 * {@link #MAX_ROWS} are kept.
 */
final class RecordTable {
    private static final String NAME = "MUMU_SDK_record";
    private static final int MAX_ROWS = 1000;

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NAME + "(_id integer primary key autoincrement, event TEXT)");
    }

    static void add(SQLiteDatabase db, List<String> events) {
        db.beginTransaction();
        try {
            for (String event : events) {
                ContentValues values = new ContentValues();
                values.put("event", event);
                db.insert(NAME, null, values);
            }
            // Keeps only ids above MAX(_id) minus MAX_ROWS: with a newest id of 1500, ids up to
            // 500 go, which leaves 1000 rows when the ids run without gaps.
            db.execSQL("DELETE FROM " + NAME + " WHERE _id <= (SELECT MAX(_id) FROM " + NAME + ") - ?",
                    new Object[]{MAX_ROWS});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
