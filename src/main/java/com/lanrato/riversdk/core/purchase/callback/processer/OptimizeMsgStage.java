/*
 * Turns a purchase callback's params into user-facing text and an error dialog, then passes the
 * event to the next stage. handleEvent first rewrites params "msg" from the platform and other
 * codes found in it, then lets a platform-specific MsgProcesser adjust both the dialog params and
 * the map. The final "msg" becomes the dialog content, and the same status code and mutated map
 * are written back to the event. The processer is built once and cached, so the platform of the
 * first event decides it for this stage's lifetime. With hideErrorDialog set no dialog appears,
 * but the params are still rewritten.
 */
package com.lanrato.riversdk.core.purchase.callback.processer;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.processer.CallbackEvent;
import com.lanrato.riversdk.core.callback.processer.CallbackStage;
import com.lanrato.riversdk.core.dialog.CommonDialogManager;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.AmazonMsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.DmmMsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.GoogleMsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.HuaweiMsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.MsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.OneStoreMsgProcesser;
import com.lanrato.riversdk.core.purchase.callback.processer.msg.SamsungMsgProcesser;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.ErrorMsgHandler;

import java.util.List;
import java.util.Map;

public class OptimizeMsgStage extends CallbackStage {
    private static final String TAG = "OptimizeMsgStage";

    /**
     * When true, only the dialog is suppressed; message rewriting still happens.
     */
    private boolean hideErrorDialog;
    private int themeColor;
    /**
     * Built lazily by getProcesser and then reused for every later event regardless of its
     * platform.
     */
    private MsgProcesser msgProcesser;

    public OptimizeMsgStage(Activity context, int themeColor, boolean hideErrorDialog, CallbackStage next) {
        super(context, next);
        this.themeColor = themeColor;
        this.hideErrorDialog = hideErrorDialog;
    }

    // 消息体优化
    private void applyPlatformErrorMessage(PurchaseErrorTipDialog.DialogParams dialogParams, Map<String, String> param) {
        // findPlatErrorCode yields a list whose index 0 is the platform error code and index 1 the
        // other code; null leaves the message as is.
        String originalMsg = param.get("msg");
        List<String> errorCodeAndOtherCode = ErrorMsgHandler.findPlatErrorCode(originalMsg);
        if (errorCodeAndOtherCode == null) {
            return;
        }
        String errorCode = errorCodeAndOtherCode.get(0);
        String getOtherCodeAfterHandle = errorCodeAndOtherCode.get(1);
        // Both codes are parsed before any param is changed, so a non-numeric code leaves the map
        // untouched.
        try {
            int otherCode = Integer.parseInt(getOtherCodeAfterHandle);
            int errorCodeInt = Integer.parseInt(errorCode);
            String msg = null;
            // Branches are checked in order and the first match wins; for example errorCode 20080
            // with otherCode 10000 fails isReportableError and falls through to the resupply
            // branch.
            if (otherCode == 10001) {
                msg = ResourceUtils.getString(mContext, "r1_network_error");
            } else if (otherCode == 10000 && isReportableError(errorCodeInt)) {
                msg = ResourceUtils.getString(mContext, "r1_gp_purchase_error");
            } else if (10003 == otherCode) {
                // A cancel is reported as other code 10000, so msg becomes "[errorCode][10000]"
                // plus the cancel text.
                msg = ResourceUtils.getString(mContext, "r1_gp_user_canceled");
                param.put("errorMsg", "[10000]" + msg);
                otherCode = 10000;
            } else if (20080 == errorCodeInt) {
                msg = ResourceUtils.getString(mContext, "r1_sdk_ingame_resupply_tips");
                param.put("errorMsg", "[10000]" + msg);
                otherCode = 10000;
            }

            // When no branch chose text, for example errorCode 20070 with otherCode 10000, the
            // original msg stays.
            if (StringVerifyUtil.isNotEmpty(msg)) {
                param.put("msg", "[" + errorCodeInt + "][" + otherCode + "]" + msg);
            }

            // 20070 only changes the dialog title, whichever branch ran above.
            if (errorCodeInt == 20070) {
                dialogParams.title = ResourceUtils.getString(mContext, "r1_purchase_tips");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 消息体处理
    private void handleEvent(CallbackEvent event) {
        // Every dialog starts with the stage's theme color and the general type; the processer may
        // change them.
        PurchaseErrorTipDialog.DialogParams dialogParams = new PurchaseErrorTipDialog.DialogParams();
        dialogParams.themeColor = themeColor;
        dialogParams.type = PurchaseErrorTipDialog.Type.GENGERAL;

        CallbackEvent.CallbackParams callbackParams = event.getCallbackParams();
        int statusCode = callbackParams.getStatusCode();
        Map<String, String> param = callbackParams.getParams();
        String originalMsg = param.get("msg");
        LogHelper.w(TAG, "onProcess originalCode:" + statusCode + " originalMsg:" + originalMsg);
        // 对消息体进行平台差异化处理
        applyPlatformErrorMessage(dialogParams, param);

        // Passes the application context, and the cached processer is reused on later calls.
        MsgProcesser msgProcesser = getProcesser(mContext.getApplicationContext(), callbackParams.getPlatform());
        // Runs after the platform rewrite, so it sees and may further edit the rewritten "msg".
        msgProcesser.onProcess(dialogParams, statusCode, param);

        // Read only after both rewrite steps, so the dialog shows the final text.
        dialogParams.content = param.get("msg");
        showErrorDialog(dialogParams);
        // The status code is unchanged; only the param map carries the rewrites to later stages.
        updateCallbackParams(statusCode, param, callbackParams);
    }

    public MsgProcesser getProcesser(Context context, String platform) {
        if (msgProcesser == null) {
            MsgProcesserFactory msgProcesserFactory = new MsgProcesserFactory();
            msgProcesser = msgProcesserFactory.getProcesser(context, platform);
        }
        return msgProcesser;
    }

    @Override
    protected int onProcess(CallbackEvent event) {
        handleEvent(event);
        // The base stage decides what happens after this one and supplies the return value.
        return super.onProcess(event);
    }

    private void showErrorDialog(PurchaseErrorTipDialog.DialogParams params) {
        if (hideErrorDialog) {
            return;
        }
        Activity activity = null;
        Context context = mContext;
        // Prefer the stage's own activity; any other context falls back to the current foreground
        // activity.
        if (context instanceof Activity) {
            activity = (Activity)context;
        } else {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        if (!CommonUtils.isValidActivity(activity)) {
            // A finishing or otherwise invalid activity is also replaced by the current one.
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        }
        CommonDialogManager.INSTANCE.showPurchaseErrorDialog(activity, params);
    }

    private void updateCallbackParams(int code, Map<String, String> param, CallbackEvent.CallbackParams callbackParams) {
        callbackParams.setStatusCode(code);
        callbackParams.setParams(param);
    }

    /**
     * Codes 20070, -1 and 20080 never get the generic purchase-error text; for example 20070 with
     * other code 10000 keeps its original message.
     */
    private boolean isReportableError(int errorCodeInt) {
        return errorCodeInt != 20070 && errorCodeInt != -1 && errorCodeInt != 20080;
    }

    private static class MsgProcesserFactory {
        /**
         * Any platform not listed gets the Google processer.
         */
        public MsgProcesser getProcesser(Context context, String publishPlatform) {
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
            switch (platform) {
                case ONESTORE:
                    return new OneStoreMsgProcesser(context);
                case DMM:
                    return new DmmMsgProcesser(context);
                case AMAZON:
                    return new AmazonMsgProcesser(context);
                case SAMSUNG:
                    return new SamsungMsgProcesser(context);
                case HUAWEI:
                    return new HuaweiMsgProcesser(context);
                default:
                    return new GoogleMsgProcesser(context);
            }
        }
    }
}
