/*
 * Collects everything one payment operation needs through chainable setters, each returning the
 * same instance. Methods such as startPurchase or queryProductDetails then hand the action to the
 * RiverPurchaseHandler singleton, which reads the configuration back through the getters. The
 * setters therefore belong before those calls. The cancel and finished flags are plain fields that
 * any holder of the action can set and query; setting them here only records the state.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.callback.ActionListener;
import com.lanrato.riversdk.core.purchase.callback.PurchaseLimitedStrategy;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * 支付请求调用功能类（支持链式调用）
 */
public class PurchaseAction {

    public static final String TAG = "PurchaseAction";

    private PlatformInfo.Platform platform;
    private IServerPurchaseAction serverAction;
    //取消状态
    private boolean cancel = false;
    //完成状态
    private boolean finished = false;

    private PurchaseListener purchaseListener;
    private ActionListener actionListener;

    private PurchaseInfo purchaseInfo;

    /**
     * Starts as a fresh default object, but setProductCacheSettings accepts null and stores it as
     * given.
     */
    private ProductCacheSettings productCacheSettings = new ProductCacheSettings();

    private PurchaseLimitedStrategy limitedStrategy;

    /**
     * Extra key-value data handed over with the action. Reusing a key in putExt overwrites the
     * earlier value, whatever its type, as Bundle does.
     */
    private Bundle ext = new Bundle();

    private PurchaseNameAction[] preActions;
    private PurchaseNameAction[] afterActions;


    public PurchaseAction setProductCacheSettings(ProductCacheSettings settings) {
        productCacheSettings = settings;
        return this;
    }

    public PurchaseAction setServerAction(IServerPurchaseAction action) {
        this.serverAction = action;
        return this;
    }

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchaseAction setPurchaseListener(PurchaseListener listener) {
        this.purchaseListener = listener;
        return this;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * The Bundle is re-created only when ext is null. It starts non-null and no setter here
     * replaces it, so values accumulate across calls.
     */
    public PurchaseAction putExt(String key, String value) {
        if (ext == null) {
            ext = new Bundle();
        }
        ext.putString(key, value);
        return this;
    }

    public PurchaseAction putExt(String key, int value) {
        if (ext == null) {
            ext = new Bundle();
        }
        ext.putInt(key, value);
        return this;
    }

    public PurchaseAction putExt(String key, boolean value) {
        if (ext == null) {
            ext = new Bundle();
        }
        ext.putBoolean(key, value);
        return this;
    }

    public PurchaseAction setLimitedStrategy(PurchaseLimitedStrategy strategy) {
        this.limitedStrategy = strategy;
        return this;
    }

    /**
     * Stores the varargs array as passed. Calling with no arguments stores an empty array rather
     * than null, while never calling it leaves the field null.
     */
    public PurchaseAction setPreActions(PurchaseNameAction... preActions) {
        this.preActions = preActions;
        return this;
    }

    public PurchaseAction setAfterActions(PurchaseNameAction... afterActions) {
        this.afterActions = afterActions;
        return this;
    }

    public PurchaseAction setActionListener(ActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    /**
     * Only marks the action finished for isFinish; it does not call dispose.
     */
    public void finish() {
        finished = true;
    }

    /**
     * Passes the Activity result on together with this action, so the handler has this action's
     * listener and settings alongside the result.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        RiverPurchaseHandler.getInstance().onActivityResult(context, requestCode, resultCode, data, this);
    }

    public void checkPurchaseHistory(Context context) {
        RiverPurchaseHandler.getInstance().checkPurchaseHistory(context, this);
    }

    /**
     * startPurchase, startPurchaseAsync and startPurchaseAsyncSubmit differ only in which handler
     * method receives this action; this class adds no logic of its own to them.
     */
    public void startPurchase(Activity context) {
        RiverPurchaseHandler.getInstance().startPurchase(context, this);
    }

    public void startPurchaseAsync(Activity context) {
        RiverPurchaseHandler.getInstance().startPurchaseAsync(context, this);
    }

    public void startPurchaseAsyncSubmit(Activity context) {
        RiverPurchaseHandler.getInstance().startPurchaseAsyncSubmit(context, this);
    }

    public void consumeSpecificPurchases(Activity context, List<StorePurchaseData> purchases) {
        RiverPurchaseHandler.getInstance().consumeSpecificPurchases(context, purchases, this);
    }

    /**
     * productGroup and productIds go to the handler unchanged, along with this action.
     */
    public void queryProductDetails(Context context, int productGroup, List<String> productIds) {
        RiverPurchaseHandler.getInstance().queryProductDetails(context, productGroup, productIds, this);
    }

    public void dispose(Context context) {
        RiverPurchaseHandler.getInstance().dispose(context, this);
    }

    public void showInAppMessages(Context context) {
        RiverPurchaseHandler.getInstance().showInAppMessages(context, this);
    }

    /**
     * cancel can be set either way, while finished can only become true through finish.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isFinish() {
        return finished;
    }

    public boolean isCancel() {
        return cancel;
    }

    public IServerPurchaseAction getServerAction() {
        return serverAction;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    public ProductCacheSettings getProductCacheSettings() {
        return productCacheSettings;
    }

    public PurchaseLimitedStrategy getLimitedStrategy() {
        return limitedStrategy;
    }

    public Bundle getExt() {
        return ext;
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public PurchaseNameAction[] getPreActions() {
        return preActions;
    }

    public PurchaseNameAction[] getAfterActions() {
        return afterActions;
    }
}
