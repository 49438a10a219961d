package com.galtenor.kxqp.yingyongbao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Records of app downloads started from the recommendation lists and ads, kept until the
 * download finishes and the app is installed (ReportReceiver reports each step and removes the
 * record). A record is the item's JSON (yyb_download_data), the time it was written, the list it
 * came from (source) and its place in that list (pos).
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "yyb_download.db";
    private static final String TABLE = "yyb_download";
    private static final int DB_VERSION = 1;
    private static DownloadDbHelper instance;

    private DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + " (_id integer primary key autoincrement, "
                + "yyb_download_data text, insert_time integer, source integer, pos integer, extra text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every record, oldest first; null when the database cannot be opened. */
    public Cursor queryAll() {
        try {
            return getWritableDatabase().query(TABLE, null, null, null, null, null, "_id ASC");
        } catch (Exception e) {
            Log.e("DownloadDbHelper", "queryAll: " + e.getMessage());
        }
        return null;
    }

    public void insertData(String json, long insertTime, int source, int pos, String extra) {
        ContentValues values = new ContentValues();
        values.put("yyb_download_data", json);
        values.put("insert_time", insertTime);
        values.put("source", source);
        values.put("pos", pos);
        values.put("extra", extra);
        try {
            getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            Log.e("DownloadDbHelper", "insertData: " + e.getMessage());
        }
    }

    /** Replaces the JSON of the records holding oldJson. */
    public void updateData(String oldJson, String newJson) {
        ContentValues values = new ContentValues();
        values.put("yyb_download_data", newJson);
        try {
            getWritableDatabase().update(TABLE, values, "yyb_download_data=?", new String[]{oldJson});
        } catch (Exception e) {
            Log.e("DownloadDbHelper", "updateData: " + e.getMessage());
        }
    }

    public void deleteData(String json) {
        try {
            getWritableDatabase().delete(TABLE, "yyb_download_data=?", new String[]{json});
        } catch (Exception e) {
            Log.e("DownloadDbHelper", "deleteData: " + e.getMessage());
        }
    }
}
