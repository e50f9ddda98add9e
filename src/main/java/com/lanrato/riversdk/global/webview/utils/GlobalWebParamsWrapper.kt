/*
 * Builds the parameter maps and URL strings that SDK web views load, from user, SDK and ad
 * singletons read at call time. getPublicParams supplies the shared fields; most builders add
 * their own keys on top, and a later putString for the same key replaces the earlier value. Pages
 * reached through the direct-login or info-completion page are built in two stages: the target
 * page's parameters are first flattened into one URL string, then that string becomes the forward
 * field of a signed bundle from buildBizParamsBundle. Purchase pages instead merge PurchaseInfo
 * fields into the public parameters.
 */
package com.lanrato.riversdk.global.webview.utils

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.MD5Util
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.ad.ADPlugin
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.model.GlobalUserInformation

/**
 * 拼接webview参数的工具类，参数有些是公参，有些是业务指定的参数。
 * 业务需要传递的参数在接口调用时拼接好，公参在此工具类内拼接，然后调用者传递给webview加载可以使用。
 *
 */
class GlobalWebParamsWrapper {

    /**
     * Every member is a companion-object member, so callers need no instance and each call reads
     * fresh values from the singletons.
     */
    companion object {
        const val NORMAL_TYPE = 0 // 普通账号
        const val FB_TYPE = 1 // FB账号
        const val GOOGLE_TYPE = 2 // GG账号
        const val TW_TYPE = 5 // TW账号
        const val LINE_TYPE = 6 // LINE账号
        const val NAVER_TYPE = 7 // NAVER账号
        const val HUAWEI_TYPE = 9 // HUAWEI账号
        const val ANYNOMOUS_TYPE = 4 // 匿名账号

        private fun getUserTypeIndex(): Int {
            // The index of the current user type is sent as originUserType by getUserCenterMap.
            return UserInformation.getInstance().curUserType.index
        }

        /**
         * 组装公参给客户端的webview与CP侧共用
         *
         * @return 包含公参的Bundle
         */
        fun getPublicParams(): Bundle {
            // The 24 is only a starting capacity for the Bundle; adding more keys than that still
            // works.
            val paramBundle = Bundle(24)
            paramBundle.putString("devicePlate", SDKInformation.getInstance().deviceType)
            paramBundle.putString(
                "gameId",
                SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
            )
            paramBundle.putString("serverId", UserInformation.getInstance().serverId)
            paramBundle.putString("roleId", UserInformation.getInstance().roleId)
            paramBundle.putString("roleName", UserInformation.getInstance().roleName)
            paramBundle.putString("roleLevel", UserInformation.getInstance().roleLevel)
            paramBundle.putString("zone", UserInformation.getInstance().appLanguage)
            paramBundle.putString("country", SDKInformation.getInstance().country)
            // loginName is used twice: userName gets it with the prefix removed, while
            // loginAccount below keeps the raw value.
            val loginName = UserInformation.getInstance().loginAccount
            // 去掉loginName 中的MVFN:前缀
            paramBundle.putString("userName", loginName.replace("MVFN:", ""))
            paramBundle.putString("apps", ADPlugin.getInstance().apps)
            paramBundle.putString("gpid", SDKInformation.getInstance().gpid)
            // 用户登录uid
            paramBundle.putString("loginUID", UserInformation.getInstance().userId)
            // 用户登录token
            paramBundle.putString("loginSign", UserInformation.getInstance().loginToken)
            // 用户登录时间戳
            paramBundle.putString("loginTimestamp", UserInformation.getInstance().loginTimeStamp)
            // 用户登录账号
            paramBundle.putString("loginAccount", loginName)
            // userId carries the same value as loginUID, so both keys are present for the pages
            // that read either one.
            paramBundle.putString("userId", UserInformation.getInstance().userId)
            // SDK Token
            paramBundle.putString(
                "sdkToken",
                SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.DeepLink")
            )
            // The timestamp is taken when the bundle is built, so each call gives a new value, and
            // callers may replace it with their own.
            paramBundle.putString("timeStamp", CommonUtils.getSystemTimeMillis())
            paramBundle.putString("skinBrand", GlobalUserInformation.getSkinBrand())
            paramBundle.putString("isSupportVideoCompress", "1") // 支持视频压缩
            paramBundle.putString("isSupportSdkDiagnosis", "1") // 支持sdk诊断
            return paramBundle
        }

        /**
         * 生成webview的参数
         * 拼接公参传递给webview的参数
         *
         * @param context    上下文
         * @param bundle 从游戏中传入的参数
         * @return 返回拼接好的参数，以Map形式返回
         */
        fun getFloatViewMenuMap(context: Context?, bundle: Bundle?): Map<String, String> {
            // The public parameters are the base here. The keys that follow are added on top, and
            // url is the page passed in by the game, or null if the bundle or its url entry is
            // missing.
            val paramBundle = getPublicParams()
            paramBundle.putString("origin", "sdk")
            paramBundle.putString(
                "sdkToken",
                SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.DeepLink")
            )
            paramBundle.putString(
                "gameCode",
                SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
            )
            paramBundle.putString("plat", SDKInformation.getInstance().deviceType)
            paramBundle.putString("language", UserInformation.getInstance().appLanguage)
            paramBundle.putString("appLanguage", UserInformation.getInstance().appLanguage)
            paramBundle.putString("cid", "sdk")
            paramBundle.putString("scid", "sdk")
            paramBundle.putString("url", bundle?.getString("url"))
            // The whole map, including the url entry, is flattened into a single string. That
            // string becomes the forward target of the direct-login page rather than being loaded
            // directly.
            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(paramBundle))
            return getDirLoginParamsMap(url)
        }

        /**
         * 生成webview的参数
         * 拼接公参传递给webview的参数
         *
         * @param context  上下文
         * @param bundle 从游戏中传入的参数
         * @return 返回拼接好的参数，以Map形式返回
         */
        fun getNotificationFunctionMap(context: Context?, bundle: Bundle?): Map<String, String> {
            // It builds exactly the same keys and values as getFloatViewMenuMap, so a change to
            // one of the two has to be made in both.
            val paramBundle = getPublicParams()
            paramBundle.putString("origin", "sdk")
            paramBundle.putString(
                "sdkToken",
                SDKInformation.getInstance().metaDataBundle.getStringData("RiverSDK.DeepLink")
            )
            paramBundle.putString(
                "gameCode",
                SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
            )
            paramBundle.putString("plat", SDKInformation.getInstance().deviceType)
            paramBundle.putString("language", UserInformation.getInstance().appLanguage)
            paramBundle.putString("appLanguage", UserInformation.getInstance().appLanguage)
            paramBundle.putString("cid", "sdk")
            paramBundle.putString("scid", "sdk")
            paramBundle.putString("url", bundle?.getString("url"))
            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(paramBundle))
            return getDirLoginParamsMap(url)
        }

        /**
         * 拼接公参传递给webview的参数，和直接登录参数，以Map形式返回。（直接登录页面）
         *
         * @param forwardUrl 前往的url
         * @return 返回拼接好的参数
         */
        fun getDirLoginParamsMap(forwardUrl: String): Map<String, String> {
            // The direct-login page is the page actually loaded. forwardUrl is carried as its
            // forward parameter, together with the login credentials and signature from
            // buildBizParamsBundle.
            return RequestEntity.obtain(buildBizParamsBundle(GlobalURLConstant.dirLoginUrl, forwardUrl))
        }

        /**
         * FAQ参数，不经过直登页面
         */
        fun getFAQMapWithoutLogin(): Map<String, String> {
            val paramBundle = getPublicParams()
            paramBundle.putString("url", GlobalURLConstant.fAQUrl)
            // This returns the public parameters with the FAQ url directly, without the
            // direct-login page between them.
            return RequestEntity.obtain(paramBundle)
        }

        /**
         * FAQ参数，经直登页面跳转
         *
         * @return 返回拼接好的参数
         */
        fun getFAQMap(): Map<String, String> {
            val paramBundle = getPublicParams()
            paramBundle.putString("url", GlobalURLConstant.fAQUrl)
            // Here the FAQ url and public parameters are flattened into a string and sent as
            // forward through the direct-login page, unlike getFAQMapWithoutLogin.
            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(paramBundle))
            return getDirLoginParamsMap(url)
        }

        /**
         * 用户中心公参和其他参数
         *
         * @param host 用户中心的域名地址
         * @return 返回拼接好的参数
         */
        fun getUserCenterMap(host: String): Map<String, String> {
            // 上报用户中心打开事件
            RiverDataMonitor.getInstance().trackUserCenter("open")
            // A user-center open event is tracked every time this map is built, before any
            // parameters are assembled.
            val paramBundle = getPublicParams()
            // 用户中心标签
            val customTag = GlobalUserInformation
                .getRiverSDKSettings(RiverSDKApplicationProxy.getContext())
                .userCenterTag
            // customTag is added only when the settings hold a non-empty tag, so pages must handle
            // the key being absent.
            if (StringVerifyUtil.isNotEmpty(customTag)) {
                paramBundle.putString("customTag", customTag)
            }
            // 时间戳
            paramBundle.putString("timeStamp", CommonUtils.getSystemTimeMillis())
            paramBundle.putString("url", host)
            // 原始userType
            paramBundle.putString("originUserType", getUserTypeIndex().toString() + "")
            return RequestEntity.obtain(paramBundle)
        }

        /**
         * 生成webview的参数
         * 拼接公参传递给webview的参数
         * @param context any context
         * @return 返回拼接好的参数，以Map形式返回
         */
        @Suppress("unused")
        fun getWriterUserInfoMap(context: Context?): Map<String, String> {
            // This flow is used for info completion rather than direct login, but it follows the
            // same two stages: build, flatten, then forward.
            val paramBundle = getPublicParams()
            val timeStamp = CommonUtils.getSystemTimeMillis()
            val loginName = UserInformation.getInstance().loginAccount
            // The token is the MD5 of loginName, timeStamp and the passport key, joined in that
            // order. For example, login "a" at time "100" with key "k" hashes "a100k".
            val token = MD5Util.getMd5(
                loginName + timeStamp +
                        SDKInformation.getInstance().sdkConfigMap.getStringData("PASSPORTKEY")
            )
            paramBundle.putString("loginName", loginName)
            paramBundle.putString("token", token)
            // This timeStamp is the same value used in the token, which keeps the sent timestamp
            // and the hash consistent.
            paramBundle.putString("timeStamp", timeStamp)
            paramBundle.putString("url", GlobalURLConstant.writeInfoUrl + "?")
            val url = WebViewUtil.parseMap2URLString(RequestEntity.obtain(paramBundle))
            // The flattened write-info URL becomes the forward target of the user-completion page.
            return getCompleteInfoParamsMap(url)
        }

        /**
         * 拼接公参到url上
         */
        fun putPublicParams2URL(url: String): String {
            val params = getPublicParams()
            params.putString("url", url)
            // The result is one URL string that carries all the public parameters, not a map.
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params))
        }

        /**
         * 拼接业务参数到URL，返回完整的URL
         */
        fun putParams2URL(url: String, params: Bundle?): String {
            // url is put first and params are merged after it. A "url" key in params therefore
            // replaces the passed url, and no public parameters are added.
            val bundle = Bundle().apply {
                putString("url", url)
                params?.let {
                    putAll(it)
                }
            }
            return WebViewUtil.parseMap2URLString(RequestEntity.obtain(bundle))
        }

        /**
         * 生成选择充值方式的参数
         * 拼接公参传递给webview的参数，和充值参数，以Map形式返回。
         *
         * @param context        上下文
         * @param purchaseBundle 充值参数
         * @return 返回拼接好的参数
         */
        fun getSelectRechargeParams(
            context: Context?,
            purchaseBundle: Bundle?
        ): Map<String, String> {
            // If the bundle is null, has no purchase_info entry, or that entry is not a
            // PurchaseInfo, the safe cast gives null. The result is then only the public
            // parameters with no url set.
            val info = purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            return RequestEntity.obtain(
                buildPurchaseParamsBundle(
                    GlobalURLConstant.thirdPaySelectUrl,
                    info
                )
            )
        }

        /**
         * 生成充值参数
         * 拼接公参传递给webview的参数，和充值参数，以Map形式返回。
         *
         * @param context        上下文
         * @param purchaseBundle 充值参数
         * @return 返回拼接好的参数
         */
        fun getRechargeParams(context: Context?, purchaseBundle: Bundle?): Map<String, String> {
            val info = purchaseBundle?.getSerializable("purchase_info") as? PurchaseInfo
            // This works the same way as getSelectRechargeParams and differs only in the page URL
            // passed to buildPurchaseParamsBundle.
            return RequestEntity.obtain(buildPurchaseParamsBundle(GlobalURLConstant.thirdPayPageUrl, info))
        }

        /**
         * 生成补充资料界面的参数
         * 拼接公参传递给webview的参数，和补充资料界面，以Map形式返回。
         *
         * @param forwardUrl 前往的url
         * @return 返回拼接好的参数
         */
        fun getCompleteInfoParamsMap(forwardUrl: String): Map<String, String> {
            // This uses the same signed bundle as getDirLoginParamsMap, but the user-completion
            // page is the page loaded.
            return RequestEntity.obtain(buildBizParamsBundle(GlobalURLConstant.userCompletionUrl, forwardUrl))
        }

        /**
         * This builds a signed bundle for the bizPointURL page. The public parameters are not
         * included, only the login and game fields set below.
         */
        private fun buildBizParamsBundle(bizPointURL: String, forwardURL: String): Bundle {
            var url = forwardURL
            // 处理一下 forward 里包含的域名，替换为品牌域名
            if (StringVerifyUtil.isNotEmpty(forwardURL)) {
                // The forward URL's host is swapped for the brand host. An empty forwardURL skips
                // the swap and stays empty.
                url = HostDRManager.getInstance().replaceWebLink2BrandHost(forwardURL)
            }

            val gameId = SDKInformation.getInstance().sdkConfigMap.getStringData("PRODUCTID")
            val gameCode = SDKInformation.getInstance().sdkConfigMap.getStringData("GAMECODE")
            val secretKey = SDKInformation.getInstance().sdkConfigMap.getStringData("SECRETKEY")
            val zone = UserInformation.getInstance().appLanguage
            val serverId = UserInformation.getInstance().serverId
            val timeStamp = CommonUtils.getSystemTimeMillis()
            val loginName = UserInformation.getInstance().loginAccount
            val uid = UserInformation.getInstance().userId

            // loginToken
            val token = UserInformation.getInstance().loginToken
            // 客户端的passportKey，原始秘钥
            SDKInformation.getInstance().sdkConfigMap.getStringData("PASSPORTKEY")
            val paramBundle = Bundle(16)
            // 拼接MD5
            val sign = MD5Util.getMd5(uid + token + gameCode + timeStamp + secretKey)
            paramBundle.putString("url", bizPointURL)
            paramBundle.putString("loginName", loginName)
            paramBundle.putString("loginToken", token)
            paramBundle.putString("uid", uid)
            paramBundle.putString("sign", sign)
            // The same timeStamp that went into the sign is sent, so it must not be regenerated
            // between the two steps.
            paramBundle.putString("timeStamp", timeStamp)
            paramBundle.putString("zone", zone)
            paramBundle.putString("serverId", serverId)
            paramBundle.putString("gameId", gameId)
            paramBundle.putString("gameCode", gameCode)
            // An empty forward URL leaves out the forward key altogether, so the page is loaded
            // without a target to forward to.
            if (StringVerifyUtil.isNotEmpty(url)) {
                paramBundle.putString("forward", url)
            }
            return paramBundle
        }

        private fun buildPurchaseParamsBundle(url: String, info: PurchaseInfo?): Bundle {
            // Purchase fields go on top of the public parameters, so serverId and the role fields
            // from PurchaseInfo replace the values taken from UserInformation.
            val paramBundle = getPublicParams()
            // When info is null, none of these keys are set, including url, and only the public
            // parameters and the timestamp remain.
            info?.let {
                paramBundle.putString("url", url)
                paramBundle.putString("productId", it.productId)
                paramBundle.putString("serverId", it.serverId)
                paramBundle.putString("roleId", it.roleId)
                paramBundle.putString("roleName", it.roleName)
                paramBundle.putString("roleLevel", it.roleLevel)
                paramBundle.putString("cpOrderId", it.cpOrderId)
                paramBundle.putString("cpProductId", it.cpProductId)
                paramBundle.putString("remark", it.remark)
                paramBundle.putString("tagCurrency", it.tagCurrency)
                paramBundle.putString("tagMoney", it.tagMoney)
                paramBundle.putString("productDesc", it.productDesc)
            }
            // The timestamp is always refreshed, whether or not info was present.
            paramBundle.putString("timeStamp", CommonUtils.getSystemTimeMillis())
            return paramBundle
        }
    }
}
