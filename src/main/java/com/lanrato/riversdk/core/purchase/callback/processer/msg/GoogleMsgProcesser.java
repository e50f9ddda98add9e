/*
 * Rewrites the failure message for a Google Play purchase before it is shown. The "msg" entry is
 * split by ErrorMsgHandler.findPlatErrorCode into platform, status code and status text; if that
 * finds nothing, the raw message becomes the dialog content. A parsed code is looked up in
 * gpPurchaseErrorTipsArray for a string resource name, and "msg" in params is replaced by
 * "[platform][code]" plus the localized text. Code 6 with "data is null" is handled first and also
 * changes the dialog type and button text.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.ErrorMsgHandler;

import java.util.List;
import java.util.Map;

/**
 * GP商店内购失败反馈的提示信息处理器
 */
public class GoogleMsgProcesser implements MsgProcesser {
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    /**
     * Keys are status codes parsed from the message; values are string resource names. An unlisted
     * code, such as 0, leaves "msg" unchanged.
     */
    public static SparseArray<String> gpPurchaseErrorTipsArray = new SparseArray<>(16);
    static {
        gpPurchaseErrorTipsArray.put(-3, "r1_gp_service_disconnect");
        gpPurchaseErrorTipsArray.put(-2, "r1_gp_purchase_error");
        gpPurchaseErrorTipsArray.put(-1, "r1_gp_service_disconnect");
        //处理用户取消购买
        gpPurchaseErrorTipsArray.put(1, "r1_gp_user_canceled");
        gpPurchaseErrorTipsArray.put(2, "r1_gp_service_disconnect");
        gpPurchaseErrorTipsArray.put(3, "r1_gp_service_unavailable");
        gpPurchaseErrorTipsArray.put(4, "r1_gp_item_unavailable");
        gpPurchaseErrorTipsArray.put(12, "r1_gp_service_disconnect");
        gpPurchaseErrorTipsArray.put(5, "r1_gp_purchase_error");
        gpPurchaseErrorTipsArray.put(6, "r1_gp_purchase_error");
        gpPurchaseErrorTipsArray.put(7, "r1_gp_item_already_owned");
        gpPurchaseErrorTipsArray.put(8, "r1_gp_item_not_owned");
    }
    private Context appContext;

    public GoogleMsgProcesser(Context context){
        appContext = context.getApplicationContext();
    }

    @Override
    public void onProcess(PurchaseErrorTipDialog.DialogParams dialogParams, int callbackCode, Map<String, String> params) {
        String origianlMsg = params.get("msg");
        List<String> parttenList = ErrorMsgHandler.findPlatErrorCode(origianlMsg);
        do {
            if (parttenList == null) {
                dialogParams.content = origianlMsg;
                break;
            }
            String platForm = parttenList.get(0);
            String statusCode = parttenList.get(1);
            String statusMsg = parttenList.get(2);
            // -127 marks "not parsed"; a parse failure, or a parsed -127, ends processing with
            // params unchanged.
            int errorCode = -127;
            try {
                errorCode = Integer.parseInt(statusCode);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            if(errorCode == -127) {
                return;
            }
            //处理特殊的错误码
            if(errorCode == 6){
                if(statusMsg != null && statusMsg.contains("data is null")){
                    String fullMessage = "[" + platForm + "]"
                            + "[" + errorCode +"]"
                            + ResourceUtils.getString(appContext,"r1_gp_store_lack_of_perm");
                    params.put("msg",fullMessage);
                    dialogParams.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
                    dialogParams.commitText = ResourceUtils.getString(appContext,"r1_goto_activate");
                    break;
                }
            }
            String platErrorCode = gpPurchaseErrorTipsArray.get(errorCode);
            if(StringVerifyUtil.isEmpty(platErrorCode)){
                break;
            }else {
                String code = ResourceUtils.getString(appContext,platErrorCode);
                // Falls back to the store's own status text when the resource is empty: code 7
                // with text T gives "[p][7]" plus the resource text, or "[p][7]T".
                if(TextUtils.isEmpty(code)){
                    code = statusMsg;
                }
                String fullMessage = "[" + platForm + "]" +"[" + errorCode +"]"
                        + code;
                params.put("msg",fullMessage);
            }
        } while (false);
    }
}
