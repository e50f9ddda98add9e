/*
 * Runs an award photo share through the KakaoShare singleton. Each sharePhoto call reinitialises
 * it with the award host and secret key, then shares the image and passes the platform's code and
 * message to the SDK callback. Activity results and disposal are forwarded to the same singleton.
 */
package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;

import java.util.HashMap;
import java.util.Map;

public class KakaoAwardShare extends BaseAwardShare {

    public void sharePhoto(Activity activity, AwardConfig config, ShareAwardInfo awardInfo, Uri imgUri, final SDKCallback sdkCallback) {
        Bundle platformInitParam = new Bundle();
        // Kakao uses the same host key as the Twitter variant, while Facebook uses
        // FBSOCIAL_APP_HOST.
        platformInitParam.putString("SOCIAL_APP_HOST", config.getAwardHost());
        platformInitParam.putString("SECRETKEY", config.getSecretKey());
        KakaoShare.getInstance().init(platformInitParam);

        KakaoShare.getInstance().shareWithImage(activity, awardInfo, imgUri, new ShareHelper.ShareCallback() {
            @Override
            public void onFinished(int resultCode, String msg) {
                // The result code is forwarded as received, and only the platform message goes
                // into the map under msg.
                Map<String, String> result = new HashMap<>();
                result.put("msg", msg);
                sdkCallback.onResult(resultCode, result);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        KakaoShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void dispose(Context context) {
        KakaoShare.getInstance().dispose(context);
    }

}
