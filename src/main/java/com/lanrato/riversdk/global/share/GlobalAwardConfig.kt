/*
 * Share-award settings for the global SDK. The award host is read from the host manager on each
 * access, and only three social types qualify for a share award.
 */
package com.lanrato.riversdk.global.share

import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.net.host.dr.model.DomainFunction
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.share.award.AwardConfig

class GlobalAwardConfig : AwardConfig {

    override fun getAwardHost(): String =
        HostDRManager.getInstance().getFullHost(DomainFunction.FBAPP)

    override fun isSupportShareAward(socialType: SocialType): Boolean {

        // Any other social type, including one added to the enum later, falls to else and gets no
        // award.
        return when(socialType) {
            SocialType.FACEBOOK_TYPE, SocialType.TWITTER_TYPE, SocialType.KAKAO_TYPE -> {

                true
            }

            else -> false
        }
    }

    override fun getSecretKey(): String =
        "YOUR_SHARE_AWARD_SECRET_KEY"
}
