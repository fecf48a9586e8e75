package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

/**
 * Access to the SDK's database (mumu_sdk.db) for one kind of record. Values that must not lie in
 * the clear are kept encoded: {@link #encode} on write, {@link #decode} on read.
 */
public class BaseDao<T> {
    /** One open helper for the application, so the database is opened once, not once a record. */
    private static DatabaseHelper shared;
    private static Context sharedContext;

    private final DatabaseHelper helper;

    public BaseDao(Context context) {
        synchronized (BaseDao.class) {
            if (sharedContext != context.getApplicationContext()) {
                sharedContext = context.getApplicationContext();
                shared = new DatabaseHelper(sharedContext);
            }
            helper = shared;
        }
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /** Null for null or for bytes that were not written by {@link #encode}. */
    public byte[] decode(byte[] data) {
        try {
            return data == null ? null : Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
