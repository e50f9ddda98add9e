/*
 * Builds the URLs for the SDK's web pages and opens them, either in an external browser or in the
 * in-app WebViewActivity. Every URL starts as a parameter map from GlobalWebParamsWrapper, such as
 * public, user-center or direct-login parameters, and parseMap2URLString turns that map into a
 * string. The launch methods funnel down a fixed path: the WebType overloads call getUrl, then
 * pass the resulting URL to openWebView or openWebViewForResult, and both of those build their
 * Intent through getOpenWebViewIntent. When no content view path is given, defaultContentViewPath
 * supplies it.
 */
package com.lanrato.riversdk.global.webview.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.webveiew.WebViewActivity
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import com.lanrato.riversdk.global.model.GlobalUserInformation
import com.lanrato.riversdk.global.utils.RouterUtils

/**
 * Singleton extending WebViewUtil, so inherited helpers such as parseMap2URLString can be called
 * here unqualified.
 */
object GlobalWebViewUtil : WebViewUtil() {

    /**
     * Looked up on every call rather than cached, so it always follows whatever UI adapter
     * RouterUtils returns at that moment.
     */
    private fun defaultContentViewPath(): String{
        return RouterUtils.getUIAdapter().getWebContentClassPath()
    }

    /**
     * DMA Link
     */
    fun getDMAServicesUrl(): String {
        // The target page is stored under the "url" key of the public parameters, and the bundle
        // is wrapped by RequestEntity.obtain before being turned into a URL string.
        val  params = GlobalWebParamsWrapper.getPublicParams();
        params.putString("url", GlobalURLConstant.dMAServicesUrl);
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params));
    }

    /**
     * 用户协议link
     */
    fun getServiceUrl(): String {
        val  params = GlobalWebParamsWrapper.getPublicParams();
        params.putString("url", GlobalURLConstant.servicesUrl);
        // Unlike the DMA and install links, the service and privacy links also carry the user's
        // skin brand.
        params.putString("skinBrand", GlobalUserInformation.getSkinBrand());
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params));
    }

    /**
     * 隐私条款link
     */
    fun getPrivacyUrl(): String {
        val params = GlobalWebParamsWrapper.getPublicParams();
        params.putString("url", GlobalURLConstant.privacyUrl);
        params.putString("skinBrand", GlobalUserInformation.getSkinBrand());
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params));
    }

    /**
     * 用户协议link
     */
    val vGMServiceUrl: String
        get() = GlobalURLConstant.vGMServicesUrl

    /**
     * 隐私条款link
     */
    val vGMPrivacyUrl: String
        get() = GlobalURLConstant.vGMPrivacyUrl

    /**
     * Simple Service
     */
    fun getInstallServicesUrl(): String {
        val  params = GlobalWebParamsWrapper.getPublicParams();
        params.putString("url", GlobalURLConstant.installServiceUrl);
        return WebViewUtil.parseMap2URLString(RequestEntity.obtain(params));
    }


    fun getFindPwdUrl(): String{
        val url: String = GlobalURLConstant.findPwdUrl
        // The find-password page is opened through the user-center parameter map, with the page
        // address as its target.
        return parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(url))
    }

    fun getDirLoginURL(forwardUrl: String): String{
        // Public parameters are appended to forwardUrl first, and the result is then wrapped in
        // the direct-login parameter map.
        return parseMap2URLString(GlobalWebParamsWrapper.getDirLoginParamsMap(
                GlobalWebParamsWrapper.putPublicParams2URL(forwardUrl)));
    }

    fun getDirLoginURL(): String{
        // Uses an empty forward URL, so only the login parameters decide the destination.
        return getDirLoginURL("");
    }

    /**
     * 获取Url
     */
    fun getUrl(context: Context?, webType: WebType, params: Bundle?): String {
        // Starts empty, so any WebType without a branch below produces an empty string.
        var url = ""
        when (webType) {
            WebType.FAQ -> {
                // FAQ is the only branch here that uses neither context nor params.
                url = parseMap2URLString(GlobalWebParamsWrapper.getFAQMap())
            }
            WebType.RECHARGE -> {
                url = parseMap2URLString(GlobalWebParamsWrapper.getRechargeParams(context, params))
            }
            WebType.SELECT_RECHARGE -> {
                url = parseMap2URLString(GlobalWebParamsWrapper.getSelectRechargeParams(context, params))
            }
            WebType.WRITE_USER_INFO -> {
                url = parseMap2URLString(GlobalWebParamsWrapper.getWriterUserInfoMap(context))
            }
            WebType.FLOATVIEW_MENU -> {
                url = parseMap2URLString(GlobalWebParamsWrapper.getFloatViewMenuMap(context, params))
            }
            WebType.NOTIFICATION_FUNCTION -> {
                url = parseMap2URLString(GlobalWebParamsWrapper.getNotificationFunctionMap(context, params))
            }
            WebType.ACCOUNT -> {
                // The account page target comes from the UI adapter's user-center URL, not from
                // GlobalURLConstant.
                url = parseMap2URLString(GlobalWebParamsWrapper.getUserCenterMap(RouterUtils.getUIAdapter().getUserCenterUrl()))
            }
            else -> {}
        }
        return url
    }

    /**
     * 如果不需要携带用户相关的信息，可使用此接口
     */
    fun getUrlWithoutLogin(context: Context?, webType: WebType, params: Bundle?): String {
        // Only FAQ is handled, and it uses the no-login map, so every other WebType returns an
        // empty string.
        var url = ""
        when (webType) {
            WebType.FAQ -> {
                url = parseMap2URLString(GlobalWebParamsWrapper.getFAQMapWithoutLogin())
            }
            else -> {}
        }
        return url
    }

    /**
     * 根据Url打开第三方浏览器
     */
    fun openBrowser(activity: Activity?, webType: WebType, params: Bundle?): Unit {
        // 获取Url
        val url: String = getUrl(activity, webType, params)
        // 打开第三方浏览器
        return WebViewUtil.openBrowser(activity, url)
    }


    /**
     * 根据url打开应用内webivew
     * @param activity 所属的Activity
     * @param url 要打开的url
     * @param contentViewPath Content View的路径
     * @param startActivityIntentExtras 启动webview所在的activity附加的参数
     * @return Intent
     */
    fun getOpenWebViewIntent(activity: Activity?, url: String, contentViewPath:String, startActivityIntentExtras: Bundle?): Intent {
        // The extras below name the JS method class, the injected JS object name and the presenter
        // class that WebViewActivity is told to use.
        val intent = Intent(activity, WebViewActivity::class.java)
        // 支持WebView Js Bridge中的JSMethod自定义实现类路径
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.lanrato.riversdk.global.webview.model.GlobalJSMethod")
        // 支持WebView JS注入时自定义的对象名称
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        // 支持WebView Activity Presenter中的实现类路径
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter")

        // 支持Content View的路径
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        // 需要打开的url
        intent.putExtra("URL", url)
        // putExtras runs after URL and CONTENT_VIEW_PATH are set, so a caller bundle holding
        // either key replaces those values.
        if (startActivityIntentExtras != null) {
            intent.putExtras(startActivityIntentExtras)
        }
        return intent
    }

    /**
     * 通过webType打开WebViewActivity
     * @param activity 所属的Activity
     * @param webType 需要打开的webtype
     * @param params 拼接到url的参数
     */
    fun openWebView(activity: Activity, webType: WebType, params: Bundle?): Unit {
        // 获取Url
        val url: String = getUrl(activity, webType, params)
        // 打开WebViewActivity
        return openWebView(activity, url, null)
    }

    /**
     * 通过webType打开WebViewActivity，otherBundle作为启动activity附加的参数
     */
    fun openWebView(activity: Activity?, webType: WebType?, params: Bundle?, otherBundle: Bundle?): Unit {
        // The !! operators throw NullPointerException when activity or webType is null, before any
        // URL is built.
        openWebView(activity!!, getUrl(activity, webType!!, params), otherBundle)
    }

    /**
     * 通过需要打开的IRWebViewURL在ContentView中展示webview，并接收callback
     * 其他参考{@link GlobalWebViewUtil#openWebView(Activity,com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType,Bundle)}
     */
    fun openWebViewForResult(activity: Activity, url: String, requestCode: Int): Unit {
        // Uses the adapter's default content view and passes no extra intent parameters.
        openWebViewForResult(activity, url, defaultContentViewPath(), null, requestCode);
    }

    /**
     * Same flow as openWebView with a WebType, except that the result comes back to the activity
     * under requestCode.
     */
    fun openWebViewForResult(activity: Activity, webType: WebType, urlBundle: Bundle?, requestCode: Int): Unit {
        // 获取Url
        val url: String = getUrl(activity, webType, urlBundle)
        // 打开WebViewActivity并接收返回值
        return openWebViewForResult(activity, url, requestCode)
    }

    /**
     * 打开充值界面
     */
    fun openSelectPaymentWebView(activity: Activity, purchaseInfo: PurchaseInfo?): Unit {
        // The bundle is given an initial capacity of 4, but it only ever holds one entry here.
        val params = Bundle(4)
        params.putSerializable("purchase_info", purchaseInfo)
        // The same bundle serves two purposes: it supplies the URL parameters and it becomes the
        // intent extras, so purchase_info also reaches WebViewActivity.
        openWebView(activity, getUrl(activity, WebType.SELECT_RECHARGE, params), defaultContentViewPath(), params)
    }

    /**
     * 通过ios_url打开应用内webivew
     * @param activity 所属的Activity
     */
    fun openWebView(activity: Activity, url: String, startActivityIntentExtras: Bundle?): Unit {
        // Falls back to the default content view path read from the UI adapter.
        openWebView(activity, url, defaultContentViewPath(), startActivityIntentExtras)
    }

    /**
     * 内置浏览器需要添加登录参数
     */
    fun openWebViewPlusLogin(activity: Activity, url: String): Unit {
        // getDirLoginURL applies putPublicParams2URL to the url before wrapping the result in
        // login parameters.
        openWebView(activity, getDirLoginURL(url), null)
    }

    /**
     * 应用内webivew可接收callback通讯
     * @param activity 所属的Activity
     */
    fun openWebViewForResult(activity: Activity, url: String, contentViewPath:String, startActivityIntentExtras: Bundle?, requestCode: Int): Unit {
        LogHelper.i(WebViewUtil.TAG, "openWebViewForResult requestCode = $requestCode")
        // The result is delivered to this activity's onActivityResult with the same requestCode.
        activity.startActivityForResult(getOpenWebViewIntent(activity, url, contentViewPath, startActivityIntentExtras), requestCode)
    }

    /**
     * 在指定的ContentView中打开应用内webview
     * @param activity 所属的Activity
     */
    fun openWebView(activity: Activity, url: String, contentViewPath:String, startActivityIntentExtras: Bundle?): Unit {
        // Plain startActivity, so no result or requestCode comes back to the caller.
        activity.startActivity(getOpenWebViewIntent(activity, url, contentViewPath, startActivityIntentExtras))
    }

    fun putParams2URL(forwardUrl:String,params: Bundle?):String{
        // Delegates to GlobalWebParamsWrapper, which merges params into forwardUrl.
        return GlobalWebParamsWrapper.putParams2URL(forwardUrl,params)
    }

    fun putPublicParams2URL(forwardUrl:String):String{
        // Delegates to GlobalWebParamsWrapper, the same step getDirLoginURL applies before adding
        // login parameters.
        return GlobalWebParamsWrapper.putPublicParams2URL(forwardUrl)
    }

}
