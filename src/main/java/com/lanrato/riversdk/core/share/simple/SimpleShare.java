/*
 * Contract for plain link and photo sharing on one platform. onActivityResult forwards the results
 * an Activity receives, and dispose releases the platform's resources.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

public interface SimpleShare {

    /**
     * 分享链接
     *
     * @param activity    上下文调用Activity
     * @param title       分享描述文字
     * @param linkUrl     分享链接Uri
     * @param sdkCallback
     */
    void shareLink(Activity activity, String title, String linkUrl, SDKCallback sdkCallback);

    /**
     * 分享图片
     *
     * @param activity    上下文调用Activity
     * @param title       分享描述文字
     * @param imgUri      分享图片Uri
     * @param sdkCallback
     */
    void sharePhoto(Activity activity, String title, Uri imgUri, SDKCallback sdkCallback);

    /**
     * Callers forward their Activity results here so that the platform share can receive its
     * outcome.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void dispose(Context context);
}
