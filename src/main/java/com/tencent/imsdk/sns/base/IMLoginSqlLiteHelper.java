/*
 * Each static method opens its own helper for one operation and closes it through
 * try-with-resources, so no connection stays open between calls. The first open creates
 * imsdk_login.db at version 1 through onCreate, with key as the primary key.
 */
package com.tencent.imsdk.sns.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;

/** Keeps one login result per key (a channel's class name) in SQLite, as JSON. */
public class IMLoginSqlLiteHelper extends SQLiteOpenHelper {
    private static final String TABLE = "login_data";

    private IMLoginSqlLiteHelper(Context context) {
        super(context, "imsdk_login.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void SaveLoginData(Context context, IMLoginResult result, String key) {
        // A null result removes the saved row rather than storing one.
        if (result == null) {
            CleanSavedLoginData(context, key);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("data", result.toJSONString());
        try (IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context)) {
            // CONFLICT_REPLACE swaps in the new row when the key already exists, so each key holds
            // exactly one result.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** The saved result, or null when none is saved under the key. */
    public static IMLoginResult GetSavedLoginData(Context context, String key) {
        try (IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context);
                Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] {"data"}, "key = ?",
                        new String[] {key}, null, null, null)) {
            // No row gives null, and a row whose JSON does not parse also gives null through the
            // catch.
            return cursor.moveToFirst() ? new IMLoginResult(cursor.getString(0)) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void CleanSavedLoginData(Context context, String key) {
        try (IMLoginSqlLiteHelper helper = new IMLoginSqlLiteHelper(context)) {
            helper.getWritableDatabase().delete(TABLE, "key = ?", new String[] {key});
        }
    }
}
