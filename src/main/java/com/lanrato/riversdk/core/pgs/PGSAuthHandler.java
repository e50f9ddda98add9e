/*
 * Sets up an AuthAction for a platform and runs its auth flow, reducing the listener's four
 * outcomes to a plain success-or-failure callback. init must run first and succeed, because it is
 * the only place authAction is created. fetchPGSIdAuth goes through requestAuthPGSApi to
 * requestAuthApi, which wraps the caller's listener before starting auth.
 */
package com.lanrato.riversdk.core.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.actions.AuthAction;
import com.lanrato.riversdk.core.auth.listener.AuthListener;
import com.lanrato.riversdk.core.login.AuthListenerWrapper;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

public class PGSAuthHandler {
    public static final String TAG = "PGSAuthHandler";

    /**
     * onFailed carries no reason, because failure, error and cancel are all mapped to it.
     */
    public interface PGSCallback<T> {
        void onSuccess(T result);
        void onFailed();
    }

    private AuthAction authAction = null;

    public void init(Context context, PlatformInfo.Platform type) {
        String webOAuthId = ResourceUtils.getString(context, "game_services_web_oauth_id");
        // An empty web OAuth id resource makes init return early, leaving authAction null so later
        // auth requests cannot proceed.
        if (StringVerifyUtil.isEmpty(webOAuthId)) {
            LogHelper.e(TAG, "webOauthId is null");
            return;
        }
        authAction = new AuthAction();
        PlatformInfo.setPGS(webOAuthId);
        authAction.setPlatform(type);
        authAction.init(context);
    }

    public void requestAuthApi(Activity activity, PlatformInfo.Platform platform, int loginSequence, Bundle params, AuthListener<Bundle> authListener) {
        UserType userType = UserType.toUserType(platform);
        // The caller's listener is wrapped together with the UserType mapped from the platform,
        // then set on the shared authAction before auth starts.
        AuthListenerWrapper newListener = new AuthListenerWrapper(userType, authListener);
        authAction.setAuthListener(newListener).auth(activity, loginSequence, params);
    }

    protected void requestAuthPGSApi(Activity activity, int loginSequence, Bundle params, AuthListener<Bundle> authListener) {
        requestAuthApi(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME, loginSequence, params, authListener);
    }

    public void fetchPGSIdAuth(final Activity ctx, final PGSCallback<Bundle> pgsCallback) {
        // Sends an empty Bundle with login sequence 2. Every non-success outcome, including
        // cancel, becomes onFailed, and a null pgsCallback is ignored.
        if (authAction == null) {
            LogHelper.e(TAG, "authAction is null");
            if(pgsCallback != null) pgsCallback.onFailed();
            return;
        }
        requestAuthPGSApi(ctx, 2, new Bundle(), new AuthListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                if(pgsCallback != null) pgsCallback.onSuccess(bundle);
            }

            @Override
            public void onFailure(int status, String msg) {
                if(pgsCallback != null) pgsCallback.onFailed();
            }

            @Override
            public void onError(int code, String message, Map<String, String> extra) {
                if(pgsCallback != null) pgsCallback.onFailed();
            }

            @Override
            public void onCancel() {
                if(pgsCallback != null) pgsCallback.onFailed();
            }
        });
    }
}
