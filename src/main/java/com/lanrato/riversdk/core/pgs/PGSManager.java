/*
 * Holds Google Play Games state: the fetched player id and server auth token, in-memory login
 * flags, a user profile, and per-player bind flags kept in preferences. initPGSManager must run
 * first to supply and initialise the PGSAuthHandler. getPGSId then asks the handler for the player
 * id and token. When both arrive and no uid has logged in before, it issues a PGS login whose
 * outcome updates the bind and failure flags, and completionCallback lets callers continue.
 */
package com.lanrato.riversdk.core.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.Map;

import org.json.JSONObject;

public class PGSManager {
    public static final String TAG = "PGSManager";

    /**
     * Name of the preferences file, where each key is a PGS player id and its value says whether
     * that player is bound.
     */
    public static final String RIVERSDK_PGS_STORAGE = "RIVERSDK_PGS_STORAGE";
    public static final String PLAYER_ID = "PLAYER_ID";
    public static final String SERVER_AUTH_TOKEN = "SERVER_AUTH_TOKEN";

    public interface PGSManagerCallback {
        void onCompleted();
    }

    private PGSAuthHandler authHandler = null;

    protected String mServerAuthToken;
    /**
     * hasPGSLogin, pgsLoginFail and userProfile live only in memory and are cleared by
     * resetUserInformation. The bind flag is also persisted.
     */
    private boolean hasPGSLogin = false;

    private boolean pgsLoginFail = false;
    private boolean pgsBindFlag = false;

    private JSONObject userProfile = null;

    /**
     * Login PGS PlayerID
     */
    public String mPlayerId;

    public String getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(String mPlayerId) {
        this.mPlayerId = mPlayerId;
    }

    /**
     * check isConfigPGS
     */
    public boolean isConfigPGS(){
        // True only when the SDK meta-data bundle holds a non-empty Play Games application id.
        return StringVerifyUtil.isNotEmpty(SDKInformation.getInstance().getMetaDataBundle().getStringData("com.google.android.gms.games.APP_ID"));
    }

    /**
     * requestBindPGSId
     */
    public void requestBindPGSId(final Activity activity, final String gpUserId, String authCode, String idToken, boolean isAutoLogin, final String pgsId, final String serverAuthToken, final ResultCallback<Map<String, String>> callback) {
    }

    /**
     * RequestPGSLogin
     */
    public void requestPGSLogin(final Activity activity, final String userId, String authCode, String idToken, boolean isAutoLogin, final String pgsId, final String serverAuthToken, final ResultCallback<Map<String, String>> callback) {
    }

    public void getPGSId(final Activity activity, final PGSManagerCallback completionCallback) {
        LogHelper.i(TAG, "run on thread-getPGSId");
        fetchPGSId(activity, completionCallback);
    }


    protected void fetchPGSId(final Activity activity, final PGSManagerCallback completionCallback) {
        // authHandler stays null until initPGSManager runs, so this must not be called earlier.
        authHandler.fetchPGSIdAuth(activity, new PGSAuthHandler.PGSCallback<Bundle>(){

            @Override
            public void onSuccess(Bundle params) {
                // A null bundle, or a result missing either the player id or the token, calls
                // completionCallback and stops without a PGS login.
                if (null == params) {
                    LogHelper.e(TAG, "fetchPGSId params is null");
                    if (completionCallback != null) {
                        completionCallback.onCompleted();
                    }
                    return;
                }
                PGSManager.this.mPlayerId = params.getString(PLAYER_ID);
                mServerAuthToken = params.getString(SERVER_AUTH_TOKEN);
                LogHelper.i(TAG, "fetchPGSIdAuth onSuccess playerId=" + mPlayerId);
                if (StringVerifyUtil.isNotEmpty(mPlayerId) && StringVerifyUtil.isNotEmpty(mServerAuthToken)) {
                    requestPgsLoginIfNeeded(activity, completionCallback);
                } else if (completionCallback != null) {
                    completionCallback.onCompleted();
                }
            }

            @Override
            public void onFailed() {
                if (completionCallback != null) {
                    completionCallback.onCompleted();
                }
            }
        });
    }

    // Logs in with the PGS id only when no uid has logged in before
    private void requestPgsLoginIfNeeded(final Activity activity,
                                         final PGSManagerCallback completionCallback) {
        // A non-empty first-login uid means a uid has already logged in, so the flow completes
        // without a PGS login.
        String firstLoginUid = UserInformation.getInstance().getFirstLoginUid();
        LogHelper.i(TAG, "第一次登录的Uid:" + firstLoginUid);
        if(!StringVerifyUtil.isEmpty(firstLoginUid)) {
            if (completionCallback != null) {
                completionCallback.onCompleted();
            }
            return;
        }
        // Empty user id, auth code and id token with isAutoLogin false leave the PGS player id and
        // server auth token as the only identity passed.
        requestPGSLogin(activity, "", "", "", false, mPlayerId, mServerAuthToken, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                LogHelper.i(TAG, "run on thread-requestBindStatus onSuccess:");
                // completionCallback fires after the flags are updated, so a listener reading
                // hasPGSLogin inside onCompleted sees the new value.
                // Only the exact string "1" under IS_BIND_PGS marks the player as bound. Any other
                // value or a missing key leaves both flags unchanged.
                if ("1".equals(result.get("IS_BIND_PGS"))) {
                    setPGSBindFlag(activity, mPlayerId, true);
                    setHasPGSLogin(true);
                }
                if (completionCallback != null) {
                    completionCallback.onCompleted();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure,statusCode:" + statusCode + ",errorMsg:" + errorMsg);
                if (completionCallback != null) {
                    completionCallback.onCompleted();
                }
                // Both failure and error set pgsLoginFail, which stays true until
                // resetUserInformation.
                setPGSLoginFail(Boolean.TRUE);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure,statusCode:" + errorCode + ",errorMsg:" + errorMsg);
                if (completionCallback != null) {
                    completionCallback.onCompleted();
                }
                setPGSLoginFail(Boolean.TRUE);
            }
        });
    }

    public void initPGSManager(Activity activity, PGSAuthHandler authHandler) {
        this.authHandler = authHandler;
        this.authHandler.init(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME);

    }

    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_PGS_STORAGE, key, value);
    }

    public boolean getBool(Context context, String key, boolean defaultValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_PGS_STORAGE, key, defaultValue);
    }

    public void setHasPGSLogin(boolean hasPGSLogin) {
        this.hasPGSLogin = hasPGSLogin;
    }

    public void setPGSLoginFail(Boolean pgsLoginFail) {
        this.pgsLoginFail = pgsLoginFail;
    }

    /**
     * Writes the flag both to memory and to preferences under the player id, so it survives
     * restarts.
     */
    public void setPGSBindFlag(Context context, String playerId, boolean pgsBindFlag){
        this.pgsBindFlag = pgsBindFlag;
        setBool(context, playerId, pgsBindFlag);
    }

    /**
     * Reloads the flag from preferences, defaulting to false for an unseen player id, and
     * overwrites the in-memory value with it.
     */
    public boolean isHasPGSIdBind(Context context, String playerId){
        this.pgsBindFlag = getBool(context, playerId, false);
        return pgsBindFlag;
    }

    public boolean hasPGSLogin() {
        return hasPGSLogin;
    }

    public boolean isHasPGSLoginFail() {
        return pgsLoginFail;
    }

    /**
     * Leaves mPlayerId, mServerAuthToken and the persisted bind flags untouched.
     */
    public void resetUserInformation(){
        userProfile = null;
        hasPGSLogin = false;
        pgsLoginFail = false;
    }

    public void setUserProfile(JSONObject userProfile) {
        this.userProfile = userProfile;
    }

    public JSONObject getUserProfile() {
        return userProfile;
    }

    /**
     * Checks the configured publish store, unlike isConfigPGS, which checks the Play Games app id.
     */
    public boolean isGP(){
        return SDKInformation.getInstance().getPublishStore() == PlatformInfo.Platform.GOOGLEPLAY;
    }

    /**
     * 判断是否为PCE设备
     */
    public static boolean isPCDevice(Context context) {
        // Relies only on the package manager reporting the named system feature, and makes no
        // other device check.
        return context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }
}
