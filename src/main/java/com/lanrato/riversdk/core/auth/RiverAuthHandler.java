/*
 * Singleton that passes authentication work to a per-platform AuthHandler, found in
 * AUTH_HANDLER_MAP by the AuthAction's platform. Every method first checks that the action is not
 * null and that the AUTH config switch is on for that platform; if either check fails it returns
 * silently. The one exception is auth, which reports a switched-off platform to the action's
 * listener with code 0. init and auth also pass the platform's APPID_CONFIGS entry to the handler,
 * onActivityResult passes the activity result along, and dispose hands the handler the app
 * context.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.RiverComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.actions.AuthAction;

public class RiverAuthHandler extends RiverComponentHandler {
    private static final String TAG = "RiverAuthHandler";

    private RiverAuthHandler() {
    }

    /**
     * volatile makes the double-checked locking in getInstance safe, so another thread never sees
     * a half-built instance.
     */
    private static volatile RiverAuthHandler instance;

    public static RiverAuthHandler getInstance() {
        if (null == instance) {
            synchronized (RiverAuthHandler.class) {
                if (null == instance) {
                    instance = new RiverAuthHandler();
                }
            }
        }
        return instance;
    }

    public void init(Context appContext, AuthAction authAction) {
        LogHelper.d(TAG, "init");
        // 配置开关为 false，不执行
        if (null == authAction || !getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            return;
        }

        // A platform whose switch is on must have an AuthHandler in the map; a missing entry gives
        // null and the next line throws.
        AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
        authHandler.init(appContext, PlatformInfo.APPID_CONFIGS.get(authAction.getPlatform()), authAction.getAuthListener());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, AuthAction authAction) {
        LogHelper.d(TAG, "onActivityResult");
        // 配置开关为 false，不执行
        if (null == authAction || !getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            return;
        }

        AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
        authHandler.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void dispose(Context appContext, AuthAction authAction) {
        LogHelper.d(TAG, "dispose");
        // 配置开关为 false，不执行
        if (null == authAction || !getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            return;
        }

        AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
        authHandler.dispose(appContext);
    }

    public void auth(Activity activity, int actionType, AuthAction authAction) {
        // Passes a fresh empty Bundle, so handlers always get non-null params.
        auth(activity, actionType, new Bundle(), authAction);
    }

    public void auth(Activity activity, int actionType, Bundle params, AuthAction authAction) {
        LogHelper.d(TAG, "auth type=" + actionType);
        // An invalid activity ends the call without telling the listener, unlike the switched-off
        // case below.
        if (null == authAction || !CommonUtils.isValidActivity(activity)) {
            return;
        }

        // 配置开关为 false，不执行
        if (!getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            if (null != authAction.getAuthListener()) {
                // The listener is told only if one is set; the failure always uses code 0.
                authAction.getAuthListener().onFailure(0, "params error!!");
            }
            return;
        }

        AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
        // The same AppId config entry that init passed is given again here, along with the
        // caller's actionType and params.
        authHandler.auth(activity, PlatformInfo.APPID_CONFIGS.get(authAction.getPlatform()), actionType, params, authAction.getAuthListener());
    }
}
