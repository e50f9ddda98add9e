/*
 * Singleton SQLite store for web operation records, each row holding a type, an operation, an
 * extra parameter and a creation time. init must run before any other method, because it creates
 * the RiverDBHelper that every query and delete uses. Rows are added by insert, read by
 * queryListBefore, and removed by type, by time cutoff or singly by creation time. Time cutoffs
 * are turned into text with TimeUtil.getFormatTime and compared as strings in SQL, so results
 * depend on stored createTime values using that same format.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.utils.TimeUtil;
import com.lanrato.riversdk.core.db.RiverDBHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK操作用户JS 使用的dao
 *
 */
public class WebOperationsDao {
    public static final String DB_NAME = "WebOperations.db";
    private static final int VERSION = 1;
    public static final String TABLE = "WebOperations";

    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime";
    /**
     * Application context, so the long-lived singleton does not hold on to an Activity.
     */
    private Context mContext;
    private RiverDBHelper dbHelper;
    private static volatile WebOperationsDao instance;

    private WebOperationsDao() {
    }

    public static WebOperationsDao getInstance() {
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.mContext = context.getApplicationContext();
        // The helper is built once; a later init with another context replaces mContext but keeps
        // the first helper.
        if (dbHelper == null) {
            dbHelper = new RiverDBHelper(mContext, DB_NAME, null, VERSION);
        }
    }


    /**
     * 向数据库中插入用户操作的数据
     *
     * @param bean
     */
    public void insert(WebOperationNode bean) {
        // A null node is silently ignored.
        if (bean != null) {
            ContentValues values = new ContentValues();
            values.put(TYPE, bean.getType());
            values.put(OPERATION, bean.getOperation());
            values.put(EXTENTPARAM, bean.getExtentParam());
            // Stored as whatever string getOprationTime returns; delete later matches rows on
            // exactly this value.
            values.put(CREATETIME, bean.getOprationTime());
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.insert(TABLE, null, values);
        }
    }

    /**
     * 查找给定时间戳之前的所有用户操作
     *
     * @param timestamp 给定时间戳 单位ms
     * @return
     */
    public List<WebOperationNode> queryListBefore(long timestamp) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Strict less-than, so rows created exactly at the cutoff are excluded from the result.
        Cursor cursor = database.rawQuery("select * from " + TABLE + " where " + CREATETIME + "<?", new String[]{TimeUtil.getFormatTime(timestamp)});
        List<WebOperationNode> beans = new ArrayList<>();
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex(TYPE));
            String operation = cursor.getString(cursor.getColumnIndex(OPERATION));
            String entent = cursor.getString(cursor.getColumnIndex(EXTENTPARAM));
            String createTime = cursor.getString(cursor.getColumnIndex(CREATETIME));
            WebOperationNode bean = new WebOperationNode(type, operation, entent, createTime);
            beans.add(bean);
        }
        // Every row has already been copied into a node, so the returned list does not depend on
        // the cursor.
        cursor.close();
        return beans;
    }

    /**
     * 删除包含指定类型的数据
     * @param type
     */
    public void deleteBy(String type){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Removes every row with this type, which may be many.
        database.delete(TABLE, TYPE + " = ?", new String[]{type});
    }

    /**
     * 根据时间戳删除数据
     * @param timestamp ms 单位时间戳
     */
    public void deleteBefore(long timestamp){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Uses the same strict cutoff as queryListBefore, so calling both with one timestamp
        // deletes exactly the rows that were read, provided nothing was inserted in between.
        database.delete(TABLE, CREATETIME + " < ?", new String[]{TimeUtil.getFormatTime(timestamp)});
    }

    /**
     * 删除某一条数据数据（按主键-时间戳来删）
     * @param node
     */
    public void delete(WebOperationNode node){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Matches on creation time alone, so every row sharing that time string is removed,
        // whatever its type.
        database.delete(TABLE, CREATETIME + "=?", new String[]{node.getOprationTime()});
    }
}
