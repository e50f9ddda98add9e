/*
 * Runs third-party platform sign-in and sign-out. auth picks a per-platform routine by UserType.
 * That routine makes sure PlatformInfo holds the platform's ids or keys, reading them on first use
 * from meta-data, string resources, cloud settings or the SDK config map, and then starts an
 * AuthAction. The AuthAction reports through an AuthListenerWrapper that clears the shared
 * authAction field before forwarding. The per-platform listener then pulls tokens out of the
 * result Bundle and passes them to a protected requestServerFor hook, whose body here is empty.
 * While an action runs, the host must forward onActivityResult and dispose; static helpers report
 * login errors, classify account types and show toasts or guide dialogs.
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackProxy;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.login.AuthListenerWrapper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.AFSDKHelper;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one running AuthAction at a time. The requestServerFor and
 * requestServerLogoutFacebook hooks have empty bodies here, so a platform's credentials go nowhere
 * and resultCallback hears nothing after a successful authorization unless the hook is overridden.
 */
public class LoginManager {
    private static final String LOG_TAG = "LoginManager";
    public static final String AUTO_LOGIN = "auto_login";
    /**
     * Event keys in the form report takes as eventKey; report passes the key unchanged to
     * AFSDKHelper.reportLoginErrorInfo.
     */
    public static final String NORMAL_LOGIN_EVENTKEY = "login";
    public static final String DIRECT_LOGIN_EVENTKEY = "dirlogin";
    public static final String FACEBOOK_LOGIN_EVENTKEY = "facebook";
    public static final String GOOGLE_LOGIN_EVENTKEY = "google";
    public static final String TWITTER_LOGIN_EVENTKEY = "twitter";
    public static final String REGISTER_EVENTKEY = "register";
    public static final String LINE_LOGIN_EVENTKEY = "line";
    public static final String NAVER_LOGIN_EVENTKEY = "naver";
    public static final String MIGRATE_CODE_LOGIN_EVENTKEY = "migrate_code";
    public static final String HUAWEI_LOGIN_EVENTKEY = "huawei";

    /**
     * Flag values for report; report writes flag into the JSON under errorCode, so these appear
     * there as 1 or 2.
     */
    public static final int AUTH_FAIL_FLAG = 1;
    public static final int LOGIN_FAIL_FLAG = 2;

    /**
     * The AuthAction now in progress, or null. startPlatformAuthWithExtra sets it, and the wrapper
     * listener clears it on every outcome. Starting a new auth overwrites the reference without
     * disposing the earlier action.
     */
    private AuthAction authAction;

    // 请求Huawei平台用于登录授权UI界面，appid取自meta data
    private void requestAuthHuaweiApi(Activity activity, int actionType, AuthListener<Bundle> authListener) {
        // Configuration happens once. When PlatformInfo already reports Huawei as configured, the
        // meta-data lookup is skipped and auth starts straight away.
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.HUAWEI).isConfigured()) {
            String huaweiAppId = SDKInformation.getInstance().getMetaDataBundle().getStringData("com.huawei.hms.client.appid");
            if (StringVerifyUtil.isNotEmpty(huaweiAppId)) {
                PlatformInfo.setHuawei(huaweiAppId);
                startPlatformAuth(activity, PlatformInfo.Platform.HUAWEI, actionType, authListener);
            } else {
                LogHelper.e(LOG_TAG, "requestAuthHuaweiApi the params is empty!");
                // Code 0 with a fixed message. No AuthAction is started, so authAction keeps its
                // previous value.
                authListener.onFailure(0, "the params is empty!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.HUAWEI, actionType, authListener);
        }
    }

    // 请求Line平台用于登录授权UI界面
    private void requestAuthLineApi(Activity activity, int actionType, AuthListener<Bundle> authListener) {
        // Once PlatformInfo holds a Line channel id, later calls skip the resource read and start
        // auth directly.
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.LINE).isConfigured()) {
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");
            LogHelper.i(LOG_TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);
            // Only a non-empty channel id is stored with PlatformInfo.setLine and used to start
            // auth.
            if (StringVerifyUtil.isNotEmpty(lineChannelId)) {
                PlatformInfo.setLine(lineChannelId);
                startPlatformAuth(activity, PlatformInfo.Platform.LINE, actionType, authListener);
            } else {
                LogHelper.w(LOG_TAG, "requestAuthLineApi lineChannelId is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.LINE, actionType, authListener);
        }
    }

    // 请求Naver平台用于登录授权UI界面
    private void requestAuthNaverApi(Activity activity, int actionType, AuthListener<Bundle> authListener) {
        // Naver needs three resource strings at first use, and all of them must be non-empty
        // before anything is stored.
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            String cafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");
            LogHelper.i(LOG_TAG, "requestAuthNaverApi cafeId=" + cafeId);
            LogHelper.i(LOG_TAG, "requestAuthNaverApi clientId=" + clientId);
            // A non-empty secret is logged as ***. When it is empty, the empty value itself goes
            // into the log.
            LogHelper.i(LOG_TAG, "requestAuthNaverApi clientSecret=" + (StringVerifyUtil.isNotEmpty(clientSecret) ? "***" : clientSecret));
            if (StringVerifyUtil.isNotEmpty(clientId) && StringVerifyUtil.isNotEmpty(cafeId) && StringVerifyUtil.isNotEmpty
                    (clientSecret)) {
                // The app name from PackageUtil is stored with the three Naver values.
                PlatformInfo.setNaver(cafeId, clientId, clientSecret, PackageUtil.getAppName(activity
                        .getApplicationContext()));
                startPlatformAuth(activity, PlatformInfo.Platform.NAVER, actionType, authListener);
            } else {
                LogHelper.e(LOG_TAG, "requestAuthNaverApi the params is empty!");
                // Same outcome as the Huawei case: onFailure with code 0, and no AuthAction
                // starts.
                authListener.onFailure(0, "the params is empty!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.NAVER, actionType, authListener);
        }
    }

    // 请求Twitter平台用于登录授权UI界面
    private void requestAuthTwitterApi(Activity activity, int actionType, AuthListener<Bundle> authListener) {
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.TWITTER).isConfigured()) {
            // Twitter's key and secret come from the cloud TwitterSettings for this activity, not
            // from resources.
            TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterSettings(activity);
            String consumerKey = twitterSettings.getConsumerKey();
            String consumerSecret = twitterSettings.getConsumerSecret();
            LogHelper.i(LOG_TAG, "requestAuthTwitterApi consumerKey=" + consumerKey + " consumerSecret=" +
                    (StringVerifyUtil.isNotEmpty(consumerSecret) ? "***" : consumerSecret));
            if (StringVerifyUtil.isNotEmpty(consumerKey) && StringVerifyUtil.isNotEmpty(consumerSecret)) {
                // The debug flag is read from the RiverSDK.DebugMode manifest meta-data.
                Object object = ManifestUtil.getMetaData(activity, "RiverSDK.DebugMode");
                // A missing entry makes debug true. A present entry is cast straight to boolean,
                // so it must hold a Boolean value.
                boolean debug = object != null ? (boolean) object : true;
                PlatformInfo.setTwitter(consumerKey, consumerSecret, debug);
                startPlatformAuth(activity, PlatformInfo.Platform.TWITTER, actionType, authListener);
            } else {
                LogHelper.w(LOG_TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.TWITTER, actionType, authListener);
        }
    }

    // 请求VK平台用于登录授权UI界面
    private void requestAuthVKApi(Activity activity, int actionType, AuthListener<Bundle> authListener) {
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.VK).isConfigured()) {
            // The VK app id is an integer resource, and 0 counts as not configured. For example,
            // if the resource lookup returns 0, the else branch reports onFailure(0, ...).
            int vkAppId = ResourceUtils.getIntegerId(activity.getApplicationContext(), "com_vk_sdk_AppId");
            if (vkAppId != 0) {
                PlatformInfo.setVK(vkAppId);
                startPlatformAuth(activity, PlatformInfo.Platform.VK, actionType, authListener);
            } else {
                LogHelper.e(LOG_TAG, "requestAuthVKApi the params is empty!");
                authListener.onFailure(0, "the params is empty!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.VK, actionType, authListener);
        }
    }

    /**
     * Starts VK authorization with actionType 0. On success it passes accessToken and userId from
     * the result Bundle to requestServerForVK. Errors and failures keep their codes, and a cancel
     * becomes onFailure(-1) with the localized r1_user_cancel text.
     */
    private void loginWithVK(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String,
            String>> resultCallback) {
        Context context = activity.getApplicationContext();
        requestAuthVKApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                String accessToken = bundle.getString("accessToken");
                String vkUserId = bundle.getString("userId");
                requestServerForVK(activity, accessToken, vkUserId, isAutoLogin, resultCallback);
            }

            @Override
            public void onError(int i, String s, Map<String, String> map) {
                resultCallback.onError(i, s);
            }

            @Override
            public void onFailure(int i, String s) {
                resultCallback.onFailure(i, s);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }
        });
    }

    // 检查是否登录
    public static boolean hasLogin() {
        // Reads the login flag held by the UserInformation singleton; nothing is queried remotely.
        return UserInformation.getInstance().getLoginStatus();
    }

    /**
     * 是否是第三方平台登录
     *
     * @param userType 要检查的类型
     * @return true表示第三方平台登录,否则表示常规或匿名的登录
     */
    public static boolean isThirdPlatLogin(UserType userType) {
        // 默认值
        boolean isThirdAuthLogin = false;
        // A null type counts as not third-party and returns false.
        if (userType == null) {
            return isThirdAuthLogin;
        }
        // Only the four listed types are first-party. Every other UserType is treated as
        // third-party, including any constant added later, so a new first-party type must be added
        // to these cases. For example, FACEBOOK_TYPE returns true and MIGRATE_CODE returns false.
        switch (userType) {
            case NULL_TYPE:
            case NORMAL_TYPE:
            case ANYNOMOUS_TYPE:
            case MIGRATE_CODE:
                isThirdAuthLogin = false;
                break;
            default:
                isThirdAuthLogin = true;
                break;
        }
        return isThirdAuthLogin;
    }

    // 统一SDK登录的信息检测上报
    public static void report(Context context, int flag, String eventKey, String msg) {
        LogHelper.i(LOG_TAG, context, flag, eventKey, msg);
        // User id and login account are taken from UserInformation at call time. A report made
        // before login carries whatever those fields hold then.
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // The PRODUCTID config value is sent under the JSON key gameId. GAMECODE is sent as
        // gameCode.
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String packageName = SDKInformation.getInstance().getPackageName();
        // 构建登录上报信息
        JSONObject loginExceptionInfo = new JSONObject();

        // A JSONException is only printed. The report is still sent with the fields that were
        // added before the failure.
        try {
            loginExceptionInfo.put("msg", msg);
            loginExceptionInfo.put("errorCode", flag);
            loginExceptionInfo.put("userId", userId);
            loginExceptionInfo.put("gameId", productId);
            loginExceptionInfo.put("gameCode", gameCode);
            loginExceptionInfo.put("packageName", packageName);
            loginExceptionInfo.put("loginAccount", loginAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON travels as a string beside eventKey. For example, flag 2 and msg "timeout"
        // arrive as errorCode 2 and msg "timeout".
        AFSDKHelper.reportLoginErrorInfo(context, eventKey, loginExceptionInfo.toString());
    }

    /**
     * 检查是否需要提示消息或者显示引导弹窗
     *
     * @param activity   当前Activity
     * @param statusCode 错误码
     * @param errorMsg   提示消息
     * @param showToast  是否需要Toast
     */
    public static void toastMsgOrShowGuideDialog(Activity activity, int statusCode, String errorMsg, boolean showToast) {
        // An empty message suppresses both the toast and the guide dialog, even when showToast is
        // true.
        if (StringVerifyUtil.isEmpty(errorMsg)) {
            return;
        }

        if (showToast) {// 由参数决定是否弹Toast提示
            ToastUtil.toastByDataDefaultGravity(activity, errorMsg);
        }

        // The guide dialog is tried only when the registered LOGIN callback is an
        // SDKCallbackProxy. For any other callback, the toast is the only visible effect.
        SDKCallback sdkCallback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType
                .LOGIN);
        if (sdkCallback instanceof SDKCallbackProxy) {
            ((SDKCallbackProxy) sdkCallback).showGuideDialogIfNeed(activity, statusCode, errorMsg);
        }
    }

    // 请求Facebook服务器端的登录
    protected void requestServerForFacebook(Activity activity, String fbUserId, String accessToken, String businessToken,
                                            boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    /**
     * Sends a third_auth login-status event to RiverDataMonitor with the type's toString as
     * userType. userType must be non-null because toString is called on it.
     */
    protected void trackAuth(UserType userType) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth", eventValue);
    }
   
    /**
     * Same event shape as trackAuth, but under the request_login_api name.
     */
    protected void trackRequestLogin(UserType userType) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api", eventValue);
    }

    /**
     * Google needs the google_play_server_client_id string resource. At first configuration, the
     * current screen orientation from UserInformation is stored along with it.
     */
    protected void requestAuthGoogleApi(final Activity activity, int actionType, final AuthListener<Bundle>
            authListener) {
        // Later calls skip the resource read because PlatformInfo already reports Google as
        // configured.
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.GOOGLEPLAY).isConfigured()) {//Google登录
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");
            LogHelper.i(LOG_TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);
            if (StringVerifyUtil.isNotEmpty(serverClientId)) {
                PlatformInfo.setGoogleLogin(serverClientId, UserInformation.getInstance().getScreenOrientation());
                startPlatformAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, actionType, authListener);
            } else {
                LogHelper.w(LOG_TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
            }
        } else {
            startPlatformAuth(activity, PlatformInfo.Platform.GOOGLEPLAY, actionType, authListener);
        }
    }

    /**
     * Facebook is the only platform whose caller-supplied data Bundle is forwarded to the
     * AuthAction. Every other platform gets an empty Bundle through startPlatformAuth.
     */
    protected void requestAuthFacebookApi(Activity activity, int actionType, Bundle data, AuthListener<Bundle>
            authListener) {
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.FACEBOOK).isConfigured()) {//Facebook登录的处理
            // The Facebook app id comes from the SDK config map under FACEBOOK_APP_ID, not from
            // resources or meta-data.
            String facebookAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
            LogHelper.i(LOG_TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);
            if (StringVerifyUtil.isNotEmpty(facebookAppId)) {
                PlatformInfo.setFacebook(facebookAppId);
                startPlatformAuthWithExtra(activity, PlatformInfo.Platform.FACEBOOK, actionType, data, authListener);
            } else {
                LogHelper.w(LOG_TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
            }
        } else {
            startPlatformAuthWithExtra(activity, PlatformInfo.Platform.FACEBOOK, actionType, data, authListener);
        }
    }

    // 请求Google服务器端的登录
    protected void requestServerForGoogle(Activity activity, String gpUserId, String authCode, String idToken,
                                          boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    /**
     * Empty here. It takes the Google sign-in arguments plus pgsId and serverAuthToken, and any
     * behaviour comes from an override.
     */
    public void requestServerForPlayGames(Activity activity, String gpUserId, String authCode, String idToken,
                                          boolean isAutoLogin, String pgsId, String serverAuthToken, ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    /**
     * DMM needs no ids. setDMM runs on first use, and auth always starts, whether or not
     * configuration was just made.
     */
    private void requestAuthDMMApi(Activity activity, int actionType, AuthListener<Bundle> authListener) {
        if (!PlatformInfo.APPID_CONFIGS.get(PlatformInfo.Platform.DMM).isConfigured()) {//DMM登录的处理
            PlatformInfo.setDMM();
        }
        startPlatformAuth(activity, PlatformInfo.Platform.DMM, actionType, authListener);
    }

    /**
     * 请求服务器DMM登录
     *
     * @param gamesId          DMM返回的用户ID
     * @param gamesIdSignature DMM返回的用户登陆信息签名
     * @param isAutoLogin      是否自动登录的标记
     * @param callback         操作结果的回调接口
     */
    protected void requestServerForDMM(Activity activity, String gamesId, String gamesIdSignature, boolean isAutoLogin,
                                       ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    // 执行第三方渠道的logout操作
    protected void requestServerLogoutFacebook(Activity activity,
                                               ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    // 请求Twitter服务器端的登录
    protected void requestServerForTwitter(Activity activity, String userId, String userName, String token, String secret,
                                           boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    // 授权Twitter平台的登录信息
    private void authTwitter(final Activity activity, final boolean isAutoLogin,
                             final ResultCallback<Map<String, String>> resultCallback) {
        // Every failure path ends in onFailure, which always hands code 0 to resultCallback. For
        // example, an error with code 5 and message M arrives as onFailure(0, M). A cancel arrives
        // with fixed English text rather than the localized r1_user_cancel string.
        requestAuthTwitterApi(activity, 0, new AuthListener<Bundle>() {

            @Override
            public void onCancel() {
                onFailure(-1, "user cancel\uff01");
            }

            @Override
            public void onError(int resultCode, String resultMessage,
                                Map<String, String> extension) {
                onFailure(resultCode, resultMessage);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                resultCallback.onFailure(0, errorMessage);
            }

            @Override
            public void onSuccess(Bundle result) {
                // Reads four string keys from the result. A missing key gives null, which is
                // passed on to requestServerForTwitter unchanged.
                String userId = result.getString("LOGIN_USERID");
                String userName = result.getString("LOGIN_USERNAME");
                String token = result.getString("LOGIN_TOKEN");
                String secret = result.getString("LOGIN_SECRET");
                // 登录请求逻辑
                requestServerForTwitter(activity, userId, userName, token, secret, isAutoLogin, resultCallback);
            }
        });
    }

    // 取消Line平台的授权信息
    private void delAuthLine(Activity activity, final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();

        // actionType 1 is used on every sign-out path and 0 on every sign-in path. The value
        // reaches AuthAction.auth unchanged.
        requestAuthLineApi(activity, 1, new AuthListener<Bundle>() {

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // resultCallback may be null on this path, so each outcome checks it first.
                // Failures get the code prefixed in brackets; for example, code -1 with text T
                // becomes [-1]T.
                if (resultCallback != null) {
                    errorMessage = "[" + errorCode + "]" + errorMessage;
                    resultCallback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onError(int resultCode, String resultMessage,
                                Map<String, String> extension) {
                onFailure(resultCode, resultMessage);
            }

            @Override
            public void onSuccess(Bundle arg0) {
                if (resultCallback != null) {
                    // A successful revoke is reported as code 1 with an empty map.
                    resultCallback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    // 授权Line平台的登录信息
    private void authLine(final Activity activity, final boolean isAutoLogin,
                          final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();

        // Sign-in variant of delAuthLine, with different reporting. Failures keep their plain
        // message, errors stay errors, and resultCallback must be non-null.
        requestAuthLineApi(activity, 0, new AuthListener<Bundle>() {

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                resultCallback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onError(int resultCode, String resultMessage,
                                Map<String, String> extension) {
                resultCallback.onError(resultCode, resultMessage);
            }

            @Override
            public void onSuccess(Bundle result) {

                // accessToken and userId are read by key and passed to requestServerForLine in the
                // order userId, accessToken.
                String accessToken = result.getString("accessToken");
                String userId = result.getString("userId");
                // 登录请求逻辑
                requestServerForLine(activity, userId, accessToken, isAutoLogin, resultCallback);
            }

        });
    }

    // 请求Line服务器端的登录
    protected void requestServerForLine(Activity activity, String userId, String accessToken, boolean isAutoLogin,
                                        ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    // 请求Naver服务器端的登录
    protected void requestServerForNaver(Activity activity, String accessToken, boolean isAutoLogin,
                                         ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    // 取消Naver平台的授权信息
    private void delAuthNaver(Activity activity, final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();

        // Same reporting as delAuthLine, applied to Naver. A cancel becomes -1, failures and
        // errors are bracket-prefixed, and success is code 1 with an empty map.
        requestAuthNaverApi(activity, 1, new AuthListener<Bundle>() {

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (resultCallback != null) {
                    errorMessage = "[" + errorCode + "]" + errorMessage;
                    resultCallback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onError(int resultCode, String resultMessage,
                                Map<String, String> extension) {
                onFailure(resultCode, resultMessage);
            }

            @Override
            public void onSuccess(Bundle arg0) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    // 授权Naver平台的登录信息
    private void authNaver(final Activity activity, final boolean isAutoLogin,
                           final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();

        // Only accessToken is taken from the result. Errors remain errors, and a cancel becomes
        // onFailure(-1) with the localized cancel text.
        requestAuthNaverApi(activity, 0, new AuthListener<Bundle>() {

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                resultCallback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onError(int resultCode, String resultMessage,
                                Map<String, String> extension) {
                resultCallback.onError(resultCode, resultMessage);
            }

            @Override
            public void onSuccess(Bundle result) {

                String accessToken = result.getString("accessToken");
                // 登录请求逻辑
                requestServerForNaver(activity, accessToken, isAutoLogin, resultCallback);
            }

        });
    }

    // 授权DMM平台的登录信息
    private void authDMM(final Activity activity, final boolean isAutoLogin,
                         final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();

        // DMM sign-in goes through requestAuthDMMApi, which always starts auth because DMM needs
        // no ids.
        requestAuthDMMApi(activity, 0, new AuthListener<Bundle>() {

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                resultCallback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onError(int resultCode, String resultMessage,
                                Map<String, String> extension) {
                resultCallback.onError(resultCode, resultMessage);
            }

            @Override
            public void onSuccess(Bundle result) {

                // DMM_UID and DMM_UID_SIGNATURE become gamesId and gamesIdSignature for
                // requestServerForDMM.
                String gamesId = result.getString("DMM_UID");
                String gamesIdSignature = result.getString("DMM_UID_SIGNATURE");
                // 登录请求逻辑
                requestServerForDMM(activity, gamesId, gamesIdSignature, isAutoLogin, resultCallback);
            }

        });
    }

    // 请求Huawei服务器端的登录
    protected void requestServerForHuawei(Activity activity, String ts, String playerId, String playerLevel, String
            playerSign,
                                          boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    // 授权Huawei平台的登录信息
    private void authHuawei(final Activity activity, final boolean isAutoLogin,
                            final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();

        // If the Huawei app id is missing, requestAuthHuaweiApi calls onFailure(0) on this
        // listener, and that failure reaches resultCallback directly.
        requestAuthHuaweiApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }

            @Override
            public void onError(int i, String s, Map<String, String> extension) {
                resultCallback.onError(i, s);
            }

            @Override
            public void onFailure(int i, String s) {
                resultCallback.onFailure(i, s);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // ts, playerId, playerLevel and playerSign are all read as strings and forwarded
                // in that order together with isAutoLogin.
                String ts = bundle.getString("ts");
                String playerId = bundle.getString("playerId");
                String playerLevel = bundle.getString("playerLevel");
                String playerSign = bundle.getString("playerSign");
                requestServerForHuawei(activity, ts, playerId, playerLevel, playerSign, isAutoLogin, resultCallback);
            }
        });
    }

    // 请求VK服务器端的登录
    protected void requestServerForVK(Activity activity, String accessToken, String vkUserId, boolean isAutoLogin,
                                      ResultCallback<Map<String, String>> callback) {
        // 如果确认需要时，则可以重写
    }

    /**
     * Convenience overload: not auto-login, with an empty extra Bundle.
     */
    protected void auth(Activity activity, UserType type, ResultCallback<Map<String, String>> resultCallback) {
        auth(activity, type, false, new Bundle(), resultCallback);
    }

    /**
     * Like the first overload, but with caller-supplied extra data. Only the Facebook path uses
     * that data.
     */
    protected void auth(Activity activity, UserType type, Bundle data, ResultCallback<Map<String, String>> resultCallback) {
        auth(activity, type, false, data, resultCallback);
    }

    protected void auth(Activity activity, UserType type, boolean isAutoLogin, Bundle data, ResultCallback<Map<String, String>> resultCallback) {
        LogHelper.i(LOG_TAG, activity, type, isAutoLogin, data, resultCallback);
        // A type without a case here falls to default and does nothing, so resultCallback receives
        // no call for it.
        switch (type) {
            case FACEBOOK_TYPE:
                authFacebook(activity, isAutoLogin, data, resultCallback);
                break;
            case GOOGLE_TYPE:
                authGoogle(activity, isAutoLogin, resultCallback);
                break;
            case TWITTER_TYPE:
                authTwitter(activity, isAutoLogin, resultCallback);
                break;
            case LINE_TYPE:
                authLine(activity, isAutoLogin, resultCallback);
                break;
            case NAVER_TYPE:
                authNaver(activity, isAutoLogin, resultCallback);
                break;
            case DMM_TYPE:
                authDMM(activity, isAutoLogin, resultCallback);
                break;
            case HUAWEI_TYPE:
                authHuawei(activity, isAutoLogin, resultCallback);
                break;
            case VK_TYPE:
                loginWithVK(activity, isAutoLogin, resultCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Passes an empty extra Bundle, so only Facebook ever sends caller data to AuthAction.
     */
    private void startPlatformAuth(Activity activity, PlatformInfo.Platform platform, int actionType, final AuthListener<Bundle> authListener) {
        startPlatformAuthWithExtra(activity, platform, actionType, new Bundle(), authListener);
    }

    // 每次授权结束时释放当前的AuthAction
    private void startPlatformAuthWithExtra(Activity activity, PlatformInfo.Platform platform, int actionType, Bundle data, final AuthListener<Bundle> authListener) {
        // A fresh AuthAction is created for every request and replaces whatever authAction held.
        authAction = new AuthAction();
        authAction.setPlatform(platform)
                .setAuthListener(new AuthListenerWrapper(UserType.toUserType(platform), authListener) {

                    @Override
                    public void onSuccess(Bundle result) {
                        // Clearing before calling super matters. If the forwarded callback starts
                        // another auth, the new action it stores is not wiped out afterwards.
                        authAction = null;
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        authAction = null;
                        super.onFailure(errorCode, errorMessage);
                    }

                    @Override
                    public void onError(int resultCode, String resultMessage, Map<String, String> extension) {
                        authAction = null;
                        super.onError(resultCode, resultMessage, extension);
                    }

                    @Override
                    public void onCancel() {
                        authAction = null;
                        super.onCancel();
                    }

                }).auth(activity, actionType, data);
    }

    public void dispose(Context context) {
        // Copying the field to a local means the null check and the call act on the same object,
        // even if a callback clears authAction in between.
        AuthAction action = authAction;
        if (action != null) {
            action.dispose(context);
        }
    }

    // 处理响应activity的ActivityResult结果
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwards the host Activity's result to the running AuthAction. With no action in
        // progress the result is dropped, so this must be called while an auth is pending.
        AuthAction action = authAction;
        if (action != null) {
            action.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @RiverLogger
    public void platformLogout(Context context, UserType userType, final ResultCallback<Map<String, String>> resultCallback) {
        // Logged at debug level with the context, type and callback before any branching.
        LogHelper.d(LOG_TAG, "platformLogout context=" + context + " userType=" + userType + " callback=" + resultCallback);
        // The same empty map is sent with every success this method reports.
        final Map<String, String> params = new HashMap<>();
        // The context is cast to Activity, so callers must pass an Activity.
        final Activity _activity = (Activity) context;
        switch (userType) {
            // For Facebook, Twitter, Naver, Huawei and VK, success(1) is sent as soon as delAuth
            // returns, without waiting for the platform. Google and Line report only through the
            // listeners that delAuth sets up.
            case FACEBOOK_TYPE:
                delAuth(_activity, userType, resultCallback);
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, params);
                }
                break;
            case GOOGLE_TYPE:
                delAuth(_activity, userType, resultCallback);
                break;
            case TWITTER_TYPE:
                delAuth(_activity, userType, resultCallback);
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, params);
                }
                break;
            case LINE_TYPE:
                delAuth(_activity, userType, resultCallback);
                break;
            case NAVER_TYPE:
                delAuth(_activity, userType, resultCallback);
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, params);
                }
                break;
            case HUAWEI_TYPE:
                delAuth(_activity, userType, resultCallback);
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, params);
                }
                break;
            case VK_TYPE:
                delAuth(_activity, userType, resultCallback);
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, params);
                }
                break;
            default:
                // Types with no platform session succeed immediately, with code 1 and the empty
                // map.
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, params);
                }
                break;
        }

    }

    /**
     * Facebook, Twitter, Naver, Huawei and VK start their revoke with a null listener, so none of
     * their outcome reaches resultCallback. Google and Line use dedicated wrappers that do report
     * back.
     */
    protected void delAuth(Activity activity, UserType type, ResultCallback<Map<String, String>> resultCallback) {
        LogHelper.i(LOG_TAG, activity, type, resultCallback);
        switch (type) {
            case FACEBOOK_TYPE:
                requestAuthFacebookApi(activity, 1, new Bundle(), null);
                break;
            case GOOGLE_TYPE:
                delAuthGoogle(activity, resultCallback);
                break;
            case TWITTER_TYPE:
                requestAuthTwitterApi(activity, 1, null);
                break;
            case LINE_TYPE:
                delAuthLine(activity, resultCallback);
                break;
            case NAVER_TYPE:
                requestAuthNaverApi(activity, 1, null);
                break;
            case HUAWEI_TYPE:
                requestAuthHuaweiApi(activity, 1, null);
                break;
            case VK_TYPE:
                requestAuthVKApi(activity, 1, null);
                break;
            default:
                break;
        }
    }

    private void delAuthGoogle(Activity activity, final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();
        // actionType 1 requests sign-out. Outcomes are reported as in delAuthLine: success is code
        // 1 with an empty map, and errors and cancels become bracket-prefixed failures.
        requestAuthGoogleApi(activity, 1, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, new HashMap<String, String>());
                }
            }

            @Override
            public void onError(int i, String s, Map<String, String> map) {
                onFailure(i, s);

            }

            @Override
            public void onFailure(int i, String s) {
                if (resultCallback != null) {
                    s = "[" + i + "]" + s;
                    resultCallback.onFailure(i, s);
                }

            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);

            }
        });
    }

    private void authFacebook(final Activity activity, final boolean isAutoLogin, Bundle data, final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();
        // The caller's data Bundle is passed through to the Facebook AuthAction. Errors and
        // cancels end in resultCallback.onFailure.
        requestAuthFacebookApi(activity, 0, data, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // accessToken and userId are read from the result and passed to
                // requestServerForFacebook in the order userId, accessToken.
                String accessToken = result.getString("accessToken");
                String userId = result.getString("userId");
                requestServerForFacebook(activity, userId, accessToken, "businessToken", isAutoLogin, resultCallback);
            }

            @Override
            public void onError(int i, String s, Map<String, String> map) {
                onFailure(i, s);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                resultCallback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }
        });
    }

    private void authGoogle(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String, String>> resultCallback) {
        final Context context = activity.getApplicationContext();

        // Sign-in with actionType 0. Errors become onFailure, so resultCallback.onError is never
        // called on this path.
        requestAuthGoogleApi(activity, 0, new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // authCode, idToken and userId come from the result. userId goes first as
                // gpUserId, followed by authCode and idToken.
                String authCode = result.getString("authCode");
                String idToken = result.getString("idToken");
                String gpUserId = result.getString("userId");
                requestServerForGoogle(activity, gpUserId, authCode, idToken, isAutoLogin, resultCallback);
            }

            @Override
            public void onError(int i, String s, Map<String, String> map) {
                onFailure(i, s);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

                resultCallback.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onCancel() {
                String msg = ResourceUtils.getString(context, "r1_user_cancel");
                onFailure(-1, msg);
            }
        });
    }

}
