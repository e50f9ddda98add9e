/*
 * Holds the schema of the DNS statistics database: file name, version, table and column names, and
 * CREATE statements. DnsSqliteHelper and DnsDaoImpl implement this interface to use the names
 * unqualified.
 */
package com.lanrato.riversdk.core.net.dns.db;

interface DnsDbConstants {

    public static final String DB_NAME = "RiverSDK_dns.db";

    /**
     * Raising this makes DnsSqliteHelper.onUpgrade drop and recreate IP_CONNECT_INFO, which loses
     * all stored statistics.
     */
    public static final int DB_VERSION = 1;

    @Deprecated
    public static final String TABLE_NAME_ADDRESS_DATA = "ADDRESS_DATA";

    public static final String TABLE_NAME_IP_CONNECT_INFO_DATA = "IP_CONNECT_INFO";

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite assigns it on insert. No insert statement binds it.
     */
    public static final String COL_ID = "ID";//Integer

    public static final String COL_HOSTNAME = "HOSTNAME";//TEXT

    public static final String COL_IP = "IP";//VARCHAR(256)

    public static final String COL_NET_SP = "NET_SP";//VARCHAR(100)

    public static final String COL_TTL = "TTL";//INTEGER

    public static final String COL_EXPIRED_TIME = "EXPIRED_TIME";//VARCHAR(50)

    public static final String COL_TIMESTAMP = "TIMESTAMP";//VARCHAR(50)

    public static final String COL_RTT = "RTT";//INTEGER

    public static final String COL_SUCC_COUNT = "SUCC_COUNT";//INTEGER

    public static final String COL_ERROR_COUNT = "ERROR_COUNT";//INTEGER

    /**
     * Times are declared as VARCHAR. Numeric values stored here become text, and readers turn them
     * back with Long.parseLong.
     */
    public static final String COL_LAST_SUCCESS_TIME = "LAST_SUCC_TIME";//VARCHAR(50)

    public static final String COL_LAST_FAIL_TIME = "LAST_FAIL_TIME";//VARCHAR(50)

    /**
     * Queries compare dates as text with <, = and >=, so dates order correctly only in a format
     * whose text order matches time order.
     */
    public static final String COL_DATE = "DATE";//VARCHAR(25)

    @Deprecated
    public static final String CREATE_ADDRESS_DATA_TABLE_SQL = "CREATE TABLE " + TABLE_NAME_ADDRESS_DATA + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_HOSTNAME + " TEXT,"
            + COL_IP + " VARCHAR(256),"
            + COL_NET_SP + " VARCHAR(100),"
            + COL_TTL +" INTEGER,"
            + COL_EXPIRED_TIME + " VARCHAR(50),"
            + COL_TIMESTAMP + " VARCHAR(50)"
            + ");";

    /**
     * No unique constraint on host, ip and date. Keeping one row per key relies on the lookup
     * QueryManager runs before inserting.
     */
    public static final String CREATE_IP_CONNECT_INFO_TEBLE_SQL = "CREATE TABLE " + TABLE_NAME_IP_CONNECT_INFO_DATA + " ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_HOSTNAME + " TEXT,"
            + COL_IP + " VARCHAR(256),"
            + COL_NET_SP + " VARCHAR(100),"
            + COL_RTT + " INTEGER,"
            + COL_SUCC_COUNT + " INTEGER,"
            + COL_ERROR_COUNT + " INTEGER,"
            + COL_LAST_SUCCESS_TIME + " VARCHAR(50),"
            + COL_LAST_FAIL_TIME + " VARCHAR(50),"
            + COL_TIMESTAMP + " VARCHAR(50),"
            + COL_DATE + " VARCHAR(25)"
            + ");";


}
