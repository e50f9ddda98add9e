/*
 * Opens the DNS database at DB_VERSION and creates only IP_CONNECT_INFO on first open.
 */
package com.lanrato.riversdk.core.net.dns.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DnsSqliteHelper extends SQLiteOpenHelper implements DnsDbConstants {

    public DnsSqliteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_IP_CONNECT_INFO_TEBLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: any version change discards all stored statistics before onCreate rebuilds
        // the table.
        db.execSQL("drop table if exists " + TABLE_NAME_IP_CONNECT_INFO_DATA);
        onCreate(db);
    }
}
