/*
 * Default base for award shares whose platform cannot share photos. Subclasses override
 * sharePhoto, while onActivityResult and dispose stay abstract.
 */
package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

public abstract class BaseAwardShare implements AwardShare {

    @Override
    public void sharePhoto(Activity activity, AwardConfig config, ShareAwardInfo awardInfo, Uri imgUri, SDKCallback sdkCallback) {
        // No callback is made here, so a caller on an unsupported platform gets only this log
        // line.
        LogHelper.e("the operate is not supported!!");
    }
}
