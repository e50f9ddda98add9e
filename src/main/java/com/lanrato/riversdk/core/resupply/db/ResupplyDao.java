/*
 * Stores local copies of purchase orders and store purchase records in two SQLite tables opened
 * through ResupplyDBHelper, and reads them back for later matching and resupply. Each write opens
 * the writable database, runs one statement inside its own transaction, and marks it successful
 * only if the statement returns normally. Each read runs a raw query and maps every row's columns
 * by position into an OrderInfo or StorePurchaseData, closing the cursor in a finally block.
 * Errors are logged and swallowed, so callers see an empty list, a null, a zero count or an
 * unchanged table rather than an exception. Orders are linked by TRANS_ID and ordered by
 * TIMESTAMP; purchase records are reached by ORDER_ID or PURCHASE_TOKEN.
 */
package com.lanrato.riversdk.core.resupply.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method is a self-contained, synchronous database call with no state kept between
 * calls other than the shared helper, so callers can mix them in any order once an instance
 * exists.
 */
@RiverLogger
public class ResupplyDao {
    private static final String TAG = "ResupplyDao";

    /**
     * Static, so all instances share one helper; every constructor call replaces it, and methods
     * on older instances then go through the newest helper.
     */
    private static ResupplyDBHelper dbHelper;

    public ResupplyDao(Context context) {
        // The application context is used so the helper does not hold on to the caller's context
        // when that context is short-lived.
        dbHelper = new ResupplyDBHelper(context.getApplicationContext());
    }

    /**
     * 根据TransId从订单记录表中删除指定订单
     *
     * @param transId 订单记录唯一ID
     */
    public void delOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "delOrderInfoByTransId transId=" + transId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The same pattern is used by every write below: begin, run the statement, mark
        // successful, and always end in finally, which commits only when setTransactionSuccessful
        // was reached and otherwise rolls back.
        db.beginTransaction();
        try {
            // Deleting a TRANS_ID that is not present removes zero rows and is not treated as an
            // error.
            db.delete(ResupplyDBHelper.TABLE_ORDER_INFO, " TRANS_ID = ?", new String[]{transId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delOrderInfoByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            // Ending the transaction in finally keeps the connection from being left inside an
            // open transaction when the delete throws.
            db.endTransaction();
        }
    }

    /**
     * 根据复制状态，从订单记录表中删除符合条件的指定数量的订单记录，
     * 结果：删除复制时间靠前的指定数量的订单记录
     *
     * @param status 订单复制状态
     * @param count  指定删除订单数量
     */
    public void delOrderInfos(int status, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " count=" + count);

        // The inner select picks the ORDER_ID values of the oldest matching rows by TIMESTAMP, and
        // the outer delete removes every row whose ORDER_ID is in that set, so rows sharing an
        // ORDER_ID with a chosen row are removed too, and rows whose ORDER_ID is NULL never match
        // IN.
        String sql = "delete from " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " where ORDER_ID in (select ORDER_ID from " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " where STATUS = ? order by TIMESTAMP limit ?)";

        // Values are bound in placeholder order: status for STATUS, then count for LIMIT. In
        // SQLite a negative LIMIT means no limit, so count -1 deletes every row with that status,
        // and count 0 deletes none.
        Object[] bindArgs = new Object[]{status, count};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // This method catches only SQLException; any other runtime exception propagates to the
            // caller after the finally block has rolled the transaction back.
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据orderId从购买记录表中删除指定购买记录
     *
     * @param gpOrderId GPorderId
     */
    public void delPurchaseDataByOrderId(String gpOrderId) {
        LogHelper.d(TAG, "delPurchaseDataByOrderId gpOrderId=" + gpOrderId);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every purchase row with this ORDER_ID, so duplicates sharing an ORDER_ID all
            // go at once.
            db.delete(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, " ORDER_ID = ?", new String[]{gpOrderId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单purchaseToken从购买记录表中删除指定购买记录
     *
     * @param purchaseToken 订单purchaseToken
     */
    public void delPurchaseDataByPurchaseToken(String purchaseToken) {
        LogHelper.d(TAG, "delPurchaseDataByPurchaseToken purchaseToken=" + purchaseToken);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Same as the ORDER_ID delete but keyed on PURCHASE_TOKEN; a token not present removes
            // nothing.
            db.delete(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, " PURCHASE_TOKEN = ?", new String[]{purchaseToken});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogHelper.e(TAG, "delPurchaseDataByPurchaseToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 将【备份的】购买记录表中的购买记录读取到列表
     *
     * @return 购买记录列表
     */
    public List<StorePurchaseData> getAllStorePurchaseData() {
        LogHelper.d(TAG, "getAllStorePurchaseData");

        // The list is created before the query so an error midway still returns whatever rows were
        // read up to that point instead of null.
        List<StorePurchaseData> purchaseList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The select lists columns in a fixed order; the getString/getInt indices below depend
            // on exactly this order, so adding or moving a column means renumbering them.
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, PURCHASE_TIME, " +
                    "DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, ORIGIN_PURCHASE_DATA, " +
                    "PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE from " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA;

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String platform = cursor.getString(0);
                // PLATFORM must hold an exact Platform constant name; an unknown name throws
                // IllegalArgumentException and a NULL throws NullPointerException, either of which
                // ends the loop and leaves only the rows read before it.
                StorePurchaseData data = new StorePurchaseData(PlatformInfo.Platform.valueOf(platform));
                data.setOrderId(cursor.getString(1));
                data.setPackageName(cursor.getString(2));
                data.setProductId(cursor.getString(3));
                data.setPurchaseTime(cursor.getString(4));
                data.setDeveloperPayload(cursor.getString(5));
                data.setPurchaseId(cursor.getString(6));
                // PURCHASE_STATE, CONSUME_STATUS and PURCHASE_TYPE are read as ints, while the
                // timestamps are kept as strings exactly as stored.
                data.setPurchaseState(cursor.getInt(7));
                data.setSignature(cursor.getString(8));
                data.setOriginPurchaseData(cursor.getString(9));
                data.setPurchaseToken(cursor.getString(10));
                data.setTimestamp(cursor.getString(11));
                data.setConsumeStatus(cursor.getInt(12));
                data.setPurchaseType(cursor.getInt(13));

                purchaseList.add(data);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAllStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                // Closing in finally releases the cursor on both the normal and the exception
                // path.
                cursor.close();
            }
        }

        // Logs the whole list converted to a string, so this runs once per call after the cursor
        // is closed.
        LogHelper.e(TAG, "getAllStorePurchaseData res:" + StringVerifyUtil.objectToString(purchaseList));
        return purchaseList;
    }

    /**
     * 根据订单TransId从订单记录表中获取订单记录
     *
     * @param transId 订单记录唯一ID
     * @return 订单记录
     */
    public OrderInfo getOrderInfoByTransId(String transId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + transId);

        Cursor cursor = null;
        try {
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, " +
                    "CP_ORDER_ID, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, " +
                    "PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY," +
                    " CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE from " +
                    ResupplyDBHelper.TABLE_ORDER_INFO + " where TRANS_ID = ?";

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The transId is passed as a bound argument rather than concatenated into the SQL
            // text.
            cursor = db.rawQuery(sql, new String[]{transId});
            // Although written as a loop, the return inside means only the first matching row is
            // mapped; any further rows with the same TRANS_ID are ignored.
            while (cursor.moveToNext()) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));

                String localCurrency = cursor.getString(8);
                String productPrice = cursor.getString(9);
                String platformStr = cursor.getString(10);
                // An empty PLATFORM maps to a null platform, mirroring insertOrderInfo, which
                // writes an empty string when the order has no platform; a NULL or unknown name
                // throws and the method returns null.
                PlatformInfo.Platform platform = "".equals(platformStr) ? null : PlatformInfo.Platform
                        .valueOf(platformStr);
                orderInfo.setPlatform(platform);
                orderInfo.setPurchaseType(cursor.getInt(11));
                String productId = cursor.getString(12);
                orderInfo.setProductId(productId);
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));
                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));
                orderInfo.setStatus(cursor.getInt(21));
                orderInfo.setReward(cursor.getString(22));
                orderInfo.setPurchaseMode(cursor.getString(23));

                // product detail
                PurchaseProductDetails productDetail = new PurchaseProductDetails(platform);
                // LOCAL_CURRENCY and LOCAL_MONEY are not stored on the order itself but rebuilt
                // into a PurchaseProductDetails object, with PRODUCT_ID reused as its product id,
                // so callers read price data through getProductDetails.
                productDetail.setCurrencyCode(localCurrency);
                productDetail.setPriceMicros(productPrice);
                productDetail.setProductId(productId);
                orderInfo.setProductDetails(productDetail);

                // Returning inside try still runs the finally block, so the cursor is closed
                // before the order reaches the caller.
                return orderInfo;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrderInfoByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Reached when no row matched or any exception was caught; callers cannot tell those two
        // cases apart.
        return null;
    }

    /**
     * 将【备份的】订单表中的订单记录按时间倒序读取到列表
     *
     * @param limit 读取数量上限，小于0时不限制
     * @return 订单记录列表
     */
    public List<OrderInfo> getOrderInfos(int limit) {
        LogHelper.d(TAG, "getOrderInfos limit=" + limit);

        List<OrderInfo> orderInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, " +
                    "CP_ORDER_ID, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, " +
                    "PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY," +
                    " CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE from " +
                    ResupplyDBHelper.TABLE_ORDER_INFO + " order by TIMESTAMP desc";

            // Only a non-negative limit adds a LIMIT clause, so limit 0 returns an empty list and
            // any negative value returns every order, newest TIMESTAMP first.
            if (limit >= 0) {
                // The limit is concatenated as an int, not bound, so the value can only be a
                // number.
                sql = sql + " limit " + limit;
            }

            cursor = db.rawQuery(sql, null);
            // Unlike the single-row lookups, this loop maps every row and appends it, keeping the
            // descending TIMESTAMP order of the query.
            while (cursor.moveToNext()) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));
                String localCurrency = cursor.getString(8);
                String productPrice = cursor.getString(9);
                String platformStr = cursor.getString(10);
                // A row whose PLATFORM is neither empty nor a valid constant name throws here, and
                // the caught exception ends the loop, so the list holds only the newer orders read
                // before that row.
                PlatformInfo.Platform platform = "".equals(platformStr) ? null : PlatformInfo.Platform
                        .valueOf(platformStr);
                orderInfo.setPlatform(platform);
                orderInfo.setPurchaseType(cursor.getInt(11));
                String productId = cursor.getString(12);
                orderInfo.setProductId(productId);
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));
                //product detail
                PurchaseProductDetails productDetail = new PurchaseProductDetails(platform);
                productDetail.setCurrencyCode(localCurrency);
                productDetail.setPriceMicros(productPrice);
                productDetail.setProductId(productId);
                orderInfo.setProductDetails(productDetail);

                // Column indices 17 to 23 are read after the product details are built; the order
                // of setter calls does not matter because each reads a fixed index of the same
                // row.
                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));

                orderInfo.setStatus(cursor.getInt(21));

                orderInfo.setReward(cursor.getString(22));
                orderInfo.setPurchaseMode(cursor.getString(23));

                orderInfoList.add(orderInfo);
            }


        } catch (Exception e) {
            LogHelper.e(TAG, "getAllOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Never null: on error or an empty table the caller gets an empty or partial list.
        return orderInfoList;
    }

    /**
     * 从订单记录表中查询指定复制状态的订单记录数量
     *
     * @param status 订单复制state
     * @return 对应状态的订单记录数量
     */
    public long getOrdersCountByStatus(int status) {
        LogHelper.d(TAG, "getOrdersCountByStatus status=" + status);

        long count = 0;
        Cursor cursor = null;
        try {
            // count(*) always yields exactly one row, even when no order has the status, so
            // moveToFirst below always lands on a row and the result is 0 in that case.
            String sql = "select count(*) from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where STATUS = ?";

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The status is bound as its decimal string; how it compares with the stored STATUS
            // value follows SQLite's comparison rules for that column.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(status)});
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            LogHelper.e(TAG, "getOrdersCountByStatus error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Stays 0 when the query throws, which looks the same to callers as having no orders with
        // that status.
        return count;
    }

    /**
     * 根据orderId,从【备份的】购买表中获取对应购买记录
     *
     * @param gpOrderId 根据orderId
     * @return 购买记录
     */
    public StorePurchaseData getPurchaseDataByOrderId(String gpOrderId) {
        LogHelper.d(TAG, "getPurchaseDataByOrderId gpOrderId=" + gpOrderId);

        Cursor cursor = null;
        try {
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, " +
                    "PURCHASE_TIME, DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, " +
                    "ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE from " +
                    ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " where ORDER_ID = ?";

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Keyed on ORDER_ID; if several purchase rows share it, only the first row the cursor
            // returns is mapped.
            cursor = db.rawQuery(sql, new String[]{gpOrderId});
            while (cursor.moveToNext()) {
                // The platform is converted directly with valueOf, with no empty-string check as
                // the order queries have, so an empty, NULL or unknown PLATFORM throws and the
                // method returns null.
                StorePurchaseData data =
                        new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                data.setOrderId(cursor.getString(1));
                data.setPackageName(cursor.getString(2));
                data.setProductId(cursor.getString(3));
                data.setPurchaseTime(cursor.getString(4));
                data.setDeveloperPayload(cursor.getString(5));
                data.setPurchaseId(cursor.getString(6));
                data.setPurchaseState(cursor.getInt(7));
                data.setSignature(cursor.getString(8));
                data.setOriginPurchaseData(cursor.getString(9));
                data.setPurchaseToken(cursor.getString(10));
                data.setTimestamp(cursor.getString(11));
                data.setConsumeStatus(cursor.getInt(12));
                data.setPurchaseType(cursor.getInt(13));

                // Returns from within the loop, so the cursor is closed by the finally block right
                // after the first row is mapped.
                return data;
            }

        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseDataByGPOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Null means no matching purchase row or a failed read or mapping.
        return null;
    }

    /**
     * 根据订单的purchaseToken,从【备份的】购买记录表中获取对应购买记录
     *
     * @param purchaseToken 订单的purchaseToken
     * @return 购买记录
     */
    public StorePurchaseData getPurchaseDataByPurchaseToken(String purchaseToken) {
        LogHelper.d(TAG, "getPurchaseDataByPurchaseToken purchaseToken=" + purchaseToken);

        Cursor cursor = null;
        try {
            String sql = "select PLATFORM, ORDER_ID, PACKAGE_NAME, PRODUCT_ID, " +
                    "PURCHASE_TIME, DEVELOPER_PAYLOAD, PURCHASE_ID, PURCHASE_STATE, SIGNATURE, " +
                    "ORIGIN_PURCHASE_DATA, PURCHASE_TOKEN, TIMESTAMP, CONSUME_STATUS, PURCHASE_TYPE from " +
                    ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA + " where PURCHASE_TOKEN = ?";

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Same mapping as the ORDER_ID lookup but filtered on PURCHASE_TOKEN.
            cursor = db.rawQuery(sql, new String[]{purchaseToken});
            while (cursor.moveToNext()) {
                StorePurchaseData data =
                        new StorePurchaseData(PlatformInfo.Platform.valueOf(cursor.getString(0)));
                data.setOrderId(cursor.getString(1));
                data.setPackageName(cursor.getString(2));
                data.setProductId(cursor.getString(3));
                data.setPurchaseTime(cursor.getString(4));
                data.setDeveloperPayload(cursor.getString(5));
                data.setPurchaseId(cursor.getString(6));
                data.setPurchaseState(cursor.getInt(7));
                data.setSignature(cursor.getString(8));
                data.setOriginPurchaseData(cursor.getString(9));
                data.setPurchaseToken(cursor.getString(10));
                data.setTimestamp(cursor.getString(11));
                data.setConsumeStatus(cursor.getInt(12));
                data.setPurchaseType(cursor.getInt(13));

                // The first row with this token is returned; any others are ignored.
                return data;
            }

        } catch (Exception e) {
            LogHelper.e(TAG, "getPurchaseDataByPurchaseToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Null covers both a token that is not stored and a row whose PLATFORM cannot be
        // converted.
        return null;
    }

    /**
     * 将订单记录保存在本地
     *
     * @param orderInfo 订单记录
     */
    public void insertOrderInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "insertOrderInfo info=" + orderInfo);

        //添加订单时没有时间戳，则设置当前系统时间
        if (TextUtils.isEmpty(orderInfo.getTimestamp())) {
            // The caller's OrderInfo is changed in place, so after the call it carries the
            // generated timestamp, the current epoch milliseconds as a decimal string; an existing
            // non-empty timestamp is kept as is.
            orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }

        // The timestamp is filled in before the transaction starts so the stored row and the
        // caller's object hold the same value.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("UID", orderInfo.getUserId());
            contentValues.put("LOGIN_ACCOUNT", orderInfo.getLoginAccount());
            contentValues.put("ROLE_ID", orderInfo.getRoleId());
            contentValues.put("ROLE_NAME", orderInfo.getRoleName());
            contentValues.put("ROLE_LEVEL", orderInfo.getRoleLevel());
            contentValues.put("SERVER_ID", orderInfo.getServerId());
            contentValues.put("CP_ORDER_ID", orderInfo.getCpOrderId());
            contentValues.put("REMARK", orderInfo.getRemark());
            contentValues.put("CP_PRODUCT_ID", orderInfo.getCpProductId());
            contentValues.put("CP_TAG_CURRENCY", orderInfo.getTagCurrency());
            contentValues.put("CP_TAG_MONEY", orderInfo.getTagMoney());
            contentValues.put("CP_PRODUCT_DESC", orderInfo.getProductDesc());
            PurchaseProductDetails productDetail = orderInfo.getProductDetails();
            String productPrice = "";
            String localCurrency = "";
            // Price and currency are taken only from product details that pass isValid; otherwise
            // both columns get empty strings rather than NULL.
            if (productDetail != null && productDetail.isValid()) {
                productPrice = productDetail.getPriceMicros();
                localCurrency = productDetail.getCurrencyCode();
            }
            contentValues.put("LOCAL_CURRENCY", localCurrency);
            contentValues.put("LOCAL_MONEY", productPrice);
            PlatformInfo.Platform platform = orderInfo.getPlatform();
            // A null platform is written as an empty string, which the order queries read back as
            // a null platform instead of failing on valueOf.
            contentValues.put("PLATFORM", platform != null ? platform.name() : "");
            contentValues.put("PURCHASE_TYPE", orderInfo.getPurchaseType());
            contentValues.put("PRODUCT_ID", orderInfo.getProductId());
            contentValues.put("ORDER_ID", orderInfo.getOrderId());
            contentValues.put("TIMESTAMP", orderInfo.getTimestamp());
            contentValues.put("STATUS", orderInfo.getStatus());
            contentValues.put("EXT", orderInfo.getExt());
            contentValues.put("TRANS_ID", orderInfo.getTransId());
            // IS_REWARD is read back later with getString and passed to setReward as a string.
            contentValues.put("IS_REWARD", orderInfo.isReward());
            contentValues.put("PURCHASE_MODE", orderInfo.getPurchaseMode());

            // With CONFLICT_IGNORE, an insert that would break a table constraint leaves the
            // existing row untouched and no exception is raised, so the transaction still commits
            // with nothing new written.
            db.insertWithOnConflict(ResupplyDBHelper.TABLE_ORDER_INFO, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            LogHelper.e(TAG, "insertOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 将订单购买信息保存在本地
     *
     * @param storePurchaseData 订单购买信息
     */
    public void insertStorePurchaseData(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "insertStorePurchaseData storePurchaseData=" + storePurchaseData);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            // The platform is stored as its string form and read back through Platform.valueOf, so
            // the two must match; a null platform throws a NullPointerException, which the
            // SQLException catch does not handle, so it reaches the caller after the rollback.
            contentValues.put("PLATFORM", storePurchaseData.getPlatform().toString());
            contentValues.put("ORDER_ID", storePurchaseData.getOrderId());
            contentValues.put("PACKAGE_NAME", storePurchaseData.getPackageName());
            contentValues.put("PRODUCT_ID", storePurchaseData.getProductId());
            contentValues.put("PURCHASE_TIME", storePurchaseData.getPurchaseTime());
            contentValues.put("DEVELOPER_PAYLOAD", storePurchaseData.getDeveloperPayload());
            contentValues.put("PURCHASE_ID", storePurchaseData.getPurchaseId());
            contentValues.put("PURCHASE_STATE", storePurchaseData.getPurchaseState());
            contentValues.put("SIGNATURE", storePurchaseData.getSignature());
            contentValues.put("ORIGIN_PURCHASE_DATA", storePurchaseData.getOriginPurchaseData());
            contentValues.put("PURCHASE_TOKEN", storePurchaseData.getPurchaseToken());
            contentValues.put("TIMESTAMP", storePurchaseData.getTimestamp());
            contentValues.put("CONSUME_STATUS", storePurchaseData.getConsumeStatus());
            contentValues.put("PURCHASE_TYPE", storePurchaseData.getPurchaseType());

            // As with orders, a conflicting purchase row is skipped silently and the stored row
            // keeps its old values.
            db.insertWithOnConflict(ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "insertStorePurchaseData error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新购买信息在本地的消费状态
     *
     * @param gpOrderId     订单orderId
     * @param consumeStatus 订单消费状态
     */
    public void updateConsumeStatusByOrderId(String gpOrderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByOrderId gpOrderId=" + gpOrderId + " consumeStatus=" + consumeStatus);

        // Updates the consume status on every purchase row with this ORDER_ID; an unknown ORDER_ID
        // changes nothing and raises no error.
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA +
                " set CONSUME_STATUS  = ? " +
                "where ORDER_ID =?";

        // Bind order follows the placeholders: the new status first, then the ORDER_ID for the
        // where clause.
        Object[] bindArgs = new Object[]{consumeStatus, gpOrderId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByGPOrderId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新购买记录中的购买记录在本地的消费状态
     *
     * @param purchaseToken 订单的purchaseToken
     * @param consumeStatus 订单消费状态
     */
    public void updateConsumeStatusByPurToken(String purchaseToken, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusByPurToken purchaseToken=" + purchaseToken + "" + " consumeStatus=" + consumeStatus);

        // Same update keyed on PURCHASE_TOKEN, for records reached by token instead of order id.
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA +
                " set CONSUME_STATUS  = ? " +
                "where PURCHASE_TOKEN =?";

        Object[] bindArgs = new Object[]{consumeStatus, purchaseToken};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateConsumeStatusByPurToken error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单orderId更新购买信息在本地保存的开发者payload
     *
     * @param gpOrderId        订单orderId
     * @param developerPayload 开发者payload
     */
    public void updateDeveloperPayload(String gpOrderId, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayload gpOrderId=" + gpOrderId + " developerPayload=" + developerPayload);

        // Replaces DEVELOPER_PAYLOAD on all purchase rows with this ORDER_ID; the bind array puts
        // the payload first to match the SET placeholder.
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA +
                " set DEVELOPER_PAYLOAD  = ? " +
                "where ORDER_ID =?";

        Object[] bindArgs = new Object[]{developerPayload, gpOrderId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayload error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单purchaseToken更新购买信息在本地保存的开发者payload
     *
     * @param purchaseToken    purchaseToken
     * @param developerPayload 开发者payload
     */
    public void updateDeveloperPayloadByPurchaseToken(String purchaseToken, String developerPayload) {
        LogHelper.d(TAG, "updateDeveloperPayloadByPurchaseToken" + " purchaseToken=" + purchaseToken + " developerPayload=" + developerPayload);

        // Token-keyed counterpart of updateDeveloperPayload, bound in the same value-then-key
        // order.
        String sql = "update " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA +
                " set DEVELOPER_PAYLOAD  = ? " +
                "where PURCHASE_TOKEN =?";

        Object[] bindArgs = new Object[]{developerPayload, purchaseToken};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateDeveloperPayloadByPurchaseToken error:" + e);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新订单信息正本的状态、支付渠道、添加时间戳
     *
     * @param orderInfo 订单信息
     */
    public void updateOrderInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfo orderInfo=" + orderInfo);

        // Rewrites only STATUS, TIMESTAMP and PLATFORM on the row with this TRANS_ID; other order
        // columns keep their stored values.
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " set STATUS = ?, TIMESTAMP = ?, PLATFORM = ? " +
                "where TRANS_ID = ?";

        // The bind array is built before the transaction begins, so a null platform throws a
        // NullPointerException from name() before anything is opened or written; unlike
        // insertOrderInfo, no empty-string fallback is used here.
        Object[] bindArgs = new Object[]{orderInfo.getStatus(), orderInfo.getTimestamp(), orderInfo.getPlatform().name(), orderInfo.getTransId()};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新订单信息正本的角色信息
     *
     * @param orderInfo 订单信息
     */
    public void updateOrderRoleInfo(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderRoleInfo orderInfo=" + orderInfo);

        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " set UID = ? , LOGIN_ACCOUNT = ? , ROLE_ID = ? , ROLE_NAME = ? , ROLE_LEVEL = ? , " +
                "SERVER_ID = ? " +
                "where TRANS_ID = ?";

        // Seven values fill the six SET placeholders in column order and then the TRANS_ID for the
        // where clause.
        Object[] bindArgs = new Object[]{orderInfo.getUserId(), orderInfo.getLoginAccount(), orderInfo.getRoleId(), orderInfo.getRoleName(), orderInfo.getRoleLevel(), orderInfo.getServerId(), orderInfo.getTransId()};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderRoleInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新指定记录的订单信息正本复制状态
     *
     * @param status 订单记录的复制状态
     */
    public void updateOrderStatusByTransId(String transId, int status) {
        LogHelper.d(TAG, "updateOrderStatusByTransId transId=" + transId + " status=" + status);

        // Changes only STATUS, which is what getOrdersCountByStatus and both delOrderInfos
        // variants filter on.
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " set STATUS  = ? " +
                "where TRANS_ID =?";

        Object[] bindArgs = new Object[]{status, transId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateOrderStatusByTransId error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 订单信息商品本地货币信息
     *
     * @param transId       订单transId
     * @param productId     商品Id
     * @param localMoney    本地货币金额
     * @param localCurrency 本地货币
     */
    public void updateProductDetails(String transId, String productId, String localMoney, String localCurrency) {
        LogHelper.d(TAG, "updateProductDetails transId=" + transId + " productId=" + productId + " localMoney=" + localMoney + " localCurrency=" + localCurrency);

        // The where clause needs both TRANS_ID and PRODUCT_ID to match, so a productId that
        // differs from the stored one updates nothing.
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " set LOCAL_MONEY = ?, LOCAL_CURRENCY  = ? " +
                "where TRANS_ID = ? AND PRODUCT_ID = ?";

        // Bind order: LOCAL_MONEY, LOCAL_CURRENCY, then the two keys, matching the placeholder
        // order in the SQL.
        Object[] bindArgs = new Object[]{localMoney, localCurrency, transId, productId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateProductDetails error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新指定记录的订单信息orderId
     *
     * @param transId 订单记录唯一ID
     * @param orderId 新的订单号
     */
    public void updateSDKOrderId(String transId, String orderId) {
        LogHelper.d(TAG, "updateSDKOrderId transId=" + transId + " orderId=" + orderId);

        // Only ORDER_ID is replaced; the row is still found by its TRANS_ID, which does not
        // change.
        String sql = "update " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " set ORDER_ID  = ? " +
                "where TRANS_ID =?";

        Object[] bindArgs = new Object[]{orderId, transId};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "updateSDKOrderIdAsync error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 根据订单productId以及购买时间从订单记录表中匹配对应订单
     *
     * @param productId         订单产品ID
     * @param purchaseTimestamp 购买的时间戳
     * @return db中规定productId下符合的最近点击时间的订单信息
     */
    public OrderInfo matchOrderInfo(String productId, String purchaseTimestamp) {
        LogHelper.d(TAG, "matchOrderInfo productId=" + productId + " purchaseTimestamp=" + purchaseTimestamp);

        Cursor cursor = null;
        try {
            // Selects the newest order for this product whose TIMESTAMP is not after the purchase
            // time; for example, with orders at 100 and 200 and a purchase at 150, the order at
            // 100 is returned, and a purchase at 50 matches none.
            String sql = "select UID, LOGIN_ACCOUNT, ROLE_ID, ROLE_NAME, ROLE_LEVEL, SERVER_ID, " +
                    "CP_ORDER_ID, REMARK, LOCAL_CURRENCY, LOCAL_MONEY, PLATFORM, PURCHASE_TYPE, " +
                    "PRODUCT_ID, ORDER_ID, TIMESTAMP, EXT, TRANS_ID, CP_PRODUCT_ID, CP_TAG_CURRENCY," +
                    " CP_TAG_MONEY, CP_PRODUCT_DESC, STATUS, IS_REWARD, PURCHASE_MODE from TABLE_ORDER_INFO" +
                    " where PRODUCT_ID = ? and TIMESTAMP <= ?" +
                    " order by TIMESTAMP desc limit 1";

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Both values are bound as strings; the TIMESTAMP comparison and ordering follow
            // SQLite's rules for the stored values.
            cursor = db.rawQuery(sql, new String[]{productId, purchaseTimestamp});
            while (cursor.moveToNext()) {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setUserId(cursor.getString(0));
                orderInfo.setLoginAccount(cursor.getString(1));
                orderInfo.setRoleId(cursor.getString(2));
                orderInfo.setRoleName(cursor.getString(3));
                orderInfo.setRoleLevel(cursor.getString(4));
                orderInfo.setServerId(cursor.getString(5));
                orderInfo.setCpOrderId(cursor.getString(6));
                orderInfo.setRemark(cursor.getString(7));

                String localCurrency = cursor.getString(8);
                String productPrice = cursor.getString(9);
                String platformStr = cursor.getString(10);
                // As in the other order queries, an empty PLATFORM becomes null and an unreadable
                // one makes the method return null.
                PlatformInfo.Platform platform = "".equals(platformStr) ? null : PlatformInfo.Platform
                        .valueOf(platformStr);
                orderInfo.setPlatform(platform);
                orderInfo.setPurchaseType(cursor.getInt(11));
                orderInfo.setProductId(cursor.getString(12));
                orderInfo.setOrderId(cursor.getString(13));
                orderInfo.setTimestamp(cursor.getString(14));
                orderInfo.setExt(cursor.getString(15));
                orderInfo.setTransId(cursor.getString(16));

                // product detail
                PurchaseProductDetails productDetail = new PurchaseProductDetails(platform);
                productDetail.setCurrencyCode(localCurrency);
                productDetail.setPriceMicros(productPrice);
                // The productId argument is used here; because the query filters on PRODUCT_ID
                // equal to it, it matches the stored value.
                productDetail.setProductId(productId);
                orderInfo.setProductDetails(productDetail);

                orderInfo.setCpProductId(cursor.getString(17));
                orderInfo.setTagCurrency(cursor.getString(18));
                orderInfo.setTagMoney(cursor.getString(19));
                orderInfo.setProductDesc(cursor.getString(20));

                orderInfo.setStatus(cursor.getInt(21));
                orderInfo.setReward(cursor.getString(22));
                orderInfo.setPurchaseMode(cursor.getString(23));

                // The query already limits the result to one row, so the first iteration is the
                // only one.
                return orderInfo;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "matchOrderInfo error:" + e.toString());
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Null means no order for this product at or before the given time, or an error while
        // reading.
        return null;
    }

    /**
     * 根据复制状态，从订单记录表中删除符合条件的指定奖励类型以及数量的订单记录，
     * 结果：删除复制时间靠前的指定数量的订单记录
     *
     * @param status 订单复制状态
     * @param count  指定删除订单数量
     */
    public void delOrderInfos(int status, String rewardType, int count) {
        LogHelper.d(TAG, "delOrderInfos status=" + status + " rewardType=" + rewardType + " count=" + count);

        // Same oldest-first delete as the two-argument variant, with IS_REWARD as an extra filter
        // on the rows whose ORDER_ID values are chosen.
        String sql = "delete from " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " where ORDER_ID in (select ORDER_ID from " + ResupplyDBHelper.TABLE_ORDER_INFO +
                " where STATUS = ? and IS_REWARD = ? order by TIMESTAMP limit ?)";

        // The values fill the placeholders in order: status, rewardType for IS_REWARD, then count
        // for LIMIT, where a negative count removes all matching rows.
        Object[] bindArgs = new Object[]{status, rewardType, count};
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL(sql, bindArgs);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogHelper.e(TAG, "delOrderInfos error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
