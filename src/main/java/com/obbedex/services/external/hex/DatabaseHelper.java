/*
 * Opens this SDK's SQLite database file at schema version 1 and, only when the file is first
 * created, builds its tables by calling each table class's createTable in turn.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mumu_sdk.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    /**
     * Creates the account, record, cache and client id tables.
     */
    void createTables(SQLiteDatabase db) {
        AccountTable.createTable(db);
        RecordTable.createTable(db);
        CacheTable.createTable(db);
        ClientIdDao.createTable(db);
    }

    /**
     * The upgrade step is empty, so raising DATABASE_VERSION by itself runs no schema change on
     * existing installs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
