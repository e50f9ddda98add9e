/*
 * Runs an award photo share through the FacebookShare singleton. Each sharePhoto call first
 * reinitialises the singleton with the host and secret key from AwardConfig, then starts the image
 * share. It turns the platform's code and message into the SDK callback result. Activity results
 * and disposal go to the same singleton, so all three methods act on its state.
 */
package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;

import java.util.HashMap;
import java.util.Map;

public class FbAwardShare extends BaseAwardShare {

    @Override
    public void sharePhoto(Activity activity, AwardConfig config, ShareAwardInfo awardInfo, Uri imgUri, final SDKCallback sdkCallback) {
        Bundle platformInitParam = new Bundle();
        // Facebook reads the host under FBSOCIAL_APP_HOST, whereas the Kakao and Twitter variants
        // use SOCIAL_APP_HOST.
        platformInitParam.putString("FBSOCIAL_APP_HOST", config.getAwardHost());
        platformInitParam.putString("SECRETKEY", config.getSecretKey());
        // Init runs before shareWithImage on every call, so the share starts with the values from
        // the config just passed in.
        FacebookShare.getInstance().init(platformInitParam);

        FacebookShare.getInstance().shareWithImage(activity, awardInfo, imgUri, new ShareHelper.ShareCallback() {
            @Override
            public void onFinished(int resultCode, String msg) {
                // The result code is passed on unchanged, and the map carries only the platform
                // message under msg.
                Map<String, String> result = new HashMap<>();
                result.put("msg", msg);
                sdkCallback.onResult(resultCode, result);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FacebookShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void dispose(Context context) {
        FacebookShare.getInstance().dispose(context);
    }

}
