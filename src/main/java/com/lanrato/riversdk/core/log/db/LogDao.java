/*
 * Stores chunked-upload progress rows in a SQLite table through one process-wide instance, so an
 * upload can be looked up again by file path and resumed. Callers must call init with a Context
 * before the first getInstance, because getInstance builds the shared UploadLogDBHelper from the
 * stored context. The write methods saveInfo, refreshToken and updataInfos take one shared lock
 * and wrap each statement in a transaction. The read methods map each row into an UploadInfo,
 * reading the columns in the same order as the 10-argument UploadInfo constructor.
 */
package com.lanrato.riversdk.core.log.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LogDao {

  public static final String TAG = "LogDao";

  /**
   * Volatile is needed for the double-checked locking in getInstance, so another thread never sees
   * a reference to a LogDao that is only partly built.
   */
  private static volatile LogDao instance;

  private static UploadLogDBHelper dbHelper;

  private static Context context;

  /**
   * This zero-length array serves only as the monitor for the write methods. It is a different
   * lock from the LogDao.class monitor used in getInstance.
   */
  private static final byte[] lock = new byte[0];

  private LogDao() {

  }

  public static LogDao getInstance() {
    if (instance == null) {
      synchronized (LogDao.class) {
        if (instance == null) {
          instance = new LogDao();
          // The helper is built only once, together with the instance, from whatever context init
          // has already stored.
          dbHelper = new UploadLogDBHelper(context);
        }
      }
    }
    return instance;
  }

  public static void init(Context context) {
    // The application context is kept rather than the caller's, so this static field does not hold
    // on to an Activity for the life of the process.
    LogDao.context = context.getApplicationContext();
  }

  public void closeDB() {
    dbHelper.close();
  }

  /**
   * 刷新Token
   */
  public void refreshToken(String uploadId, String newToken) {

    synchronized (lock) {
      String sql = "update " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + " set token " +
          " = ? where uploadId =?";
      Object[] bindArgs = {newToken, uploadId};
      SQLiteDatabase database = dbHelper.getWritableDatabase();
      // setTransactionSuccessful is reached only when execSQL does not throw. endTransaction then
      // commits, or rolls back after a SQLException, which is only printed, so the caller gets no
      // signal that the update failed.
      database.beginTransaction();
      try {
        // Every row with this uploadId gets the new token. If no row matches, nothing changes and
        // nothing is reported.
        database.execSQL(sql, bindArgs);
        database.setTransactionSuccessful();
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * 更新finishedParts
   */
  public void updataInfos(String uploadId, int finishedParts) {

    synchronized (lock) {
      String sql = "update " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + " set finishedParts " +
          " = ? where uploadId =?";
      Object[] bindArgs = {finishedParts, uploadId};
      SQLiteDatabase database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      try {
        database.execSQL(sql, bindArgs);
        database.setTransactionSuccessful();
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * 保存
   */
  public void saveInfo(UploadInfo info) {

    synchronized (lock) {

      SQLiteDatabase database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      try {
        // The ten placeholders bind in the order of the column list, so any column added here must
        // be added to the Object array at the same position.
        database.execSQL("insert into " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO + "(uploadId, "
                + "token, "
                + "uploadRelateId, "
                + "uploadType, "
                + "finishedParts, "
                + "totalParts, "
                + "fileName, "
                + "filePath, "
                + "fileSize, "
                + "mode)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            new Object[]{info.getUploadId(),
                info.getToken(),
                info.getUploadRelateId(),
                info.getUploadType(),
                info.getFinishedParts(),
                info.getTotalParts(),
                info.getFileName(),
                info.getFilePath(),
                info.getFileSize(),
                info.getMode()
            });
        database.setTransactionSuccessful();
      } catch (SQLException e) {
        e.printStackTrace();
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * 得到上传具体信息
   */
  public UploadInfo getUploadInfo(String filePath) {

    UploadInfo uploadInfo = null;
    String sql = "select uploadId, token, uploadRelateId, uploadType, finishedParts, totalParts, "
        + "fileName, filePath, fileSize, mode from " + UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
        + " where filePath = ?";
    SQLiteDatabase database = dbHelper.getReadableDatabase();
    Cursor cursor = database.rawQuery(sql, new String[]{filePath});
    // Only the first matching row is used. If no row has this filePath, the method returns null.
    if (cursor.moveToNext()) {
      // Cursor indexes 0 to 9 follow the select list: uploadId, token, uploadRelateId, uploadType,
      // finishedParts, totalParts, fileName, filePath, fileSize, mode.
      uploadInfo = new UploadInfo(cursor.getString(0), cursor.getString(1),
          cursor.getString(2), cursor.getString(3),
          cursor.getInt(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7),
          cursor.getLong(8), cursor.getInt(9));
    }
    cursor.close();
    return uploadInfo;
  }

  public List<UploadInfo> getAllUploadInfo() {

    List<UploadInfo> infos = new ArrayList<>();
    String sql = "select uploadId, token, uploadRelateId, uploadType, finishedParts, totalParts, fileName, filePath, fileSize, mode from" +
        " " +
        UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO;
    SQLiteDatabase database = dbHelper.getReadableDatabase();
    Cursor cursor = database.rawQuery(sql, null);
    while (cursor.moveToNext()) {

      infos.add(new UploadInfo(cursor.getString(0), cursor.getString(1),
          cursor.getString(2), cursor.getString(3),
          cursor.getInt(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7),
          cursor.getLong(8),
          cursor.getInt(9)));
    }
    cursor.close();
    return infos;
  }

  /**
   * 是否是第一次上传
   */
  public boolean isFirstUpload(String filePath) {
    SQLiteDatabase database = dbHelper.getReadableDatabase();
    String sql = "select count(*) from " +
        UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO
        + " where filePath=?";
    Cursor cursor = database.rawQuery(sql, new String[]{filePath});
    // count(*) always yields exactly one row, so moveToFirst succeeds. For example, no stored row
    // for the path gives count 0, and the method returns true.
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();
    return count == 0;
  }

  /**
   * 删除
   */
  public void deleteInfo(String uploadId) {
    SQLiteDatabase database = dbHelper.getWritableDatabase();
    database.beginTransaction();
    try {
      // This catch takes any Exception, wider than the SQLException caught by the other writers. A
      // failed delete is rolled back and only printed.
      database.delete(UploadLogDBHelper.TABLE_UPLOAD_LOG_INFO,
          " uploadId = ?",
          new String[]{uploadId});

      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      database.endTransaction();
    }
  }
}
