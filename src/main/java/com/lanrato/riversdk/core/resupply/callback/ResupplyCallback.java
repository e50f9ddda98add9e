/*
 * Reports a resupply attempt's outcome: typed success data, an error code, or cancellation.
 */
package com.lanrato.riversdk.core.resupply.callback;

import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;

/**
 * 补单回调接口
 */
public interface ResupplyCallback<T> {

    void onResupplySuccess(T t, ResupplyInfo resupplyInfo);

    void onResupplyFailure(String errorCode, ResupplyInfo resupplyInfo);

    void onResupplyCancel();
}
