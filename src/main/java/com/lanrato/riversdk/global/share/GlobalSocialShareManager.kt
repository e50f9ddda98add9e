/*
 * Shares to Facebook and then claims a share reward from the server, and separately registers the
 * share handlers for each platform. facebookShare builds a ShareContent holding only the content
 * URL and passes it to a Facebook SocialAction. On success it calls getShareReward with the same
 * role details. Cancel and error both route into onFailure, which only logs. getShareReward packs
 * role and device data into a request Bundle and posts it from a coroutine, logging the outcome
 * without returning it to the caller. initSocial is independent of both and supplies
 * SocialShareManager with the simple and award share implementations keyed by SocialType.
 */
package com.lanrato.riversdk.global.share

import android.app.Activity
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.net.CoroutineNetRequestUtils
import com.lanrato.riversdk.core.share.SocialShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.core.share.award.AwardShare
import com.lanrato.riversdk.core.share.award.FbAwardShare
import com.lanrato.riversdk.core.share.award.KakaoAwardShare
import com.lanrato.riversdk.core.share.award.TwitterAwardShare
import com.lanrato.riversdk.core.share.simple.FbSimpleShare
import com.lanrato.riversdk.core.share.simple.KakaoSimpleShare
import com.lanrato.riversdk.core.share.simple.LineSimpleShare
import com.lanrato.riversdk.core.share.simple.MessengerSimpleShare
import com.lanrato.riversdk.core.share.simple.SimpleShare
import com.lanrato.riversdk.core.share.simple.TwitterSimpleShare
import com.lanrato.riversdk.core.social.actions.SocialAction
import com.lanrato.riversdk.core.social.listener.SocialListener
import com.lanrato.riversdk.core.social.model.ShareContent
import com.lanrato.riversdk.global.constant.GlobalURLConstant

import java.util.EnumMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Function: 海外新版分享功能类
 */
object GlobalSocialShareManager {

    private const val LOG_TAG = "GlobalSocialShareManager"
    /**
     * Sent as the action value in the reward request; it is public, so code outside this object
     * can refer to the same value.
     */
    const val FB_SHARE = "fb_share"

    fun facebookShare(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String,
        contentUrl: String?
    ) {
        // Only contentUrl is set, and a null URL is handed on to the share call as it is.
        val mShareContent = ShareContent()
        mShareContent.contentUrl = contentUrl
        val entity = SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK)
        entity.share(activity, mShareContent, object : SocialListener<Bundle> {
            override fun onSuccess(params: Bundle) {
                LogHelper.i(
                    LOG_TAG,
                    "requestFBShare onSuccess postId=" + params.getString("postId")
                )
                // The reward is requested only after the share reports success, reusing the role
                // fields taken from facebookShare's arguments.
                getShareReward(activity, roleId, roleName, roleLevel, serverId)
            }

            override fun onCancel() {
                // Cancellation is reported as code -1 through onFailure, so every path that is not
                // a success ends in the same warning log.
                onFailure(-1, "user cancel!")
            }

            override fun onError(code: Int, msg: String, params: MutableMap<String, Any>) {
                onFailure(code,msg)
            }

            override fun onFailure(code: Int, msg: String) {
                LogHelper.w(LOG_TAG, "facebookShare onFailed code = $code msg = $msg")
            }
        })
    }

    fun getShareReward(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String
    ) {
        val requestParams = Bundle(4)
        // Role and account fields are nested as one JSON string under "params" rather than as
        // separate Bundle entries; with roleId "r1" and serverId "s2" the string holds
        // "role_id":"r1" and "sid":"s2".
        val jsonParams = JSONObject()
        jsonParams.put("device", SDKInformation.getInstance().deviceType)
        jsonParams.put("user", UserInformation.getInstance().loginAccount)
        jsonParams.put("role_name", roleName)
        jsonParams.put("role_id", roleId)
        jsonParams.put("role_level", roleLevel)
        jsonParams.put("sid", serverId)
        requestParams.putString("game_id", SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID"))
        requestParams.putString("params", jsonParams.toString())
        requestParams.putString("action", FB_SHARE)
        // The request runs in GlobalScope, so it is not bound to the activity's lifecycle and this
        // method returns before the server answers.
        GlobalScope.launch() {
            try {
                // A null response fails the result == 1 test and falls into the warning branch,
                // which logs msg as null.
                val result = CoroutineNetRequestUtils.getRequestServer(
                    GlobalURLConstant.floatViewSdkExecuteUrl, RequestEntity.obtain(
                        requestParams
                    )
                )
                if (result?.optInt("result") == 1) {
                    LogHelper.i(
                        LOG_TAG,
                        "getShareReward callbackSuccess!"
                    )
                } else {
                    LogHelper.w(
                        LOG_TAG,
                        "getShareReward fail! msg = ${result?.optString("msg")}"
                    )
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                // Only CoroutineNetException is caught here, and it is logged as an error.
                LogHelper.e(
                    LOG_TAG,
                    "getShareReward callbackError! msg = ${e.message}"
                )
            }
        }
    }

    fun initSocial(){
        // EnumMap accepts only SocialType keys and iterates them in their declaration order.
        val map = EnumMap<SocialType, SimpleShare>(SocialType::class.java)
        map[SocialType.FACEBOOK_TYPE] = FbSimpleShare();
        map[SocialType.MESSENGER_TYPE] = MessengerSimpleShare();
        map[SocialType.TWITTER_TYPE] = TwitterSimpleShare();
        map[SocialType.KAKAO_TYPE] = KakaoSimpleShare();
        map[SocialType.LINE_TYPE] = LineSimpleShare();

        // The award map covers only Facebook, Twitter and Kakao; Messenger and Line get a simple
        // share handler but no award handler.
        val awardTypeMap = EnumMap<SocialType, AwardShare>(SocialType::class.java)
        awardTypeMap[SocialType.FACEBOOK_TYPE] = FbAwardShare();
        awardTypeMap[SocialType.TWITTER_TYPE] = TwitterAwardShare();
        awardTypeMap[SocialType.KAKAO_TYPE] = KakaoAwardShare();
        // Both maps go to the shared SocialShareManager instance in a single init call.
        SocialShareManager.getInstance().init(map,awardTypeMap);
    }
}
