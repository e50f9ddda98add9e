/*
 * SQLite helper for DatastoreDao: one table of business data whose report failed, kept until it
 * is reported (CONSUME_STATUS 0: not reported, 1: reported).
 */
package com.lanrato.riversdk.core.datastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataStoreDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "river_datastore.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_REPORT_FAILED_DATA = "TABLE_REPORT_FAILED_DATA";

    public DataStoreDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_REPORT_FAILED_DATA + " ("
                + "ID integer primary key autoincrement, "
                + "EVENT_TYPE text, TIMESTAMP text, UID text, SERVER_ID text, ROLE_ID text, "
                + "DATA text, CONSUME_STATUS integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
