/*
 * Runs an award photo share through the TwitterShare singleton. sharePhoto initialises it with the
 * award host and secret key, then shares the image and relays the platform's code and message to
 * the SDK callback. Activity results and disposal are forwarded to that singleton.
 */
package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.twitter.TwitterShare;

import java.util.HashMap;
import java.util.Map;

public class TwitterAwardShare extends BaseAwardShare {

    public void sharePhoto(Activity activity, AwardConfig config, ShareAwardInfo awardInfo, Uri imgUri, final SDKCallback sdkCallback) {
        Bundle platformInitParam = new Bundle();
        platformInitParam.putString("SOCIAL_APP_HOST", config.getAwardHost());
        platformInitParam.putString("SECRETKEY", config.getSecretKey());
        // Unlike the Facebook and Kakao init calls, Twitter's init also takes the Activity.
        TwitterShare.getInstance().init(activity, platformInitParam);

        TwitterShare.getInstance().shareWithImage(activity, awardInfo, imgUri, new ShareHelper.ShareCallback() {
            @Override
            public void onFinished(int resultCode, String msg) {
                // The resultCode is passed through untouched, and the map holds just the msg
                // entry.
                Map<String, String> result = new HashMap<>();
                result.put("msg", msg);
                sdkCallback.onResult(resultCode, result);

            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TwitterShare.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void dispose(Context context) {
        TwitterShare.getInstance().dispose(context);
    }

}
