/*
 * Runnable for the blocking first stage of a Kakao photo share. It copies the image behind the Uri
 * to a file, compresses that file, and uploads it through the owning KakaoSimpleShare's
 * socialAction. The upload result goes to a PhotoUploadListener, which reads this task's fields to
 * finish or report the share.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.core.callback.SDKCallback;

class PhotoShareTask implements Runnable {

    final KakaoSimpleShare kakaoShare;
    final Activity activity;
    final Uri imgUri;
    final SDKCallback callback;
    /**
     * Kept beside activity because the cancel path resolves its localized message from this
     * context.
     */
    final Context appContext;
    final String title;

    PhotoShareTask(final KakaoSimpleShare kakaoShare, final Activity activity,
                          final Uri imgUri, final SDKCallback callback,
                          final Context appContext, final String title) {
        this.kakaoShare = kakaoShare;
        this.activity = activity;
        this.imgUri = imgUri;
        this.callback = callback;
        this.appContext = appContext;
        this.title = title;
    }

    @Override
    public void run() {
        // The image behind the Uri is saved to a file first because both the compression and the
        // upload work on a file path.
        String filePath = FileUtil.saveFileForImgUri(activity, imgUri);
        // Compression runs on the same path before it is uploaded.
        BitmapUtil.imageCompress(filePath);
        kakaoShare.socialAction.uploadFile2PlatServer(activity, filePath, new PhotoUploadListener(this));
    }
}
