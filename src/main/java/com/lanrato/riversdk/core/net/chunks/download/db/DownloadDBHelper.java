/*
 * SQLite database of resumable chunk downloads: download_info holds each chunk of a URL (range and
 * bytes done), localdownload_info the file a URL is saved to and its progress / status.
 */
package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "river_download.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE_DOWNLOAD_INFO = "download_info";
    public static final String TABLE_LOCALDOWNLOAD_INFO = "localdownload_info";

    public DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "chunk_id INTEGER, url TEXT, start_position INTEGER, end_position INTEGER, completed_size INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOCALDOWNLOAD_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, filePath TEXT, url TEXT, completedSize INTEGER, fileSize INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCALDOWNLOAD_INFO);
        onCreate(db);
    }
}
