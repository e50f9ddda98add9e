/*
 * The demo game's Application: forwards attachBaseContext, onCreate and onConfigurationChanged to
 * RiverSDKApplicationProxy, as a game that bundles the SDK does.
 */
package com.lanrato.riversdk.demo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

public class RiverDemoApplication extends Application {

    private final RiverSDKApplicationProxy applicationProxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        // The proxy applies the saved locale and returns the context the app must attach.
        super.attachBaseContext(applicationProxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationProxy.onCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationProxy.onConfigurationChanged(this, newConfig);
    }
}
