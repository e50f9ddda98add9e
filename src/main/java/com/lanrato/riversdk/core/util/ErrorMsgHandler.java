/*
 * Turns purchase results into user-facing error handling and then forwards them to the caller's
 * callback. Callers either wrap an SDKCallback or call directCallback, and both build a
 * PurchaseErrorCallback. Its onResult passes a CallbackEvent through a chain of stages that unify
 * the status code, optionally upload the message and finally optimise it, with a dialog unless
 * suppressed. A static dialogHidden flag, set by hideErrorDialog or by the cloud-settings
 * listener, is shared by every wrapped callback, and the regex helpers split messages that carry
 * bracketed codes.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.processer.CallbackEvent;
import com.lanrato.riversdk.core.callback.processer.CallbackStage;
import com.lanrato.riversdk.core.cloudsettings.listenter.OnDataReceivedListener;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.callback.processer.OptimizeMsgStage;
import com.lanrato.riversdk.core.purchase.callback.processer.UnitedStatusCodeStage;
import com.lanrato.riversdk.core.purchase.callback.processer.UploadStage;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorMsgHandler {
    /** Constant<code>NULL_DATA="data is null"</code> */
    public static final String NULL_DATA = "data is null";
    @Deprecated
    public static SparseArray<String> gpPurchaseErrorTipsArray = new SparseArray<String>(16);

    static {
        gpPurchaseErrorTipsArray.put(-3, "r1_gp_service_disconnect");
        gpPurchaseErrorTipsArray.put(-2, "r1_gp_purchase_error");
        gpPurchaseErrorTipsArray.put(-1, "r1_gp_service_disconnect");
        gpPurchaseErrorTipsArray.put(1, "r1_gp_user_canceled");
        gpPurchaseErrorTipsArray.put(2, "r1_gp_service_disconnect");
        gpPurchaseErrorTipsArray.put(3, "r1_gp_service_unavailable");
        gpPurchaseErrorTipsArray.put(4, "r1_gp_item_unavailable");
        gpPurchaseErrorTipsArray.put(5, "r1_gp_purchase_error");
        gpPurchaseErrorTipsArray.put(6, "r1_gp_purchase_error");
        gpPurchaseErrorTipsArray.put(7, "r1_gp_item_already_owned");
        gpPurchaseErrorTipsArray.put(8, "r1_gp_item_not_owned");
    }

    /**
     * Same as the full overload, with uploadMsg set to true.
     */
    public static void directCallback(Activity context, int dialogThemeColor, PurchaseInfo purchaseInfo, int statusCode, String errorMsg, BaseCallback callback) {
        directCallback(context, dialogThemeColor, true, purchaseInfo, statusCode, errorMsg, callback);
    }

    /**
     * Static, so one setting applies to every PurchaseErrorCallback; it is read at the moment each
     * callback delivers a result or shows a dialog.
     */
    private static boolean dialogHidden = false;

    public static void hideErrorDialog(boolean flag) {
        dialogHidden = flag;
    }

    /** Constant<code>showBillingErrorReceivedListener</code> */
    public static final OnDataReceivedListener<String> showBillingErrorReceivedListener = new OnDataReceivedListener<String>() {
        @Override
        public void onDataReceived(String data) {
            // Only "1" or "0" change the flag; any other non-empty value, and empty data, leave it
            // as it was.
            if (StringVerifyUtil.isNotEmpty(data)) {
                if ("1".equals(data)) { // 支付失败提示
                    dialogHidden = false;
                } else if ("0".equals(data)) { // 隐藏提示
                    dialogHidden = true;
                }
            }
        }
    };

    public static SDKCallback wrapPurchaseSDKCallback(Activity activity, PurchaseInfo purchaseInfo, int dialogThemeColor, SDKCallback purchaseCallback) {
        // Same as the full overload with uploadMsg true, so the upload stage is included in the
        // chain.
        return wrapPurchaseSDKCallback(activity, purchaseInfo, dialogThemeColor, true, purchaseCallback);
    }

    public static void directCallback(Activity context, int dialogThemeColor, boolean uploadMsg, PurchaseInfo purchaseInfo, int statusCode, String errorMsg, BaseCallback callback) {
        // A null callback makes this a no-op: nothing is reported and no dialog is shown.
        if (callback == null)
            return;
        // The PurchaseErrorCallback is the target of the presenter's error report, so the result
        // still passes through the stage chain before it reaches callback.
        BasePurchasePresenter.errorCallback(purchaseInfo, statusCode, errorMsg, null, new PurchaseErrorCallback(context, purchaseInfo, dialogThemeColor, uploadMsg, callback));
    }

    /**
     * Splits a message of the form "[code]text" into code and text.
     */
    public static Pair<String, String> findErrorCode(String msg) {
        try {
            // The groups are greedy and find() is used, so "[12]abc" gives ("12","abc"), text
            // before the first bracket is skipped, and "[1][2]x" gives ("1][2","x"). The method
            // returns null when there is no match, and also for a null msg, because the
            // NullPointerException from matcher is caught.
            Pattern p = Pattern.compile("\\[(.*)\\](.*)");
            Matcher m = p.matcher(msg);
            if (m.find()) {
                return new Pair<String, String>(m.group(1), m.group(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits a message of the form "[code][code]text" into its three parts.
     */
    public static List<String> findPlatErrorCode(String msg) {
        try {
            // Also greedy: "[a][b]c" gives ["a","b","c"], while "[a][b][c]d" gives
            // ["a][b","c","d"]. Returns null when there is no match or when msg is null.
            Pattern p = Pattern.compile("\\[(.*)\\]\\[(.*)\\](.*)");
            Matcher m = p.matcher(msg);
            if (m.find()) {
                List<String> error = new ArrayList<String>();
                error.add(m.group(1));
                error.add(m.group(2));
                error.add(m.group(3));

                return error;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SDKCallback wrapPurchaseSDKCallback(Activity context, PurchaseInfo purchaseInfo, int dialogThemeColor, boolean uploadMsg, SDKCallback purchaseCallback) {
        // Returns null for a null callback, so the result must be checked before it is invoked.
        return (purchaseCallback == null) ? null : new PurchaseErrorCallback(context, purchaseInfo, dialogThemeColor, uploadMsg, purchaseCallback);
    }

    public static class PurchaseErrorCallback extends SDKCallback {
        /**
         * A SoftReference lets the activity be collected; get() may then return null, and that
         * null is passed on to the stages and resource lookups.
         */
        private SoftReference<Activity> activityRef;
        private int dialogThemeColor;
        private PurchaseInfo purchaseInfo;
        private BaseCallback sdkCallback;
        /**
         * Defaults to true, and the four-argument constructor keeps that default.
         */
        private boolean uploadMsg = true;

        public PurchaseErrorCallback(Activity context, PurchaseInfo purchaseInfo, int dialogThemeColor, BaseCallback purchaseCallback) {
            activityRef = new SoftReference<Activity>(context);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.sdkCallback = purchaseCallback;
        }

        public PurchaseErrorCallback(Activity context, PurchaseInfo purchaseInfo, int dialogThemeColor, boolean uploadMsg, BaseCallback purchaseCallback) {
            activityRef = new SoftReference<Activity>(context);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.uploadMsg = uploadMsg;
            this.sdkCallback = purchaseCallback;
        }

        @Override
        public void onResult(int statusCode, Map<String, String> params) {
            // 出口
            CallbackStage endStage = new OptimizeMsgStage(activityRef.get(), dialogThemeColor, shouldSuppressDialog(), null);

            // The stages are built from the end backwards, so delivery runs UnitedStatusCodeStage
            // first, then UploadStage when uploadMsg is true, then OptimizeMsgStage.
            CallbackStage stage = uploadMsg ? new UploadStage(activityRef.get(), endStage) : endStage;
            stage = new UnitedStatusCodeStage(activityRef.get(), stage);

            CallbackEvent.CallbackParams callbackParams = new CallbackEvent.CallbackParams();
            // The platform is the "RiverSDK.Store" meta-data value, read anew on every result.
            callbackParams.setPlatform(SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store"));
            callbackParams.setPurchaseInfo(purchaseInfo);
            callbackParams.setStatusCode(statusCode);
            callbackParams.setParams(params);
            callbackParams.setCallback(sdkCallback);

            CallbackEvent callbackEvent = new CallbackEvent(callbackParams);

            stage.deliver(callbackEvent);
        }

        @Deprecated
        public void onResult_Old(int statusCode, Map<String, String> params) {
            if (params == null) {
                params = new HashMap<String, String>(8);
            }

            // Status 1 goes to the callback untouched, with no message resolution and no dialog.
            if (statusCode == 1) {
                invokeCallback(statusCode, params, sdkCallback);
                return;
            }

            String errorMsg = resolveErrorMessage(statusCode, params);
            // The original code and the resolved message are recorded before "msg" is rewritten
            // further down.
            params.put("errorCode", String.valueOf(statusCode));
            params.put("errorMsg", errorMsg);

            Pair<String, String> codeAndText = findErrorCode(errorMsg);
            if (codeAndText == null) {
                showErrorTip(errorMsg);
                invokeCallback(statusCode, params, sdkCallback);
                return;
            }

            String codeText = codeAndText.second;
            // -127 marks a code that could not be parsed, so a message that really carries
            // "[-127]" also takes the unrecognised branch.
            int parsedCode = -127;
            try {
                parsedCode = Integer.parseInt(codeAndText.first);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 未能识别的错误信息直接抛出来
            if (parsedCode == -127) {
                showErrorTip(errorMsg);
                invokeCallback(statusCode, params, sdkCallback);
                return;
            }

            // Google错误码为6，消息为data is null，时提示权限问题
            if (parsedCode == 6 && NULL_DATA.equals(codeText)) {
                showLackPermissionDialog(parsedCode, params);
                invokeCallback(statusCode, params, sdkCallback);
                return;
            }

            // For example, "[7]text" parses to 7 and selects that code's key. The resource string,
            // or "text" when the resource is empty, becomes "[7]..." in "msg" and in the dialog.
            String errorTipKey = gpPurchaseErrorTipsArray.get(parsedCode); // 右边是对应的提示key
            if (StringVerifyUtil.isEmpty(errorTipKey)) {
                showErrorTip(errorMsg);
                invokeCallback(statusCode, params, sdkCallback);
                return;
            }

            String tipMsg = ResourceUtils.getString(activityRef.get(), errorTipKey);
            if (TextUtils.isEmpty(tipMsg))
                tipMsg = codeText;
            tipMsg = "[" + parsedCode + "]" + tipMsg;
            params.put("msg", tipMsg);

            showErrorTip(tipMsg);

            invokeCallback(statusCode, params, sdkCallback);
        }

        @Deprecated
        private void invokeCallback(int statusCode, Map<String, String> params, BaseCallback purchaseCallback) {
            purchaseCallback.onResult(statusCode, params);
        }

        @Deprecated
        private String resolveErrorMessage(int statusCode, Map<String, String> params) {
            // Fills "msg" in place when it is empty: status -1 uses the user-cancel string, and
            // any other status uses the generic purchase error string.
            String errorMsg = params.get("msg");
            if (StringVerifyUtil.isEmpty(errorMsg)) {
                if (statusCode == -1) {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_user_cancel");
                } else {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_gp_purchase_error");
                }
                params.put("msg", errorMsg);
            }
            return errorMsg;
        }

        @Deprecated
        private void showErrorTip(String errorMsg) {
            if (this.shouldSuppressDialog()) {
                return;
            }

            new PurchaseErrorTipDialog(activityRef.get(), dialogThemeColor).setText(errorMsg).show();
        }

        @Deprecated
        private void showLackPermissionDialog(int errorCode, Map<String, String> params) {
            if (this.shouldSuppressDialog()) {
                return;
            }

            String errorMsg = ResourceUtils.getString(activityRef.get(), "r1_gp_store_lack_of_perm");
            String gotoActivate = ResourceUtils.getString(activityRef.get(), "r1_goto_activate");
            errorMsg = "[" + errorCode + "]" + errorMsg;
            // "msg" is rewritten only when the dialog is not suppressed, because the early return
            // comes first.
            params.put("msg", errorMsg);

            CommonDialogManager.INSTANCE.showLackPermissionDialogIfNeed(
                activityRef.get(),
                dialogThemeColor,
                PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM,
                errorMsg,
                gotoActivate);
        }

        private boolean shouldSuppressDialog() {
            // A theme colour of -1 suppresses dialogs for this callback alone, while dialogHidden
            // suppresses them for every callback.
            return dialogHidden || dialogThemeColor == -1;
        }

    }

}
