/*
 * SQLite helper for LogDao: one table with the progress of each chunked log upload.
 */
package com.lanrato.riversdk.core.log.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each row is one chunked upload: its ids and token, uploadType, progress as finishedParts out of
 * totalParts, and the file's name, path, size and mode.
 */
public class UploadLogDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "river_upload_log.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file; a higher value
     * makes an existing file go to onUpgrade instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_UPLOAD_LOG_INFO = "upload_log_info";

    public UploadLogDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is assigned by SQLite, so inserts leave it out; "if not exists" keeps the statement
        // harmless when the table is already there.
        db.execSQL("create table if not exists " + TABLE_UPLOAD_LOG_INFO + " ("
                + "id integer primary key autoincrement, "
                + "uploadId text, token text, uploadRelateId text, uploadType text, "
                + "finishedParts integer, totalParts integer, fileName text, filePath text, "
                + "fileSize integer, mode integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
