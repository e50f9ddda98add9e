/*
 * OneStore processor whose constructor ignores its context and whose onProcess leaves the dialog
 * parameters and params untouched.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 * OneStore 内购失败反馈的提示信息处理器
 */
public class OneStoreMsgProcesser implements MsgProcesser {
    public OneStoreMsgProcesser(Context context){
    }

    @Override
    public void onProcess(PurchaseErrorTipDialog.DialogParams dialogParams, int callbackCode, Map<String, String> params) {

    }
}
