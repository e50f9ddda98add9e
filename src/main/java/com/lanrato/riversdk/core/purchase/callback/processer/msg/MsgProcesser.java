/*
 * Contract for per-store processors that set the purchase-failure dialog parameters and rewrite
 * the "msg" entry of params in place.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 *  根据不同机构内购失败反馈的提示信息处理器
 *      1、修改对话框的内容，按钮的文字
 *      2、修改返回的错误消息
 *
 */
public interface MsgProcesser {

    void onProcess(PurchaseErrorTipDialog.DialogParams dialogParams, int callbackCode, Map<String, String> params);
}
