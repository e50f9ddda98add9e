/*
 * SQLite helper for ResupplyDao: one table of local purchase orders (one row per TRANS_ID) and one
 * of store purchase records (one row per PURCHASE_TOKEN), with the columns the dao reads and
 * writes. TIMESTAMP columns hold epoch milliseconds, so they compare and sort as numbers.
 */
package com.lanrato.riversdk.core.resupply.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "river_resupply.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_ORDER_INFO = "TABLE_ORDER_INFO";
    public static final String TABLE_STORE_PURCHASE_DATA = "TABLE_STORE_PURCHASE_DATA";

    public ResupplyDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_ORDER_INFO + " ("
                + "ID integer primary key autoincrement, "
                + "UID text, LOGIN_ACCOUNT text, ROLE_ID text, ROLE_NAME text, ROLE_LEVEL text, "
                + "SERVER_ID text, CP_ORDER_ID text, REMARK text, LOCAL_CURRENCY text, LOCAL_MONEY text, "
                + "PLATFORM text, PURCHASE_TYPE integer, PRODUCT_ID text, ORDER_ID text, TIMESTAMP integer, "
                + "EXT text, TRANS_ID text unique, CP_PRODUCT_ID text, CP_TAG_CURRENCY text, "
                + "CP_TAG_MONEY text, CP_PRODUCT_DESC text, STATUS integer, IS_REWARD text, "
                + "PURCHASE_MODE text)");
        db.execSQL("create table if not exists " + TABLE_STORE_PURCHASE_DATA + " ("
                + "ID integer primary key autoincrement, "
                + "PLATFORM text, ORDER_ID text, PACKAGE_NAME text, PRODUCT_ID text, PURCHASE_TIME text, "
                + "DEVELOPER_PAYLOAD text, PURCHASE_ID text, PURCHASE_STATE integer, SIGNATURE text, "
                + "ORIGIN_PURCHASE_DATA text, PURCHASE_TOKEN text unique, TIMESTAMP integer, "
                + "CONSUME_STATUS integer, PURCHASE_TYPE integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
