/*
 * Rewrites the failure message for a DMM purchase before it is shown. onProcess splits the "msg"
 * entry with ErrorMsgHandler.findPlatErrorCode into platform, status code and status text. When
 * that finds nothing, the raw message becomes the dialog content. Otherwise the DMM "errorMsg"
 * text is matched by substring against dmmPurchaseErrorTipsArray to choose a string resource, and
 * "msg" in params is replaced in place.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import android.content.Context;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.ErrorMsgHandler;

import java.util.List;
import java.util.Map;

/**
 * DMM内购失败反馈的提示信息处理器
 */
public class DmmMsgProcesser implements MsgProcesser {
    private static final String TAG = "DmmMsgProcesser";

    /**
     * Maps a substring of the DMM error text to a string resource name; several substrings share
     * one resource.
     */
    public static ArrayMap<String,String> dmmPurchaseErrorTipsArray = new ArrayMap<>(8);
    //处理用户取消购买
    static {
        dmmPurchaseErrorTipsArray.put("User canceled.", "r1_gp_user_canceled");
        dmmPurchaseErrorTipsArray.put("Error during query product", "r1_gp_item_not_owned");
        dmmPurchaseErrorTipsArray.put("iabHelper is null,unknown error", "r1_gp_purchase_error");
        dmmPurchaseErrorTipsArray.put("Error during purchase", "r1_gp_purchase_error");
        dmmPurchaseErrorTipsArray.put("Error during query consume", "r1_gp_purchase_error");
    }
    private Context appContext;

    public DmmMsgProcesser(Context context){
        appContext = context.getApplicationContext();
    }

    @Override
    public void onProcess(PurchaseErrorTipDialog.DialogParams dialogParams, int callbackCode, Map<String, String> params) {
        String orignalMsg = params.get("msg");
        String dmmErrorMsg = params.get("errorMsg");
        String dmmErrorCode = params.get("errorCode");
        // A null result means no platform code was found; otherwise indexes 0 to 2 hold platform,
        // status code and status text.
        List<String> parttenList = ErrorMsgHandler.findPlatErrorCode(orignalMsg);
        do {
            if (parttenList == null) {
                dialogParams.content = orignalMsg;
                break;
            }
            String platForm = parttenList.get(0);
            String statusCode = parttenList.get(1);
            String statusMsg = parttenList.get(2);
            // 127 marks "not parsed"; a parse failure, or a parsed 127, ends processing and leaves
            // params unchanged.
            int errorCode = 127;
            try {
                errorCode = Integer.parseInt(statusCode);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            if (errorCode == 127) {
                break;
            }

            String platErrorCode = "";
            if(dmmErrorMsg != null && !dmmErrorMsg.isEmpty()){
                // Every key is tested, so when several match, the one visited last decides the
                // resource.
                for(String key : dmmPurchaseErrorTipsArray.keySet()){
                    if(dmmErrorMsg != null && dmmErrorMsg.contains(key)){
                        platErrorCode = dmmPurchaseErrorTipsArray.get(key);
                    }
                }
            }
            // With no matching key, the message is rebuilt from the platform and the raw DMM text
            // alone, without the code.
            if(StringVerifyUtil.isEmpty(platErrorCode)){
                if(dmmErrorMsg != null){
                    String fullMessage = "[" + platForm + "]"
                            + dmmErrorMsg;
                    params.put("msg",fullMessage);
                }
            }else {
                String code = ResourceUtils.getString(appContext,platErrorCode);
                // If the resource text is empty, "msg" stays as it was; platform p, code 5 and
                // text T give "[p][5]T".
                if(StringVerifyUtil.isNotEmpty(code)){
                    String fullMessage = "[" + platForm + "]" +"[" + errorCode +"]"
                            + code;
                    params.put("msg",fullMessage);
                }
            }
        } while (false);

    }
}
