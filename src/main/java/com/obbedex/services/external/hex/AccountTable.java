package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts typed or logged in on this device, per login page type (1 = phone numbers of the
 * SMS page, 2 = accounts of the account page), newest first.
 */
final class AccountTable {
    private static final String NAME = "MUMU_SDK_account";

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NAME
                + "(login_type INTEGER, account TEXT, time INTEGER, PRIMARY KEY(login_type, account))");
    }

    static List<String> load(SQLiteDatabase db, int type) {
        List<String> accounts = new ArrayList<>();
        try (Cursor cursor = db.query(NAME, new String[]{"account"}, "login_type=?",
                new String[]{String.valueOf(type)}, null, null, "time DESC")) {
            while (cursor.moveToNext()) {
                accounts.add(cursor.getString(0));
            }
        }
        return accounts;
    }

    /** Replaces the type's list; the first account is the newest. */
    static void save(SQLiteDatabase db, int type, List<String> accounts) {
        db.beginTransaction();
        try {
            db.delete(NAME, "login_type=?", new String[]{String.valueOf(type)});
            long time = System.currentTimeMillis();
            for (String account : accounts) {
                ContentValues values = new ContentValues();
                values.put("login_type", type);
                values.put("account", account);
                values.put("time", time--);
                db.insertWithOnConflict(NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
