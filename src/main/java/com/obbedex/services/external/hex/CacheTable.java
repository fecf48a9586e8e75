package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Key/value table of what the SDK keeps between runs (the session, the device); ConfigManager
 * reads and writes it.
 */
final class CacheTable {
    private static final String NAME = "MUMU_SDK_cache";

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NAME + "(cache_key TEXT PRIMARY KEY, cache_value BLOB)");
    }

    static void put(SQLiteDatabase db, String key, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("cache_value", value);
        db.insertWithOnConflict(NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Null when nothing is kept under key. */
    static byte[] get(SQLiteDatabase db, String key) {
        try (Cursor cursor = db.query(NAME, new String[]{"cache_value"}, "cache_key=?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }
}
