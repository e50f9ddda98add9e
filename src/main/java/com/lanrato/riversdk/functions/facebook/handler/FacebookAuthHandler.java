/*
 * Adapts one FacebookWrapper to the AuthHandler contract, so that auth requests routed to
 * "/facebook/auth" become Facebook login or logout. The three-argument init starts the Facebook
 * SDK and sets the initialized flag. If that never happened, auth calls it lazily with the
 * application context, then dispatches on the integer flag. Login outcomes from the wrapper's
 * FBCallback reach the AuthListener unchanged. onActivityResult hands activity results to the same
 * wrapper instance that started the login.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.router.annotation.RiverRoute;

@RiverRoute(path = "/facebook/auth")
public class FacebookAuthHandler extends AuthHandler {

    public static final String TAG = "FacebookAuthHandler";
    
    private FacebookWrapper facebookWrapper;
    /**
     * Guards auth against starting the SDK a second time. Only the three-argument init sets it, so
     * the one-argument init leaves it false.
     */
    private boolean initialized = false; //是否初始化

    public FacebookAuthHandler() {
        this.facebookWrapper = new FacebookWrapper();
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void init(Context context){
    }

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
        LogHelper.i(TAG, "init config = "+ StringVerifyUtil.objectToString(config));
        if (facebookWrapper != null) {
            // The flag is set before initFacebookSDK runs, so an exception thrown by that call
            // still leaves the handler marked initialized.
            initialized = true;
            facebookWrapper.initFacebookSDK(context);
            if (listener != null) {
                // The integer 1 is the only value ever reported here. A null listener, as in the
                // lazy call from auth, gets no callback.
                listener.onSuccess(1);
            }
        }
    }

    @Override
    public void dispose(Context context) {

    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int flag, AuthListener<Bundle> listener) {
        // Supplies an empty Bundle, so the login options fall back to their defaults in
        // loginWithFacebook.
        auth(activity,config,flag,new Bundle(),listener);
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int flag, Bundle params, AuthListener<Bundle> listener) {
        LogHelper.i(TAG, "auth type = "+flag+" config = "+ StringVerifyUtil.objectToString(config));
        if (facebookWrapper != null) {
            if (!initialized) {
                // Passes a null listener, so lazy initialization never triggers a callback into
                // the auth caller.
                init(activity.getApplicationContext(),config,null);
            }
            // 0: 登陆, 1: 退出登陆, 2: 登陆并获取用户信息
            switch (flag) {
                case 0:
                    loginWithFacebook(activity, false, params,listener);
                    break;
                case 1:
                    logoutFromFacebook(listener);
                    break;
                case 2:
                    loginWithFacebook(activity, true, params,listener);
                    break;
                // Any other flag value does nothing, and the listener is never called.
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookWrapper != null) {
            facebookWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 使用Facebook进行登陆
     */
    private void loginWithFacebook(Activity activity, boolean hasUserInfo, Bundle parameter, final AuthListener<Bundle> listener) {
        // With a null listener no login is started at all, because the callback would have no
        // receiver.
        if (null != listener) {
            // Missing keys keep the defaults. For example, the empty Bundle from the four-argument
            // auth yields loginBehavior 1 and extendPermissions false.
            int loginBehavior = 1;
            if (parameter != null) {
                loginBehavior = parameter.getInt("FB_LOGINBEHAVIOR",loginBehavior);
            }

            boolean extendPermissions = false;
            if (parameter != null) {
                extendPermissions = parameter.getBoolean("FB_EXTEND_PERMISSIONS",extendPermissions);
            }
            facebookWrapper.facebookLogin(activity, hasUserInfo, loginBehavior,extendPermissions, new FacebookWrapper.FBCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    listener.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
    }

    /**
     * Facebook退出登陆
     */
    private void logoutFromFacebook(AuthListener<Bundle> listener) {
        // Success with an empty Bundle is reported as soon as logoutByFB returns; no wrapper
        // outcome is awaited.
        facebookWrapper.logoutByFB();
        if (null != listener) {
            listener.onSuccess(new Bundle());
        }
    }

}
