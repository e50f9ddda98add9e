/*
 * Keeps one registered callback per SDKCallbackType in a process-wide map and hands them out to
 * SDK code. Registration wraps each callback in a logging proxy chosen by type: WEBVIEW,
 * USERCENTER and FAQ get LogSVCallbackProxy, GAME_ACTION gets LogGameActionCallbackProxy, and
 * every other type gets LogSDKCallbackProxy. A lookup returns the stored proxy when one exists.
 * Otherwise it returns either a caller-supplied default or a throwaway callback that only logs, so
 * getCallback never returns null.
 */
package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class SDKCallbackInstance {
    private static final String TAG = "SDKCallbackInstance";

    private static volatile SDKCallbackInstance instance;

    /**
     * Static, so it is shared by every caller regardless of the singleton. Its values are always
     * the proxy wrappers and never null, because setCallback rejects null.
     */
    private static Map<SDKCallbackType, BaseCallback> callbacks = new HashMap<>();

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    public BaseCallback getCallback(final SDKCallbackType callbackType) {
        if (callbackType == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }
        LogHelper.i(TAG, callbackType, callbacks);
        if (callbacks != null && callbacks.containsKey(callbackType) && callbacks.get(callbackType) != null) {
            return callbacks.get(callbackType);
        } else {
            // The fallback is built fresh on each call and never stored, so hasCallback still
            // reports false afterwards. Its type matches what setCallback would have registered,
            // so callers that cast to ShowViewCallback or OnGameActionCallback keep working.
            if (callbackType == SDKCallbackType.WEBVIEW
                    || callbackType == SDKCallbackType.USERCENTER
                    || callbackType == SDKCallbackType.FAQ) {
                return new ShowViewCallback() {
                    @Override
                    public void onViewDismiss() {
                        LogHelper.e(TAG, "callback[" + callbackType + "] not found in map!! will use default ShowViewCallback!!! onViewDismiss");
                    }

                    @Override
                    public void onViewShow() {
                        LogHelper.e(TAG, "callback[" + callbackType + "] not found in map!! will use default ShowViewCallback!!! onViewShow");
                    }
                };
            }

            if (callbackType == SDKCallbackType.GAME_ACTION) {
                return new OnGameActionCallback() {
                    @Override
                    public void onOpenGameStore() {
                        LogHelper.e(TAG, "callback[" + callbackType + "] not found in map!! will use default OnGameActionCallback!!! onOpenGameStore");
                    }
                };
            }

            // Any other type, such as LOGIN or PURCHASE, gets a callback that logs the status code
            // and the "msg" entry, printing "null" when the map or the key is missing.
            return new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> params) {
                    LogHelper.e(TAG, "callback[" + callbackType + "] not found in map!! will use default SDKCallback!!!");
                    LogHelper.e(TAG, "use default SDKCallback onResult:statusCode" + statusCode +
                            " msg=" + (params == null ? "null" : (params.containsKey("msg") ? params.get("msg") : "null")));
                }

            };
        }

    }

    /**
     * 获取回调接口
     * @param callbackType 回调类型
     * @param defaultCallback 默认回调
     * @return
     */
    public BaseCallback getCallbackOrDefault(SDKCallbackType callbackType, BaseCallback defaultCallback) {
        // Unlike getCallback, this returns the default exactly as given, without a logging proxy,
        // and it may be null if the caller passes null.
        if (callbackType == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }
        if (callbacks != null && callbacks.containsKey(callbackType) && callbacks.get(callbackType) != null) {
            return callbacks.get(callbackType);
        } else {
            return defaultCallback;
        }
    }


    public boolean hasCallback(SDKCallbackType callbackType) {
        if (callbackType == null) {
            return false;
        }
        // Works as a registration test because setCallback never stores a null value.
        return callbacks.containsKey(callbackType);
    }

    /**
     * Returns the stored proxy wrapper, not the callback originally passed to setCallback. Returns
     * null when the type is null or unregistered.
     */
    public BaseCallback removeCallback(SDKCallbackType callbackType) {
        BaseCallback sdkcallback = null;
        if (callbackType == null) {
            LogHelper.w(TAG, "SDKCallbackType is null!");
            return sdkcallback;
        }
        if (callbacks.containsKey(callbackType)) {
            sdkcallback = callbacks.remove(callbackType);
        }
        return sdkcallback;
    }

    /**
     * Replaces any earlier callback for the same type. For WEBVIEW, USERCENTER and FAQ the
     * callback must be a ShowViewCallback, and for GAME_ACTION an OnGameActionCallback; otherwise
     * the cast throws ClassCastException.
     */
    public void setCallback(SDKCallbackType callbackType, BaseCallback callback) {
        if (callbackType == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }

        if (callback == null) {
            throw new RuntimeException("callback is null!");
        }

        if (callbackType == SDKCallbackType.WEBVIEW
                || callbackType == SDKCallbackType.USERCENTER
                || callbackType == SDKCallbackType.FAQ) {
            callbacks.put(callbackType, new LogSVCallbackProxy(callbackType, (ShowViewCallback)callback));
            return;
        }

        if (callbackType == SDKCallbackType.GAME_ACTION) {
            callbacks.put(callbackType, new LogGameActionCallbackProxy(callbackType, (OnGameActionCallback)callback));
            return;
        }
        // For example, LOGIN with an SDKCallback ends up here and is wrapped in
        // LogSDKCallbackProxy.
        callbacks.put(callbackType, new LogSDKCallbackProxy(callbackType, callback));
    }

    /**
     * 支持的接口回调
     */
    public enum SDKCallbackType {
        /**
         * 绑定成功和失败的回调
         */
        BIND,
        /**
         * 解绑成功和失败的回调
         */
        UNBIND,
        /**
         * faq界面打开和关闭状态的回调接口
         */
        FAQ,
        /**
         * 初始化
         */
        INIT,
        /**
         * 授权
         */
        LOGIN,
        /**
         * 注销
         */
        LOGOUT,
        /**
         * 切换账号的回调
         */
        SWITCH,
        /**
         * 公告界面打开和关闭状态的回调接口, 如果游戏可以刷新公告时调用
         */
        NOTICE,
        /**
         * 支付
         */
        PURCHASE,
        /**
         * 分享
         */
        SHARE,
        /**
         * 用户中心相关的回调
         */
        USERCENTER,


        /**
         * 网页界面打开和关闭状态的回调接口
         */
        WEBVIEW,


        /**
         * 获取商品列表
         */
        GET_SKUDETAIL,

        /**
         * Facebook分享Games回调
         */
        FB_SOCIAL,

        /**
         * 通过userid 查询账号信息
         */
        ACCOUNT_BINDINFO,

        /**
         * Has no special case in this class, so it is stored and defaulted like BIND or LOGIN.
         */
        GAME_BUTTON,

        /**
         * 游戏交互相关接口，例如游戏弹出或者关闭用户中心界面
         */
        GAME_ACTION,

    }
}
