/*
 * Runs Google sign-in and sign-out by launching GoogleActivity and turning its activity results
 * into listener callbacks. auth stores the caller's listener under its type, 0 for login and 1 for
 * logout, then starts the activity with request code 60000 or 60001. The host must forward
 * onActivityResult here. The request code then selects the login or logout path, and the result
 * code 30003, 30004 or 30002 selects onSuccess or an onFailure code, while the platform's cancel
 * result selects onCancel. Profile requests, type 2, fail at once. A stored listener stays until
 * dispose or until a new request of the same type replaces it.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.functions.googleplay.constants.GooglePlayCallbackKey;
import com.lanrato.riversdk.functions.googleplay.constants.GooglePlayStatus;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginApi;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.lang.ref.SoftReference;

@RiverRoute(path = "/googleplay/auth")
public class GooglePlayAuthHandler extends AuthHandler {

    public static final String TAG = "GooglePlayAuthHandler";

    /**
     * Keyed by auth type; soft references let the collector reclaim a listener, and a result that
     * arrives after that gets no callback because getListener returns null.
     */
    private SparseArray<SoftReference<AuthListener<Bundle>>> listeners = new SparseArray<>();

    public GoogleLoginApi loginApi = new GoogleLoginApi();


    @Override
    public String getName() {
        return "GooglePlayAuth";
    }

    @Override
    public void init(Context context) {
    }

    /**
     * Google Play needs no setup here, so it ignores context and config and reports SUCCESS at
     * once.
     */
    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
        if (listener != null) {
            listener.onSuccess(GooglePlayStatus.SUCCESS);
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, AuthListener<Bundle> listener) {
        // Delegates with an empty Bundle; the five-argument overload never reads extOptions.
        auth(activity, config, type, new Bundle(), listener);
    }

    // type: 0 = login, 1 = logout, 2 = get profile
    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle extOptions, AuthListener<Bundle> listener) {
        LogHelper.d(TAG, "login");
        // The listener is stored before the activity starts so onActivityResult can find it later;
        // type 2 is answered here and needs no storage.
        if (type != 2) {
            listeners.put(type, new SoftReference<AuthListener<Bundle>>(listener));
        }

        switch (type) {
            case 2:
                if (listener != null) {
                    listener.onFailure(GooglePlayStatus.GOOGLE_SIGNIN_FAILED, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
                }
                break;
            case 1:
                // The config's app id is sent as the server client id, and its ext string is read
                // as the screen orientation.
                startGoogleActivity(activity, config.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNOUT, config.getExt());
                break;
            case 0:
            default:
                startGoogleActivity(activity, config.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNIN, config.getExt());
                break;
        }
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult");
        // Other request codes get no callback from this handler.
        if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNIN) {
            dispatchLoginResult(activity, requestCode, resultCode, data);
        } else if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNOUT) {
            dispatchLogoutResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void dispose(Context context) {
        // After this, pending results find no listener and produce no callback.
        listeners.clear();
    }



    private void startGoogleActivity(Activity activity, String serverClientId, int requestCode, String screenOrientation) {
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra(GoogleActivity.SERVER_CLIENT_ID, serverClientId);
        intent.putExtra(GoogleActivity.REQUEST_CODE, requestCode);
        // Stays 1 when ext is null or not an integer; for example "landscape" throws
        // NumberFormatException, which is only printed.
        int screenOrientationValue = 1;
        if (screenOrientation != null) {
            try {
                screenOrientationValue = Integer.parseInt(screenOrientation);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(GoogleActivity.SCREEN_ORIENTATION, screenOrientationValue);
        // The result returns through onActivityResult with this same request code.
        activity.startActivityForResult(intent, requestCode);
    }


    private void dispatchLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case GoogleLoginApi.RESULT_SUCCESS:
                handleLoginSuccess(activity, data);
                break;
            case GoogleLoginApi.RESULT_ERROR:
                notifyLoginFailure(activity);
                break;
            case GoogleLoginApi.RESULT_FAILED:
                handleLoginServiceFailure(activity, data);
                break;
            case Activity.RESULT_CANCELED:
                notifyCancel(0);
                break;
            // Any other result code produces no callback at all.
            default:
                break;
        }
    }

    private void handleLoginSuccess(Activity activity, Intent data) {
        AuthListener<Bundle> listener = getListener(0);
        if (listener != null) {
            Bundle bundle = new Bundle();
            // A success result with no Intent is reported as a login error, not as a success with
            // empty fields.
            if (data != null) {
                String authCode = data.getStringExtra(GooglePlayCallbackKey.GOOGLE_AUTH_CODE);
                String idToken = data.getStringExtra(GooglePlayCallbackKey.GOOGLE_IDTOKEN);
                String userId = data.getStringExtra(GooglePlayCallbackKey.GOOGLE_USERID);
                bundle.putString(GooglePlayCallbackKey.GOOGLE_AUTH_CODE, authCode);
                bundle.putString(GooglePlayCallbackKey.GOOGLE_IDTOKEN, idToken);
                bundle.putString(GooglePlayCallbackKey.GOOGLE_USERID, userId);
                // The localised success text is added under MSG beside the three credentials,
                // which may be null if GoogleActivity did not set them.
                bundle.putString(GooglePlayCallbackKey.MSG, ResourceUtils.getString(activity,"r1_gp_login_success"));
                listener.onSuccess(bundle);
            } else {
                notifyLoginFailure(activity);
            }
        }
    }

    private void handleLoginServiceFailure(Activity activity, Intent data) {
        AuthListener<Bundle> listener = getListener(0);
        if (listener != null) {
            // A null Intent or a missing or empty message falls back to the localised
            // service-connect text.
            String msg = data == null ? "" : data.getStringExtra(GooglePlayCallbackKey.MSG) ;
            //优先使用原生错误信息，否则使用默认的
            msg = StringVerifyUtil.isEmpty(msg) ? ResourceUtils.getString(activity,"r1_gp_service_connect_fail") : msg;
            listener.onFailure(GooglePlayStatus.GOOGLE_SIGNIN_FAILED, msg);
        }
    }


    private void notifyLoginFailure(Activity activity) {
        AuthListener<Bundle> listener = getListener(0);
        if (listener != null) {
            listener.onFailure(GooglePlayStatus.GOOGLE_SIGNIN_ERROR, ResourceUtils.getString(activity,"r1_gp_login_fail"));
        }
    }

    private void notifyCancel(int type) {
        AuthListener<Bundle> listener = getListener(type);
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void dispatchLogoutResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case GoogleLoginApi.RESULT_SUCCESS:
                handleLogoutSuccess(activity, data);
                break;
            case GoogleLoginApi.RESULT_ERROR:
                notifyLogoutFailure(activity);
                break;
            case GoogleLoginApi.RESULT_FAILED:
                handleLogoutServiceFailure(activity, data);
                break;
            case Activity.RESULT_CANCELED:
                notifyCancel(1);
                break;
            default:
                break;
        }
    }

    private void notifyLogoutFailure(Activity activity) {
        AuthListener<Bundle> listener = getListener(1);
        if (listener != null) {
            listener.onFailure(GooglePlayStatus.GOOGLE_SIGNOUT_ERROR, ResourceUtils.getString(activity,"r1_gp_logout_fail"));
        }
    }

    private void handleLogoutSuccess(Activity activity, Intent data) {
        AuthListener<Bundle> listener = getListener(1);
        if (listener != null) {
            Bundle bundle = new Bundle();
            // Unlike login, a logout success with no data still calls onSuccess, with an empty
            // Bundle.
            if (data != null) {
                bundle.putString(GooglePlayCallbackKey.STATUS_CODE, data.getStringExtra(GooglePlayCallbackKey.STATUS_CODE));
                bundle.putString(GooglePlayCallbackKey.MSG, data.getStringExtra(GooglePlayCallbackKey.MSG));
            }
            listener.onSuccess(bundle);
        }
    }

    private void handleLogoutServiceFailure(Activity activity, Intent data) {
        AuthListener<Bundle> listener = getListener(1);
        if (listener != null) {
            String msg = data == null ? "" : data.getStringExtra(GooglePlayCallbackKey.MSG) ;
            //优先使用原生错误信息，否则使用默认的
            msg = StringVerifyUtil.isEmpty(msg) ? ResourceUtils.getString(activity,"r1_gp_service_connect_fail") : msg;
            listener.onFailure(GooglePlayStatus.GOOGLE_SIGNOUT_FAILED, msg);
        }
    }

    private AuthListener<Bundle> getListener(int type) {
        // SparseArray.get returns null for a key that was never stored, and a cleared soft
        // reference also yields null, so every caller checks for null and then skips the callback.
        SoftReference<AuthListener<Bundle>> softReference = listeners.get(type);
        return softReference == null ? null : softReference.get();
    }
}
