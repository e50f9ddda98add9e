/*
 * Runs a store purchase for an Activity. It hands the request to the shared purchase business
 * object and turns its listener events into the game's callback. startPurchase unpacks the request
 * and store from a Bundle. Success sends code 1, reports the first purchase once, and closes the
 * purchase Activity. Failure and cancel both go through onError, which sends the error map and
 * closes the Activity. Back presses, activity results and destroy are forwarded to the same
 * business object.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.manager.BasePurchaseBusinessImpl;
import com.lanrato.riversdk.core.purchase.manager.PurchaseBuinessHolder;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchasePresenter extends BasePurchasePresenter {

    public static final String TAG = "PurchasePresenter";

    /**
     * Fetched once when the presenter is built. It may be null, so every delegation below checks
     * for it.
     */
    private final BasePurchaseBusinessImpl business = PurchaseBuinessHolder.getBusiness();

    // always reports blocked, so applyPermission always returns false
    private boolean isPermissionBlocked(Context context) {
        return true;
    }

    public boolean applyPermission(Activity activity) {
        return  !isPermissionBlocked(activity);
    }

    @Override
    public String getErrorCode(String errorMsg) {
        // Captures the shortest text between "[" and ":]". For example, "[E100:] failed" gives
        // "E100". "[ code = 5 ] x" has no ":]" and gives "". A null message throws from matcher.
        Pattern pattern = Pattern.compile("\\[(.*?)\\:]");
        Matcher matcher = pattern.matcher(errorMsg);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return "";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Forwards results so the business layer can handle the store's response to its own
        // request.
        if (business != null) {
            business.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The cancel flag is set before the business layer is told, so it can read isCancel when
        // it reacts.
        super.onBackPressed();
        if (business != null) {
            business.onBackPressed();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (business != null) {
            business.onDestroy(activity);
        }
    }

    @Override
    public void startPurchase(Activity activity, Bundle bundle, SDKCallback purchaseCallback) {
        // Reads the "PURCHASEINFO" and "PURCHASE_PLATFORM" entries. A missing entry passes on as
        // null, and a null bundle throws here.
        PurchaseInfo purchaseParams = (PurchaseInfo) bundle.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform purchasePlatform = (PlatformInfo.Platform) bundle.getSerializable("PURCHASE_PLATFORM");
        this.launchPurchase(activity, purchaseParams, purchasePlatform, purchaseCallback);
    }

    /**
     * 拉起商品购买操作
     *
     * @param activity         上下文
     * @param purchaseInfo     商品交易参数
     * @param platform         商店信息
     * @param purchaseCallback CP回调
     */
    @RiverLogger
    private void launchPurchase(final Activity activity, final PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, final SDKCallback purchaseCallback) {
        LogHelper.d(TAG, "startPurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " platform=" + platform + " purchaseCallback=" + purchaseCallback);
        // With no business object, nothing happens and the callback is never called.
        if (business != null) {
            business.invokePurchaseApi(activity, platform, purchaseInfo, new PurchaseListener<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    LogHelper.i(TAG, "purchaseSuccess result:" + StringVerifyUtil.objectToString(result));
                    // The game is notified before the first-purchase report and before the
                    // Activity is closed.
                    successCallback(purchaseInfo, null, result, purchaseCallback);

                    // 首次支付操作上报
                    if (!RiverDataMonitor.getInstance().hasReportedEvent("first_purchase")) {
                        RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
                    }

                    finishPurchaseActivity(activity);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Plain failures carry no extras. The callback therefore gets "" for
                    // sdkOrderId, coOrderId, ext and purchaseStep.
                    onError(errorCode, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    // A user cancel is reported as error code -1, with the localized text as its
                    // message.
                    String canceled = ResourceUtils.getString(activity, "r1_gp_user_canceled");
                    onError(-1, canceled, null);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> exts) {
                    // The formatted text is only logged. The callback gets the plain errorMsg and
                    // code.
                    String tipsContent = "[ code = " + errorCode + " ] " + errorMsg;
                    LogHelper.w(TAG, "purchase onError msg = " + tipsContent);
                    errorCallback(purchaseInfo, errorCode, errorMsg, exts, purchaseCallback);
                    finishPurchaseActivity(activity);
                }
            });
        }
    }

    /**
     * Only a GooglePlayV3Activity that is still valid is closed. Any other Activity passed in
     * stays open after success or error.
     */
    private void finishPurchaseActivity(Activity activity) {
        if (CommonUtils.isValidActivity(activity)) {
            if (activity instanceof GooglePlayV3Activity) {
                activity.finish();
            }
        }
    }
}
