/*
 * Defines the contract each attribution backend implements: init with an ADConfig first, then
 * forward Activity lifecycle calls, report events and push tokens, and expose the backend's name,
 * version and device identifier. Implementations may leave lifecycle methods empty when their
 * library needs no call.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface ADPlatform {

    /**
     * Attaches a key/value pair shared by later reports; an implementation may ignore it.
     */
    void addPublicData(String key, String value);

    String getName();

    /**
     * 获取SDK的版本
     *
     * @return String sdk的版本号
     */
    String getSDKVersion();

    String getUniqueId(Context context);

    /**
     * 初始化广告归因sdk基本配置
     *
     * @param appContext 上下文
     * @param config     ADConfig配置信息，包含有必要参数
     */
    void init(Context appContext, ADConfig config);

    /**
     * 在广告归因sdk初始化的地方操作，生命周期onCreate
     *
     * @param activity Activity
     */
    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    /**
     * 在每个activity对应生命周期方法的地方调用广告归因sdk对应的方法中
     *
     * @param activity Activity
     */
    void onPause(Activity activity);

    /**
     * 在每个activity对应生命周期方法的地方调用广告归因sdk对应的方法中
     *
     * @param activity Activity
     */
    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * 普通事件打点方案
     *
     * @param eventName eventName
     * @param params    eventParam
     */
    void trackEvent(String eventName, Map<String, Object> params);

    /**
     * Passes a push token to the backend along with the Context it needs.
     */
    void updateServerUninstallToken(Context context, String token);

    /**
     * 加强版打点接口：提供事件打点成功或失败的回调通知接口
     *
     * @param eventName  eventName
     * @param params     eventParam
     * @param onEventCallback 事件发送成功或失败的反馈接口
     */
    void trackEvent(String eventName, Map<String, Object> params, OnEventCallback onEventCallback);
}
