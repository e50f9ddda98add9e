/*
 * Base for purchase presenters that run a payment flow inside an Activity. Static helpers turn the
 * request's PurchaseInfo and an extras map into the flat String map passed to the game's callback:
 * errors with the caller's code, success always with code 1. A shared AtomicBoolean records
 * cancellation: onBackPressed sets it and isCancel reads it. The lifecycle hooks do nothing, so a
 * subclass overrides only the ones it needs and must implement startPurchase.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePurchasePresenter implements IActivityPresenter {

    public static final String TAG = "BasePurchasePresenter";

    //cancel标记
    protected AtomicBoolean isCancel = new AtomicBoolean(false);

    //交易参数
    protected final PurchaseDao purchaseDao = new PurchaseDao();

    // Callback
    public static void errorCallback(PurchaseInfo purchaseParams, int code, String msg, Map<String, Object> ext, BaseCallback purchaseCallback) {
        if (null != purchaseCallback) {
            purchaseCallback.onResult(code, getErrorCallbackParams(purchaseParams, msg, ext));
        }
    }

    //错误信息封装
    @RiverLogger
    public static Map<String, String> getErrorCallbackParams(PurchaseInfo purchaseParams, String msg, Map<String, Object> ext) {
        LogHelper.d(TAG, "getErrorCallbackParams purchaseInfo=" + purchaseParams + " msg=" + msg + " ext=" + ext);
        Map<String, String> map = new HashMap<>();
        // The "msg" key is added only for a non-empty message, so callers cannot rely on it being
        // present.
        if (StringVerifyUtil.isNotEmpty(msg)) {
            map.put("msg", msg);
        }
        String sdkOrderId = "";//SDK订单号
        String coOrderId = "";//CO订单号

        String sdkTransId = ""; //订单交易id
        String productId = ""; //商品id
        String cpProductId = ""; //CP商品id
        String cpOrderId = "";//CP订单号
        String extMsg = "";//附加数据
        String purchaseStep = "";


        // Keys are read only from a non-empty ext. PURCHASE_STEP falls back to "unknown" only in
        // that case. With a null or empty ext, purchaseStep stays "", so both "" and "unknown"
        // mean the step was not given.
        if (null != ext && ext.size() > 0) {
            sdkOrderId = (ext.get("SDK_ORDER_ID") == null) ? "" : ext.get("SDK_ORDER_ID").toString();
            coOrderId = (ext.get("CO_ORDER_ID") == null) ? "" : ext.get("CO_ORDER_ID").toString();
            extMsg = (ext.get("EXT_MSG") == null) ? "" : ext.get("EXT_MSG").toString();
            purchaseStep = (ext.get("PURCHASE_STEP") == null) ? "unknown" : ext.get("PURCHASE_STEP").toString();
        }

        // Without a PurchaseInfo, the four request fields stay "". With one, they take whatever
        // its getters return.
        if (null != purchaseParams) {
            productId = purchaseParams.getProductId();
            cpProductId = purchaseParams.getCpProductId();
            cpOrderId = purchaseParams.getCpOrderId();
            sdkTransId = purchaseParams.getTransId();
        }

        // The same eight keys are always written, plus "msg" when present, so the receiver can
        // read them without presence checks.
        map.put("sdkTransId", sdkTransId);
        map.put("sdkOrderId", sdkOrderId);
        map.put("coOrderId", coOrderId);
        map.put("cpOrderId", cpOrderId);
        map.put("productId", productId);
        map.put("cpProductId", cpProductId);
        map.put("ext", extMsg);
        map.put("purchaseStep", purchaseStep);
        return map;
    }


    //CP成功回调封装
    @RiverLogger
    public static Map<String, String> getSuccCallbackParams(PurchaseInfo purchaseParams, String msg, Bundle ext) {
        LogHelper.d(TAG, "getSuccCallbackParams purchaseInfo=" + purchaseParams + " msg=" + msg + " ext=" + ext);

        Map<String, String> map = new HashMap<>();
        if (StringVerifyUtil.isNotEmpty(msg)) {
            map.put("msg", msg);
        }
        String sdkOrderId = "";//SDK订单号
        String coOrderId = "";//CO订单号
        String sdkTransId = ""; //订单交易id
        String productId = ""; //商品id
        String cpProductId = ""; //CP商品id
        String cpOrderId = "";//CP订单号

        // Bundle.getString with a default gives "" when a key is missing or maps to null.
        if (null != ext && ext.size() > 0) {
            sdkOrderId = ext.getString("SDK_ORDER_ID", "");
            coOrderId = ext.getString("CO_ORDER_ID", "");
        }

        if (null != purchaseParams) {
            productId = purchaseParams.getProductId();
            cpProductId = purchaseParams.getCpProductId();
            cpOrderId = purchaseParams.getCpOrderId();
            sdkTransId = purchaseParams.getTransId();
        }
        map.put("sdkTransId", sdkTransId);
        map.put("sdkOrderId", sdkOrderId);
        map.put("coOrderId", coOrderId);
        map.put("cpOrderId", cpOrderId);
        map.put("productId", productId);
        map.put("cpProductId", cpProductId);

        return map;
    }

    /**
     * Success is always reported with result code 1.
     */
    public static void successCallback(PurchaseInfo purchaseParams, String msg, Bundle ext, BaseCallback purchaseCallback) {
        if (null != purchaseCallback) {
            purchaseCallback.onResult(1, getSuccCallbackParams(purchaseParams, msg, ext));
        }
    }


    public boolean isCancel() {
        // Reports false when the flag field is null, instead of failing.
        if (this.isCancel != null) {
            return this.isCancel.get();
        }
        return false;
    }

    /**
     * Back navigation only marks the flow cancelled; the subclass decides what to do with it.
     */
    public void onBackPressed() {
        this.setCancelState(true);
    }

    public void setCancelState(boolean isCancel) {
        if (null != this.isCancel) {
            this.isCancel.set(isCancel);
        }
    }

    public abstract void startPurchase(Activity activity, Bundle bundle, SDKCallback purchaseCallback);

    /**
     * By default the message itself is used as the code. Subclasses may extract a shorter code.
     */
    public String getErrorCode(String errorMsg) {
        return errorMsg;
    }

    /**
     * The lifecycle hooks below are empty defaults.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
