/*
 * Stores a single client ID in its own SQLite table, encoded on write and decoded on read through
 * the BaseDao helpers. Saving deletes every row before inserting, so the table holds at most one
 * row, and reads take the first row.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ClientIdDao extends BaseDao<ClientIdEntity> {

    public ClientIdDao(Context context) {
        super(context);
    }

    static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table and its row untouched.
        String sql = "CREATE TABLE IF NOT EXISTS MUMU_SDK_client_id(_id integer primary key autoincrement, client_id TEXT )";
        db.execSQL(sql);
    }

    public void saveClientId(@NonNull String clientId) {
        String tableName = "MUMU_SDK_client_id";
        SQLiteDatabase database = getDatabase();
        database.delete(tableName, null, null);
        ContentValues contentValues = new ContentValues();
        // getBytes uses the platform default charset, and so does new String in getClientId.
        contentValues.put("client_id", encode(clientId.getBytes()));
        database.insert(tableName, null, contentValues);
    }

    public void clearClientId() {
        SQLiteDatabase database = getDatabase();
        database.delete("MUMU_SDK_client_id", null, null);
    }

    @Nullable
    public String getClientId() {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = database.query("MUMU_SDK_client_id", null, null, null, null, null, null);
        try {
            // An empty table, a null cursor or a null decode result all give null. The cursor is
            // closed in every case.
            if (cursor != null && cursor.moveToNext()) {
                int clientIdIndex = cursor.getColumnIndex("client_id");
                byte[] clientId = decode(cursor.getBlob(clientIdIndex));
                if (clientId != null) {
                    return new String(clientId);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
