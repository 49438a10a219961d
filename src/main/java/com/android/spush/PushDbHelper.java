/*
 * Stores received push items in one SQLite table, one row per item: its server index, JSON data,
 * type, show and read flags, and a soft-delete flag. A single shared instance serves all callers.
 * saveItem inserts rows and trims the table, the query methods return raw cursors that the caller
 * must close, and the update methods change flags by row id or by type plus index. Failures in the
 * queries, the soft delete and the flag updates are logged and swallowed, so callers get null
 * cursors or unchanged rows instead of exceptions.
 */
package com.android.spush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class PushDbHelper extends SQLiteOpenHelper {

    private static final String DBSTRTABNAME = "pushitemnew";
    private static final String DBNAME = "airpushitemnew.db";
    private static final String TAG = "SPushDBHelper";
    private static final int DB_VERSION = 1;
    private static PushDbHelper instance = null;

    /**
     * The schema is at version 1 and onUpgrade is empty, so onCreate is the only place the schema
     * is set up.
     */
    private PushDbHelper(Context context) {
        super(context, DBNAME, null, DB_VERSION);
    }

    /**
     * Creates the instance lazily with a double check, locking on DbLock's class. The instance
     * keeps the application context rather than the caller's context.
     */
    public static PushDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbLock.class) {
                if (instance == null) {
                    instance = new PushDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns rows that are not soft-deleted, highest server index first, or null if the query
     * throws. Rows whose deleteStatus is NULL are also left out, because NULL <> 1 is never true
     * in SQLite.
     */
    public Cursor queryAllItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        if (db != null) {
            String dbStr = "select * from " + DBSTRTABNAME +
                    " where deleteStatus <> 1  order by index_ DESC";
            Log.d(TAG, "queryAllData dbStr = " + dbStr);
            try {
                cursor = db.rawQuery(dbStr, null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
        return cursor;
    }

    /**
     * Selects the rows of one type whose index_ equals that type's maximum. Several rows can match
     * when multiTarget items share an index. Returns null on failure or when no database is
     * available.
     */
    public Cursor queryLatestByType(String type) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;
        if (db != null) {
            try {
                cursor = db.query(PushDbHelper.DBSTRTABNAME, null,
                        "type=? and index_=(select max(index_) from pushitemnew" +
                                " where type=?) ",
                        new String[]{type, type}, null, null, null);
                return cursor;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Soft delete: the row stays in the table and queryAllItems skips it. queryLatestByType does
     * not filter on deleteStatus, so a deleted row still counts as the latest index for its type.
     */
    public void markDeleted(int id) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            String dbStr = "update " + PushDbHelper.DBSTRTABNAME + " set deleteStatus = 1 where _id = " + id;
            Log.d(TAG, "deleteData dbStr = " + dbStr);
            try {
                db.execSQL(dbStr);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "deleteDataFalse exception " + e.getMessage());
            }
        }
    }

    /**
     * key goes into the SQL as a column name, so only "show" and "read" get through. Any other key
     * is just logged.
     */
    public void updateShowOrRead(int id, String key, int value) {
        Log.d(TAG, "" + id + ", key = " + key + ",value = " + value);
        if (TextUtils.equals(key, "show") || TextUtils.equals(key, "read")) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String dbStr = "update " + DBSTRTABNAME + " set " + key + " = " + value + " where _id = " + id;
                Log.d(TAG, "updateShowOrRead dbStr = " + dbStr);
                try {
                    db.execSQL(dbStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception = " + e.getMessage());
                }
            }
        } else {
            Log.d(TAG, "error type");
        }
    }

    public void saveItem(PushItem item) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) return;
        // Checks by index and type whether the item is already stored, so duplicates can be
        // skipped.
        Cursor cursor = db.query(DBSTRTABNAME, new String[]{"index_"},
                "index_=" + item.getIndex() + " AND type='" + item.getType() + "'",
                null, null, null, null);
        //多目标类型即使已存在也会再次写入
        if (cursor != null && cursor.getCount() > 0 && !item.getType().equals(PushItem.typeMultiTarget)) {
            cursor.close();
            cursor = null;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("index_", item.getIndex());
            cv.put("data", item.getData().toString());
            cv.put("type", item.getType());
            cv.put("show", item.isEnabled() ? 1 : 0);
            cv.put("read", 0);
            cv.put("deleteStatus", 0);
            db.insert(DBSTRTABNAME, null, cv);
            // After each insert, if the table holds more than 50 rows, up to 3 rows are deleted,
            // taken after skipping the 50 newest ids. With 53 rows, those ranked 51 to 53 go,
            // leaving 50. With 60 rows only 3 go, leaving 57, and later inserts keep trimming.
            int count = 50;
            int trimCount = 3;
            final String MSG_LIMIT_SQL = "((select count(_id) from " +
                    DBSTRTABNAME + ") >" + count +
                    " and _id in (select _id from  " + DBSTRTABNAME +
                    " order by _id desc limit " + trimCount + " offset " + count + "  ))";
            int rst = db.delete(DBSTRTABNAME, MSG_LIMIT_SQL, null);
            Log.d(TAG, "writePushItemToDB: " + rst);
        }
        // Closes the cursor on the insert path. The duplicate path has already closed it and set
        // it to null.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Works like updateShowOrRead, but matches rows by type (a bound argument) and server index.
     * Every matching row changes together, including several multiTarget rows.
     */
    public void updateShowOrReadByType(String type, int index, String key, int value) {
        Log.d(TAG, "type = " + type + ", index_ = " + index + ", key = " + key + ",value = " + value);
        if (TextUtils.equals(key, "show") || TextUtils.equals(key, "read")) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String dbStr = "update " + DBSTRTABNAME + " set " + key + " = " + value
                        + " where type = ? and index_ = " + index;
                Log.d(TAG, "updateShowOrRead dbStr = " + dbStr);
                try {
                    db.execSQL(dbStr, new Object[]{type});
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception = " + e.getMessage());
                }
            }
        } else {
            Log.d(TAG, "error type");
        }
    }

    @Override
    public void close() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Log.d(TAG, "onCreate: " + DBSTRTABNAME);
            // index_ holds the server index and _id the local autoincrement id. show, read and
            // deleteStatus are nullable integers used as 0/1 flags.
            String sqlStr = "CREATE TABLE IF NOT EXISTS " + DBSTRTABNAME + " ( " +
                    "_id" + " integer primary key autoincrement," +
                    "index_" + " INTEGER NOT NULL ," +
                    "data" + " TEXT NOT NULL, " +
                    "type" + " TEXT NOT NULL, " +
                    "show" + " INTEGER, " +
                    "read" + " INTEGER, " +
                    "deleteStatus" + " INTEGER" +
                    ")";
            db.execSQL(sqlStr);
        } catch (Exception exception) {
            if (PushService.DEBUG) {
                Log.e(TAG, "onCreate Exception=" + exception);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
