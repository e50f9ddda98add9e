/*
 * Persists chunked-download progress in SQLite through DownloadDBHelper, in two tables: one row
 * per chunk and one row per whole file, both looked up by url. It is a lazily created singleton,
 * and init must run before the first getInstance, because getInstance builds the helper from the
 * context that init saved. Each write runs in its own transaction, marked successful only if its
 * statements do not throw, so a caught failure rolls back and is only printed, not rethrown.
 * Chunk-row inserts and updates share one lock, and file-row inserts and updates share another.
 */
package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.core.net.chunks.download.beans.DownloadInfo;
import com.lanrato.riversdk.core.net.chunks.download.beans.FileStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * chunk download cache to sqlite
 */
public class DownloadDao {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that reads a
     * non-null reference sees a fully constructed object.
     */
    private volatile static DownloadDao instance;
    private static DownloadDBHelper dbHelper;
    /**
     * Set by init and read once, when getInstance first creates the helper.
     */
    private static Context context;

    private DownloadDao() {
    }

    /**
     * Empty arrays used only as monitors. infoLock serializes inserts and updates on the chunk
     * table, and fileStatusLock does the same for the file table, so a chunk write never waits on
     * a file write.
     */
    private static final byte[] infoLock = new byte[0];
    private static final byte[] fileStatusLock = new byte[0];

    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    // The helper is created here once and never rebuilt, so the context it
                    // receives is whatever init had stored before this first call. It is set
                    // before instance, so a thread that sees instance also sees the helper.
                    dbHelper = new DownloadDBHelper(context);
                    instance = new DownloadDao();
                }
            }
        }
        return instance;
    }

    public static void init(Context mContext) {
        // Keeps the application context rather than the one passed in, so this static field does
        // not hold a short-lived component.
        context = mContext.getApplicationContext();
    }

    /**
     * close DB operate
     */
    public void closeDB() {
        // Closes the database held by the shared helper that every method here uses.
        dbHelper.close();
    }

    /**
     * Removes only the chunk row matching both url and chunk id; countId is bound as the chunk_id
     * value.
     */
    public void deleteDownloadInfo(String url, int countId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE from " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " where url = ? and chunk_id=?";
            Object[] bindArgs = {url, countId};
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every chunk row for url but leaves the file row in place; deleteFile removes both.
     */
    public void deleteDownloadInfos(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = " url = ?";
            String[] whereArgs = {url};
            db.delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both deletes share one transaction, so if either throws, neither table loses its rows for
     * url.
     */
    public void deleteFile(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = " url = ?";
            String[] whereArgs = {url};
            db.delete(DownloadDBHelper.TABLE_DOWNLOAD_INFO, whereClause, whereArgs);
            db.delete(DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns one FileStatus per row of the file table; an empty table yields an empty list, never
     * null.
     */
    public List<FileStatus> getAllFileStatus() {
        List<FileStatus> statuses = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select name, filePath, url, completedSize, fileSize, status from " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO;
        Cursor cursor = db.rawQuery(sql, null);
        // The column indexes below follow the order of the select list, so the two must change
        // together.
        while (cursor.moveToNext()) {
            FileStatus fileStatus = new FileStatus(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5));
            statuses.add(fileStatus);
        }
        cursor.close();
        return statuses;
    }

    /**
     * Returns null when no row has this url; when several rows do, only the first one read is
     * returned.
     */
    public FileStatus getFileStatus(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select name, filePath, url, completedSize, fileSize, status from " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO + " where url = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{url});
        FileStatus fileStatus = null;
        if (cursor.moveToNext()) {
            fileStatus = new FileStatus(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5));
        }
        cursor.close();
        return fileStatus;
    }

    /**
     * Rebuilds the chunk list for url from the stored rows; an empty list means no chunk rows
     * exist for it.
     */
    public List<DownloadInfo> getInfos(String url) {
        List<DownloadInfo> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select chunk_id, url, start_position, end_position, completed_size from " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " where url=?";
        Cursor cursor = db.rawQuery(sql, new String[]{url});
        while (cursor.moveToNext()) {
            int chunkId = cursor.getInt(0);
            String urlStr = cursor.getString(1);
            long startPosition = cursor.getLong(2);
            long endPosition = cursor.getLong(3);
            long compeletedSize = cursor.getLong(4);
            DownloadInfo info = new DownloadInfo(chunkId, urlStr, startPosition, endPosition, compeletedSize);
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * insert info into sqlite
     *
     * @param fileStatus download file status
     */
    public void insertFileStatus(FileStatus fileStatus) {
        // This is a plain insert. Whether a second row for the same url is refused depends on the
        // table definition in DownloadDBHelper, not on this method.
        synchronized (fileStatusLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String sql = "insert into " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO + " (name, filePath, url, completedSize, fileSize, status) values(?, ?, ?, ?, ?, ?)";

                Object[] bindAry = {fileStatus.getName(),
                        fileStatus.getFilePath(),
                        fileStatus.getUrl(),
                        fileStatus.getCompletedSize(),
                        fileStatus.getFileSize(),
                        fileStatus.getStatus()};

                db.execSQL(sql, bindAry);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * is the first download
     *
     * @return true if there is no chunk record for the url, else false
     */
    public boolean isFirstDownload(String url) {
        boolean isFirst = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*) from " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " where url=?";
        Cursor cursor = db.rawQuery(sql, new String[]{url});
        // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
        // count. For example, three chunk rows for url give 3, and the method returns false.
        cursor.moveToFirst();
        if (cursor.getInt(0) == 0) {
            isFirst = true;
        }
        cursor.close();
        return isFirst;
    }

    /**
     * Values are bound in the insert's own column order, with url last, which differs from the
     * select order used by getInfos.
     */
    public void saveInfo(DownloadInfo info) {
        synchronized (infoLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                String sql = "insert into " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)";

                Object[] bindAry = {info.getChunkId(), info.getStartPosition(), info.getEndPosition(), info.getCompletedSize(), info.getUrl()};

                db.execSQL(sql, bindAry);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * All chunks go in one transaction under infoLock, so an SQLException on any row rolls back
     * the whole list. An empty list commits a transaction that inserts nothing.
     */
    public void saveInfos(List<DownloadInfo> infos) {
        synchronized (infoLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (DownloadInfo info : infos) {
                    String sql = "insert into " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)";

                    Object[] bindAry = {info.getChunkId(), info.getStartPosition(), info.getEndPosition(), info.getCompletedSize(), info.getUrl()};

                    db.execSQL(sql, bindAry);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Overwrites completed_size for the row matching chunk id and url. If no row matches, nothing
     * changes and no error is raised.
     */
    public void updataInfos(String url, int chunkId, long completedSize) {
        synchronized (infoLock) {
            String sql = "update " + DownloadDBHelper.TABLE_DOWNLOAD_INFO + " set completed_size  = ? where chunk_id =? and url=?";
            Object[] bindAry = {completedSize, chunkId, url};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindAry);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets completedSize and status in a single statement, so one is never committed without the
     * other.
     */
    public void updateFileDownStatus(String url, long completeSize, int state) {
        synchronized (fileStatusLock) {
            String sql = "update " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO + " set completedSize = ?, status = ? where url = ?";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, new Object[]{completeSize, state, url});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Changes only the status and leaves completedSize as last written.
     */
    public void updateFileStatus(String url, int status) {
        synchronized (fileStatusLock) {
            String sql = "update " + DownloadDBHelper.TABLE_LOCALDOWNLOAD_INFO + " set status = ? where url = ?";
            Object[] bindAry = {status, url};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindAry);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }
}
