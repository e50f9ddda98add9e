/*
 * Implements DnsDao on SQLite through DnsSqliteHelper. Each write opens the writable database and
 * wraps a single statement in a transaction. The transaction is marked successful only after the
 * statement runs and is ended in finally, so a failure rolls it back; the exception is logged, not
 * rethrown. Reads map cursor columns by position onto model setters and close the cursor in
 * finally. On any exception a read returns whatever it built so far. Methods are synchronous, so
 * threading is up to callers such as QueryManager.
 */
package com.lanrato.riversdk.core.net.dns.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.net.dns.model.IPAddressData;
import com.lanrato.riversdk.core.net.dns.model.IPConnectInfo;

import java.util.ArrayList;
import java.util.List;

class DnsDaoImpl implements DnsDao, DnsDbConstants {

    private static final String TAG = "DNSDaoImpl";

    /**
     * Opens the database lazily on the first getWritableDatabase or getReadableDatabase call. It
     * is built on the application context, so the DAO holds no shorter-lived context.
     */
    private final DnsSqliteHelper dbHelper;

    public DnsDaoImpl(Context context) {
        this.dbHelper = new DnsSqliteHelper(context.getApplicationContext());
    }

    @Override
    @Deprecated
    public void addAddressData(IPAddressData addrDat) {
        // Null input is ignored without touching the database.
        if(addrDat == null) {
            return;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert into " + TABLE_NAME_ADDRESS_DATA
                    + " (HOSTNAME, IP, NET_SP, TTL, EXPIRED_TIME, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
            Object[] bindArgs = { addrDat.getHost(), addrDat.getIp(), addrDat.getNetSp(), addrDat.getTtl(), addrDat.getExpiredTime(), addrDat.getTimestamp() };
            db.execSQL(sql, bindArgs);
            // Reached only if execSQL did not throw. endTransaction in finally then commits;
            // otherwise it rolls back. Exceptions other than SQLException still propagate, after
            // the rollback.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds a row with no duplicate check: two calls with the same host, ip and date create two
     * rows, and getConnectInfo then returns only one of them. SQLite assigns ID.
     */
    @Override
    public void addConnectInfo(IPConnectInfo connectInfo) {
        if (connectInfo == null) {
            return;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "insert into " + TABLE_NAME_IP_CONNECT_INFO_DATA
                    + " (HOSTNAME, IP, NET_SP, RTT, SUCC_COUNT, ERROR_COUNT, LAST_SUCC_TIME, LAST_FAIL_TIME, TIMESTAMP, DATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Order must match the ten placeholders. The long times are bound into VARCHAR
            // columns, whose text affinity stores them as text, which is why readers use getString
            // and Long.parseLong.
            Object[] bindArgs = {
                    connectInfo.getHost(), connectInfo.getIp(),
                    connectInfo.getNetSp(), connectInfo.getRtt(),
                    connectInfo.getTotalSuccCount(), connectInfo.getTotalErrorCount(),
                    connectInfo.getLastSuccTime(), connectInfo.getLastFailedTime(),
                    connectInfo.getTimestamp(), connectInfo.getDate()
            };
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "addConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes rows whose DATE sorts before beforeDate as text. Example: beforeDate "10" keeps a
     * row dated "9", because "9" sorts after "10" as a string. Unlike the insert and update
     * methods, this catches every Exception.
     */
    @Override
    public void deleteConnectInfos(String beforeDate) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String whereClause = COL_DATE + " < ? ";
            String[] whereArgs = { beforeDate };
            db.delete(TABLE_NAME_IP_CONNECT_INFO_DATA, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes all rows, not the table: the schema stays and new inserts work right away.
     */
    @Override
    public void deleteTable() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "delete from " + TABLE_NAME_IP_CONNECT_INFO_DATA;
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "deleteTable error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    @Deprecated
    public List<IPAddressData> getAllAddressDatas() {
        // Column indexes follow the select list, so index 0 is ID, which is not copied into the
        // model.
        List<IPAddressData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String sql = "select " + COL_ID
                    + ", " + COL_HOSTNAME
                    + ", " + COL_IP
                    + ", " + COL_NET_SP
                    + ", " + COL_TTL
                    + ", " + COL_EXPIRED_TIME
                    + ", " + COL_TIMESTAMP
                    + " from " + TABLE_NAME_ADDRESS_DATA;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                IPAddressData data = new IPAddressData();
                data.setHost(cursor.getString(1));
                data.setIp(cursor.getString(2));
                data.setNetSp(cursor.getString(3));
                data.setTtl(cursor.getInt(4));
                // A null or non-numeric value throws here. The catch then ends the loop, and rows
                // already added are still returned.
                data.setExpiredTime(Long.parseLong(cursor.getString(5)));
                data.setTimestamp(Long.parseLong(cursor.getString(6)));
                list.add(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllAddressDatas error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * With a non-empty date, returns rows whose DATE is at or after it as text; with null or
     * empty, returns every row. There is no ORDER BY, so row order is whatever SQLite yields.
     */
    @Override
    public List<IPConnectInfo> getAllConnectInfos(String date) {
        List<IPConnectInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String sql = "select " + COL_ID
                    + ", " + COL_HOSTNAME
                    + ", " + COL_IP
                    + ", " + COL_NET_SP
                    + ", " + COL_RTT
                    + ", " + COL_SUCC_COUNT
                    + ", " + COL_ERROR_COUNT
                    + ", " + COL_LAST_SUCCESS_TIME
                    + ", " + COL_LAST_FAIL_TIME
                    + ", " + COL_TIMESTAMP
                    + ", " + COL_DATE
                    + " from " + TABLE_NAME_IP_CONNECT_INFO_DATA;
            String[] selectionArgs = null;
            if (StringVerifyUtil.isNotEmpty(date)) {
                sql = sql + " where " + COL_DATE + " >= ?";
                selectionArgs = new String[]{date};
            }
            // selectionArgs stays null when the query has no placeholder, which rawQuery accepts.
            cursor = db.rawQuery(sql,selectionArgs);
            while (cursor.moveToNext()) {
                IPConnectInfo data = new IPConnectInfo();
                data.setHost(cursor.getString(1));
                data.setIp(cursor.getString(2));
                data.setNetSp(cursor.getString(3));
                data.setRtt(cursor.getInt(4));
                data.setTotalSuccCount(cursor.getInt(5));
                data.setTotalErrorCount(cursor.getInt(6));
                // One row with an unparseable time stops the loop. Earlier rows are returned and
                // later ones are dropped without notice.
                data.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                data.setLastFailedTime(Long.parseLong(cursor.getString(8)));
                data.setTimestamp(Long.parseLong(cursor.getString(9)));
                data.setDate(cursor.getString(10));
                list.add(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllConnectInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Requires an exact match on all three values. It returns null both when no row matches and
     * when the read fails; QueryManager treats either case as a signal to insert.
     */
    @Override
    public IPConnectInfo getConnectInfo(String hostName, String ip, String date) {
        IPConnectInfo data = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            String sql = "select " + COL_ID
                    + ", " + COL_HOSTNAME
                    + ", " + COL_IP
                    + ", " + COL_NET_SP
                    + ", " + COL_RTT
                    + ", " + COL_SUCC_COUNT
                    + ", " + COL_ERROR_COUNT
                    + ", " + COL_LAST_SUCCESS_TIME
                    + ", " + COL_LAST_FAIL_TIME
                    + ", " + COL_TIMESTAMP
                    + ", " + COL_DATE
                    + " from " + TABLE_NAME_IP_CONNECT_INFO_DATA
                    + " where " + COL_HOSTNAME + " = ? and " + COL_IP + " = ? AND " + COL_DATE + " = ?";
            cursor = db.rawQuery(sql, new String[]{hostName, ip, date});
            // Only the first matching row is read, even if duplicates exist.
            if (cursor.moveToNext()) {
                data = new IPConnectInfo();
                data.setHost(cursor.getString(1));
                data.setIp(cursor.getString(2));
                data.setNetSp(cursor.getString(3));
                data.setRtt(cursor.getInt(4));
                data.setTotalSuccCount(cursor.getInt(5));
                data.setTotalErrorCount(cursor.getInt(6));
                data.setLastSuccTime(Long.parseLong(cursor.getString(7)));
                data.setLastFailedTime(Long.parseLong(cursor.getString(8)));
                data.setTimestamp(Long.parseLong(cursor.getString(9)));
                data.setDate(cursor.getString(10));
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    @Override
    @Deprecated
    public void updateAddressData(IPAddressData addrDat) {
        Object[] bindArgs = {addrDat.getNetSp(), addrDat.getExpiredTime(), addrDat.getTimestamp(), addrDat.getHost(), addrDat.getIp()};

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "update " + TABLE_NAME_ADDRESS_DATA
                    + " set " + COL_NET_SP + "  = ? ,"
                    + COL_EXPIRED_TIME + "  = ? ," + COL_TIMESTAMP + "  = ? where "
                    + COL_HOSTNAME + " =? and " + COL_IP + " =?";
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPAddressData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * connectInfo must be non-null, because its getters run before the transaction opens. Only
     * NET_SP, the counts and the times change; RTT and ID keep their stored values. If no row
     * matches, nothing changes and no error is raised.
     */
    @Override
    public void updateConnectInfo(IPConnectInfo connectInfo) {
        // Order must follow the placeholders: six SET values, then host, date and ip, in the order
        // the where clause lists them rather than host, ip, date.
        Object[] bindArgs = {
                connectInfo.getNetSp(), connectInfo.getTotalSuccCount(),
                connectInfo.getTotalErrorCount(), connectInfo.getLastSuccTime(),
                connectInfo.getLastFailedTime(), connectInfo.getTimestamp(),
                connectInfo.getHost(), connectInfo.getDate(),
                connectInfo.getIp()
        };
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "update " + TABLE_NAME_IP_CONNECT_INFO_DATA
                    + " set "
                    + COL_NET_SP + "=? ,"
                    + COL_SUCC_COUNT + "=? ,"
                    + COL_ERROR_COUNT + "=? ,"
                    + COL_LAST_SUCCESS_TIME + "=? ,"
                    + COL_LAST_FAIL_TIME + "=? ,"
                    + COL_TIMESTAMP + "=? "
                    + "where "
                    + COL_HOSTNAME + "=? and "
                    + COL_DATE + "=? and "
                    + COL_IP + "=?";
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateIPConnectInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
