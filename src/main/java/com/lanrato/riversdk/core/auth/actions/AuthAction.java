/*
 * Holds an auth listener and a platform choice, set through chainable setters. Every lifecycle
 * step (init, auth, activity result, dispose) is forwarded to the shared RiverAuthHandler
 * instance. This object is always passed along, so the handler can reach the listener and platform
 * through the getters.
 */
package com.lanrato.riversdk.core.auth.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.RiverAuthHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;

public class AuthAction {


    public static final String TAG = "AuthAction";
    private AuthListener authListener;
    private PlatformInfo.Platform platform;

    /**
     * Returns this, so setAuthListener and setPlatform can be chained before init or auth.
     */
    public AuthAction setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
        return this;
    }

    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public void init(Context context) {
        RiverAuthHandler.getInstance().init(context,this);
    }

    public void auth(final Activity activity, int requestCode) {
        RiverAuthHandler.getInstance().auth(activity, requestCode,this);
    }

    /**
     * Same as the two-argument auth, but it also hands the caller's Bundle to the handler.
     */
    public void auth(final Activity activity, int requestCode,Bundle bundle) {
        RiverAuthHandler.getInstance().auth(activity, requestCode,bundle,this);
    }


    public void dispose(Context context) {
        RiverAuthHandler.getInstance().dispose(context,this);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RiverAuthHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data,this);
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

}
