/*
 * Contract for an award share on one platform. sharePhoto starts the share with the config and
 * award data, onActivityResult relays the returned activity result, and dispose releases platform
 * state.
 */
package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public interface AwardShare {

    /**
     * 分享图片
     *
     * @param activity
     */
    void sharePhoto(Activity activity, AwardConfig config, ShareAwardInfo awardInfo, Uri imgUri, SDKCallback sdkCallback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void dispose(Context context);
}
