/*
 * Base of a platform's auth handler (Google Play, Facebook ...), found through the router and
 * driven by RiverAuthHandler: init with the platform's config, auth by action type (login, logout,
 * profile), activity results, and dispose.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.auth.listener.AuthListener;

public abstract class AuthHandler implements ComponentHandler {

    public abstract void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener);

    public abstract void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, AuthListener<Bundle> listener);

    public abstract void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle extOptions, AuthListener<Bundle> listener);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void dispose(Context context);
}
