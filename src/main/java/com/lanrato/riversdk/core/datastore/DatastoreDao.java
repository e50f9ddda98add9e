/*
 * Stores business events in one SQLite table and reads them back, using CONSUME_STATUS to mark
 * each row as unreported (0) or reported (1). Rows are inserted at status 0. Unreported rows are
 * read as a map from TIMESTAMP to DATA, and rows are flipped to 1 by TIMESTAMP after a successful
 * report. Rows at 1 are later deleted. Each method opens its own database handle from the shared
 * helper. Failures are logged and turned into an empty or zero result rather than thrown.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 业务数据持久化
 */
public class DatastoreDao {

    private static final String TAG="DatastoreDao";

    /**
     * Static, so each new DatastoreDao replaces the helper that every instance uses.
     */
    private static DataStoreDBHelper dbHelper;

    public DatastoreDao(Context context){
        dbHelper = new DataStoreDBHelper(context.getApplicationContext());
    }

    /**
     * 删除db中指定上报状态的数据
     * @param consumeStatus
     */
    public void delBizDatum(int consumeStatus) {
        // Rows are matched by TIMESTAMP, not by row. A row whose TIMESTAMP equals that of any row
        // with the given status is deleted whatever its own status is. The inner ORDER BY has no
        // effect on which rows go.
        StringBuilder stringBuilder =  new StringBuilder()
                .append("delete from ").append(dbHelper.TABLE_REPORT_FAILED_DATA)
                .append(" where TIMESTAMP in (select TIMESTAMP from ")
                .append(dbHelper.TABLE_REPORT_FAILED_DATA)
                .append(" where CONSUME_STATUS = ? order by TIMESTAMP)");

        String sql = stringBuilder.toString();
        Object[] selectionArgs = new Object[]{ consumeStatus };
        SQLiteDatabase dbCon = dbHelper.getWritableDatabase();
        dbCon.beginTransaction();
        // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // delete back and nothing is removed.
        try {
            dbCon.execSQL(sql,selectionArgs);
            dbCon.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delBizData error:"+e.toString());
            e.printStackTrace();
        } finally {
            dbCon.endTransaction();
        }
    }

    /**
     * 查询db中已落库的待报数据个数
     * @param consumeStatus
     * @return
     */
    public long getBizDataCountByStatus(int consumeStatus) {
        // Stays 0 when the query fails, so callers cannot tell an error from an empty table.
        long count = 0;
        String sql = "select count(*) from " + dbHelper.TABLE_REPORT_FAILED_DATA
                + " where CONSUME_STATUS = ?";

        Cursor cursor = null;
        try {
            SQLiteDatabase dbCon = dbHelper.getReadableDatabase();

            cursor = dbCon.rawQuery(sql, new String[]{String.valueOf(consumeStatus)});
            // count(*) always yields exactly one row, so moving to the first row is enough to read
            // the total.
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            LogHelper.e(TAG, "getBizDataCountByStatus error:"+e.toString());
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     *查询db中待报数据
     * @return
     */
    public Map<String, String> getBizDataEntries() {

        // Keyed by TIMESTAMP. Rows sharing a timestamp collapse to the last one read, and the
        // HashMap drops the ORDER BY order.
        Map<String, String> bizDataEntries = new HashMap<String, String>();
        StringBuilder sqlBuilder =  new StringBuilder()
                .append("select TIMESTAMP,DATA from ").append(dbHelper.TABLE_REPORT_FAILED_DATA)
                .append(" where CONSUME_STATUS = 0 order by TIMESTAMP");

        String sql = sqlBuilder.toString();

        Cursor cursor = null;
        try {
            SQLiteDatabase dbCon = dbHelper.getReadableDatabase();
            cursor = dbCon.rawQuery(sql, null);

            while (cursor.moveToNext()) {

                // Column 0 is TIMESTAMP and column 1 is DATA, matching the select list above.
                bizDataEntries.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getBizDataEntries error:"+e.toString());
            e.printStackTrace();
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
        return bizDataEntries;
    }

    /**
     *db 插入数据
     * @param dataEntry
     */
    public void insertBizEntry(BizDataEntry dataEntry) {
        SQLiteDatabase dbCon = dbHelper.getWritableDatabase();
        dbCon.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("EVENT_TYPE", dataEntry.getEventType());
            values.put("TIMESTAMP", dataEntry.getTimestamp());
            values.put("UID", dataEntry.getUserId());
            values.put("SERVER_ID", dataEntry.getServerId());
            values.put("ROLE_ID", dataEntry.getRoleId());
            values.put("DATA", dataEntry.getData());
            values.put("CONSUME_STATUS", dataEntry.getConsumeStatus());
            // With CONFLICT_IGNORE, a row the table's constraints reject is skipped without an
            // exception, so the caller is not told it was dropped.
            dbCon.insertWithOnConflict(dbHelper.TABLE_REPORT_FAILED_DATA, null, values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            dbCon.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertBizEntry error:"+e.toString());
            e.printStackTrace();
        } finally {
            dbCon.endTransaction();
        }
    }

    /**
     * 更新db 数据上报状态 0：未上报，1：已上报
     * @param uniqueKey
     */
    public void updateBizEntryStatus(String uniqueKey) {
        // Every row with this TIMESTAMP is set to 1, so duplicates of one timestamp are all marked
        // together.
        String sql = "update " + dbHelper.TABLE_REPORT_FAILED_DATA
                + " set CONSUME_STATUS  = 1 where TIMESTAMP =?";
        Object[] selectionArgs = new Object[]{ uniqueKey };
        SQLiteDatabase dbCon = dbHelper.getWritableDatabase();
        dbCon.beginTransaction();
        try {
            dbCon.execSQL(sql,selectionArgs);
            dbCon.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateBizEntryStatus error:"+e.toString());
            e.printStackTrace();
        } finally {
            dbCon.endTransaction();
        }
    }

}
