/*
 * Caches purchase product details in two layers: a static in-process map, and the
 * ApplicationPrefUtils store under PREF_FILE_NAME, which holds one JSON string per product id.
 * Writers stamp each entry with the current time in milliseconds. Readers reject an entry that
 * fails isValid() or has outlived the matching expiry from ProductCacheSettings, and evict it on
 * the way out. isOpenCache gates all writes, while each layer's own switch gates both its reads
 * and its writes. A disabled layer, bad input or a miss all return null.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品数据缓存工具类.
 * 1、支持缓存到文件，包含配置开关和过期时间。
 * 2、支持缓存到内存，包含配置开关和过期时间。
 * 3、在内存和文件缓存中增加时间戳字段来控制过期时间。
 *
 * 调用 ProductCacheUtils.getProductDetailsFromMemory 方法从内存缓存中获取商品数据
 * 调用 ProductCacheUtils.getProductDetailsFromFile 方法从文件缓存中获取商品数据
 * 调用 ProductCacheUtils.saveProductDetailsList 方法保存商品数据到内存中
 * 调用 ProductCacheUtils.saveProductDetailsToFile 方法保存商品数据到文件中
 *
 */
public class ProductCacheUtils {

    public static final String TAG = "ProductCacheUtils";
    private static final String PREF_FILE_NAME = "RIVERSDK_PURCHASE_INFO_FILE_NAME";

    /**
     * Keyed by product id and shared by all callers for the life of the process; entries leave it
     * only when a read finds them invalid or expired.
     */
    private static final Map<String, PurchaseProductDetails> memoryCache = new HashMap<>();

    public static PurchaseProductDetails getProductDetailsFromFile(Context context, ProductCacheSettings productCacheSettings, String productId) {
        if (!productCacheSettings.isOpenFileCache()) {
            LogHelper.d(TAG, "getProductDetailsFromFile 未开启文件缓存!!");
            return null;
        }

        if (StringVerifyUtil.isEmpty(productId) || context == null) {
            return null;
        }
        PurchaseProductDetails productDetails = null;
        // A cleared entry is stored as an empty string, so both the empty default here and a
        // cleared entry skip parsing and end as a miss.
        String json = ApplicationPrefUtils.getString(context, PREF_FILE_NAME, productId, "");
        if (StringVerifyUtil.isNotEmpty(json)) {
            Gson gson = GsonWrapper.getGson();
            try {
                productDetails = gson.fromJson(json, PurchaseProductDetails.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "getProductDetailsFromFile parse json error!");
            }
        }
        if (productDetails == null) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is null!!");
            return null;
        }
        LogHelper.d(TAG, "getProductDetailsFromFile details:" + StringVerifyUtil.objectToString(productDetails));
        if (!productDetails.isValid()) {
            LogHelper.w(TAG, "getProductDetailsFromFile details is invalid!!");
            // 清理缓存。
            ApplicationPrefUtils.setString(context, PREF_FILE_NAME, productId, "");
            return null;
        }

        // Age is now minus the stored timestamp, compared with the file expiry in milliseconds:
        // with timestamp 1000, now 5000 and expiry 3000, the age of 4000 exceeds it, so the entry
        // is blanked and null is returned; a timestamp of 0 skips the check entirely.
        long now = System.currentTimeMillis();
        // 时间戳为0的数据不判断过期
        if (productDetails.getTimestamp() != 0 && (now - productDetails.getTimestamp()) > productCacheSettings.getFileExpiredTime()) {
            // 数据过期了
            LogHelper.w(TAG, "getProductDetailsFromFile details is expired!!");
            ApplicationPrefUtils.setString(context, PREF_FILE_NAME, productId, "");
            return null;
        }

        return productDetails;
    }

    public static PurchaseProductDetails getProductDetailsFromMemory (ProductCacheSettings productCacheSettings, String productId) {
        if (!productCacheSettings.isOpenMemoCache()) {
            LogHelper.d(TAG, "getProductDetailsFromMemory 未开启内存缓存!!");
            return null;
        }

        PurchaseProductDetails productDetails = null;
        if (StringVerifyUtil.isNotEmpty(productId)) {
            productDetails = memoryCache.get(productId);
        }

        if (productDetails == null) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is null!!");
            return null;
        }
        LogHelper.d(TAG, "getProductDetailsFromMemory details:" + StringVerifyUtil.objectToString(productDetails));
        if (!productDetails.isValid()) {
            LogHelper.w(TAG, "getProductDetailsFromMemory details is invalid!!");
            // 清理缓存。
            memoryCache.remove(productId);
            return null;
        }

        // Same age rule as the file layer but against getMemoryExpiredTime(), and eviction removes
        // the map key instead of writing an empty string.
        long now = System.currentTimeMillis();
        // 时间戳为0的数据不判断过期
        if (productDetails.getTimestamp() != 0 && (now - productDetails.getTimestamp()) > productCacheSettings.getMemoryExpiredTime()) {
            // 数据过期了
            LogHelper.w(TAG, "getProductDetailsFromMemory details is expired!!");
            // 清理缓存。
            memoryCache.remove(productId);
            return null;
        }

        return productDetails;
    }

    /**
     * Fills only the memory layer, keying each item by its own getProductId(); it needs both
     * isOpenCache and isOpenMemoCache, and a null or empty list does nothing.
     */
    public static synchronized void saveProductDetailsList(ProductCacheSettings productCacheSettings, List<PurchaseProductDetails> productDetailsList) {
        if (!productCacheSettings.isOpenCache()) {
            LogHelper.d(TAG, "saveProductDetailsList 未开启缓存!!");
            return;
        }
        if (productDetailsList == null || productDetailsList.isEmpty()) {
            return;
        }
        if (productCacheSettings.isOpenMemoCache()) {
            for (PurchaseProductDetails details : productDetailsList) {
                // The caller's objects themselves are stamped and stored, so later changes to them
                // are seen through the cache.
                details.setTimestamp(System.currentTimeMillis()); // 设置时间戳
                memoryCache.put(details.getProductId(), details);
            }
        }
    }

    /**
     * Unlike saveProductDetailsList, this stores one item under the productId argument in each
     * enabled layer, as JSON for the file and as the same object in memory; a null context, null
     * details or an empty id skips the save silently.
     */
    public static void saveProductDetailsToFile(Context context, ProductCacheSettings productCacheSettings, String productId, PurchaseProductDetails productDetails) {
        if (!productCacheSettings.isOpenCache()) {
            LogHelper.d(TAG, "saveProductDetailsToFile 未开启缓存!!");
            return;
        }
        if (StringVerifyUtil.isNotEmpty(productId) && productDetails != null && context != null) {
            // The timestamp is set before serialising so that the stored JSON carries it and file
            // reads can age the entry.
            productDetails.setTimestamp(System.currentTimeMillis()); // 设置时间戳
            if (productCacheSettings.isOpenFileCache()) {
                Gson gson = GsonWrapper.getGson();
                String jsonStr = gson.toJson(productDetails);
                ApplicationPrefUtils.setString(context, PREF_FILE_NAME, productId, jsonStr);
            }
            if (productCacheSettings.isOpenMemoCache()) {
                memoryCache.put(productId, productDetails);
            }
        }
    }

}
