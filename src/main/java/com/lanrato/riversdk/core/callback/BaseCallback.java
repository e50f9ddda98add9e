package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * 基本的回调接口
 */
public abstract class BaseCallback {

    /**
     * 回调包括的参数有两个：
     *
     * @param statusCode 异步执行的结果
     * @param msg        回调中包括的其他数据信息, 以key, value的形式封装
     */
    public void onResult(int statusCode, Map<String, String> msg) {
    }
}
