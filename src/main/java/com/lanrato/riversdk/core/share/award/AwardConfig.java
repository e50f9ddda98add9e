/*
 * Supplies the award host and secret key for platform share setup, and says per SocialType whether
 * share awards are offered.
 */
package com.lanrato.riversdk.core.share.award;

import com.lanrato.riversdk.core.share.SocialType;

public interface AwardConfig {
    public String getSecretKey();

    public String getAwardHost();

    /**
     * 是否支持分享奖励
     *
     * @param socialType
     * @return
     */
    public boolean isSupportShareAward(SocialType socialType);
}
