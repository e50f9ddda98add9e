/*
 * Receives the Kakao upload result for a PhotoShareTask and routes it back through the owning
 * KakaoSimpleShare. Success continues into shareImageContent with the server URL, while cancel and
 * failure end the share through the SDK callback.
 */
package com.lanrato.riversdk.core.share.simple;

import android.os.Bundle;

import com.lanrato.riversdk.core.social.listener.SocialListener;

import java.util.Map;

class PhotoUploadListener implements SocialListener<Bundle> {

    final PhotoShareTask photoShareTask;

    PhotoUploadListener(final PhotoShareTask photoShareTask) {
        this.photoShareTask = photoShareTask;
    }

    @Override
    public void onError(int errorCode, String msg, Map<String, Object> extras) {
        // onError drops its extras and takes the failure path.
        onFailure(errorCode, msg);
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        photoShareTask.kakaoShare.handleFailedCallback(errorCode, msg, photoShareTask.callback);
    }

    @Override
    public void onCancel() {
        photoShareTask.kakaoShare.handleCancelCallback(photoShareTask.appContext, photoShareTask.callback);
    }

    @Override
    public void onSuccess(Bundle params) {
        // The uploaded image's address is read from RESOURCE_URL. If that key is absent, getString
        // yields null and null is passed on as the image URL.
        String resourceUrl = params.getString("RESOURCE_URL");
        photoShareTask.kakaoShare.shareImageContent(photoShareTask.activity, photoShareTask.title, resourceUrl, photoShareTask.callback);
    }
}
