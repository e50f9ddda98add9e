/*
 * SQLite helper for the SDK's local records, opened under the name and version its dao gives.
 * It creates the WebView operation table that WebOperationsDao reads and writes.
 */
package com.lanrato.riversdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;

public class RiverDBHelper extends SQLiteOpenHelper {

    public RiverDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + WebOperationsDao.TABLE + " ("
                + "id integer primary key autoincrement, "
                + WebOperationsDao.TYPE + " text, "
                + WebOperationsDao.OPERATION + " text, "
                + WebOperationsDao.EXTENTPARAM + " text, "
                + WebOperationsDao.CREATETIME + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
