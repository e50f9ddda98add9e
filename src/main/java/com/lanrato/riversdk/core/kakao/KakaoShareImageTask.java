/*
 * Background step of the Kakao image share: it copies the image behind the uri to a file,
 * compresses it, uploads it through the share's social action, and passes the returned url to
 * KakaoShare.requestKakaoContent so the chain continues. Failures end the share through
 * finishShare.
 */
package com.lanrato.riversdk.core.kakao;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.social.listener.SocialListener;

import java.util.Map;

class KakaoShareImageTask implements Runnable {

    final KakaoShare share;
    final Activity activity;
    final Uri imgUri;
    final ShareHelper.ShareCallback callback;
    final Bundle requestBundle;

    KakaoShareImageTask(KakaoShare share, Activity activity, Uri imgUri, ShareHelper.ShareCallback callback, Bundle requestBundle) {
        this.share = share;
        this.activity = activity;
        this.imgUri = imgUri;
        this.callback = callback;
        this.requestBundle = requestBundle;
    }

    @Override
    public void run() {
        // Runs on an executor thread, so the file copy and compression stay off the main thread.
        String filePath = FileUtil.saveFileForImgUri(activity, imgUri);
        BitmapUtil.imageCompress(filePath);
        share.socialAction.uploadFile2PlatServer(activity, filePath, new SocialListener<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // This platform url replaces the server thumbnail when the share content is built.
                String socialImage = data.getString("RESOURCE_URL");
                share.requestKakaoContent(activity,socialImage,requestBundle,callback);
            }

            @Override
            public void onCancel() {
                // A cancel ends with -1; errors pass to onFailure and end with 0 and the
                // platform's message.
                share.finishShare(-1, "user cancel!", callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                onFailure(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                share.finishShare(0, msg, callback);
            }
        });
    }
}
