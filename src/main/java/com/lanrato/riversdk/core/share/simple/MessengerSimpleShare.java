/*
 * Shares links through Facebook Messenger using a SocialAction bound to the FACEBOOK platform, the
 * same platform as FbSimpleShare. shareLink sends only the URL, with arg1 set to 2, and maps
 * results to the SDK callback. Success gives 1 with the postId and the literal message success,
 * cancel gives -1, and failure gives the platform code. Photo sharing is not offered here: it logs a
 * warning and reports failure 0 with the invalid-parameters message.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class MessengerSimpleShare extends BaseSimpleShare {

    public MessengerSimpleShare() {
        socialAction = new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    @Override
    public void shareLink(Activity activity, String title, String linkUrl, final SDKCallback sdkCallback) {
        final Context appContext = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = linkUrl;
        // arg1 = 2 is the only field that differs from FbSimpleShare's link request, which uses 1,
        // on the shared platform action.
        shareContent.arg1 = 2;

        socialAction.share(activity, shareContent, new SocialListener<Bundle>() {

            @Override
            public void onError(int errorCode, String msg, Map<String, Object> extras) {
                // onError discards its extras and reports through onFailure.
                onFailure(errorCode, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                handleFailedCallback(errorCode, msg, sdkCallback);
            }

            @Override
            public void onCancel() {
                handleCancelCallback(appContext, sdkCallback);
            }

            @Override
            public void onSuccess(Bundle extras) {
                Map<String, String> result = new HashMap<>();
                String shareSuccess = "success";
                // getString yields null if the bundle has no postId, and that null is stored as
                // is.
                String postId = extras.getString("postId");
                result.put("postId", postId);
                result.put("msg", shareSuccess);
                sdkCallback.onResult(1, result);
            }
        });
    }

    @Override
    public void sharePhoto(Activity activity, String title, Uri imgUri, SDKCallback sdkCallback) {
        // Photo sharing is not offered, so the caller receives failure 0 with the invalid-parameters
        // message, as SocialShareManager reports a share with nothing to send.
        LogHelper.w("messenger do not support share photo!");
        handleFailedCallback(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), sdkCallback);
    }
}
