// Stand-in for the Facebook Android SDK: not the real library; no Facebook page or app is opened.
// logInWithReadPermissions logs the device's one stand-in user in at once: it makes an
// AccessToken derived from the app id (FacebookSdk.getApplicationId()) and the package name,
//   userId = 15 decimal digits from MD5(appId + ":" + packageName)
//   token  = "EAA" + hex MD5(appId + ":" + userId)
// valid 60 days, with the asked permissions plus those of a still valid current token of the same
// user. It becomes the current token and the registered callback gets onSuccess on the main thread
// (at once when called there). Without an initialized SDK or app id the callback gets onError with
// a FacebookAuthorizationException. logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        String appId = FacebookSdk.getApplicationId();
        Runnable answer;
        if (!FacebookSdk.isInitialized() || appId == null || appId.isEmpty()) {
            final FacebookAuthorizationException error =
                    new FacebookAuthorizationException("The SDK has not been initialized with an app id.");
            answer = () -> {
                if (target != null) {
                    target.onError(error);
                }
            };
        } else {
            String userId = userIdFor(appId, FacebookSdk.getApplicationContext().getPackageName());
            Set<String> granted = new LinkedHashSet<>();
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null && !current.isExpired() && userId.equals(current.getUserId())) {
                granted.addAll(current.getPermissions());
            }
            if (permissions != null) {
                granted.addAll(permissions);
            }
            AccessToken token = new AccessToken("EAA" + md5Hex(appId + ":" + userId), appId, userId, granted,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            final LoginResult result = new LoginResult(token);
            answer = () -> {
                if (target != null) {
                    target.onSuccess(result);
                }
            };
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String userIdFor(String appId, String packageName) {
        byte[] digest = md5(appId + ":" + packageName);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (digest[i] & 0xff);
        }
        return String.valueOf(100000000000000L + Math.floorMod(value, 900000000000000L));
    }

    private static String md5Hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
