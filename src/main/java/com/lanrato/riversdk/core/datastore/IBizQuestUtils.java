/*
 * Defines how offline data is uploaded: the encoded batch goes to reportOfflineDatum, and the
 * callback's onSuccess triggers marking the rows reported.
 */
package com.lanrato.riversdk.core.datastore;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;

/**
 * @desc: 对外暴露离线统计上报接口规范
 */
public interface IBizQuestUtils {

    public void reportOfflineDatum( Context context, String reportData, ResultCallback<String> callback);
}
