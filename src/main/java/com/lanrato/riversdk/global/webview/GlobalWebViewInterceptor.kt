/*
 * Fetches from the server the list of web pages and resources to pre-cache, then prepares them.
 * Error and failure results pass straight to the caller. A success body is parsed into
 * CacheEntryData, and relative page paths get the host put in front. If the server turns preload
 * on, interception is switched on, a network-tracking filter is registered, the page list is
 * stored and all resources are saved to the SD cache. The caller receives the modified entry in
 * both cases.
 */
package com.lanrato.riversdk.global.webview

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.GsonWrapper
import com.lanrato.riversdk.common.utils.StringVerifyUtil
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor
import com.lanrato.riversdk.core.net.host.dr.HostDRManager
import com.lanrato.riversdk.core.net.host.dr.model.DomainFunction
import com.lanrato.riversdk.core.webveiew.manager.SDCacheManager
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData
import com.lanrato.riversdk.core.webveiew.utils.WebViewRequestUtil
import com.lanrato.riversdk.global.constant.GlobalURLConstant
import org.json.JSONObject

/**
 * 对WebView的资源的服务端拉取及管理类
 */
class GlobalWebViewInterceptor(pConfig: InterceptorConfig) : WebViewCacheInterceptor(pConfig) {

    /**
     * 处理返回数据
     */
    private fun handleSuccessResult(
        context: Context,
        data: JSONObject,
        callback: ResultCallback<CacheEntryData>
    ) {
        // Kept nullable because Gson may return null without throwing, and the check below handles
        // that case.
        var cacheEntryData: CacheEntryData?
        try {
            //解析数据
            cacheEntryData = GsonWrapper.getGson().fromJson(data.toString(), CacheEntryData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse exception is reported with status 0 and the exception text, and nothing is
            // cached or registered.
            callback.onError(0,e.toString())
            return
        }
        if (cacheEntryData == null) {
            //解析失败，停止运行
            LogHelper.e(TAG, "cacheEntryData is null!!" + " 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!")
            LogHelper.e(TAG, "cacheEntryData is null!!" + " 'data = " + StringVerifyUtil.objectToString(data))
            callback.onError(0,"unknown error!!")
        } else {
            // 请求到的数据拼接上域名
            val htmlList = cacheEntryData.htmls
            val modifyList = java.util.ArrayList<String>()
            for (html in htmlList) {
                val sb = StringBuilder(html)
                // The "http" prefix test also passes "https" URLs, and those are kept unchanged.
                if (!html.startsWith("http")) {
                    val globalHost = HostDRManager.getInstance().getFullHost(DomainFunction.WEB)
                    // The last character of the full host is cut off before the host is put in
                    // front of the path.
                    sb.insert(0, globalHost.substring(0,globalHost.length - 1))
                }
                LogHelper.d(TAG, "modified html url=$sb")
                //加载的html列表
                modifyList.add(sb.toString())
            }
            // Stored back so that the SD cache save and the success callback see the full URLs.
            cacheEntryData.htmls = modifyList //修改后再设置
            // 配置是否打开预加载开关
            if (cacheEntryData.preload == 1){
                // Interception is switched on before the page list and the resources are supplied
                // below.
                openIntercept()
                //对html 做拦截处理
                RiverDataMonitor.getInstance().addTrackNetworkInterceptor(object : TrackNetworkInterceptor {
                    override fun intercept(url: String, hostHeader: String): Boolean {
                        for (html in modifyList) {
                            // This matches whenever a listed page URL contains the requested URL
                            // anywhere, not only on exact equality, so a request for a bare path
                            // matches any full page URL that contains that path.
                            if (html.contains(url)) {
                                return true
                            }
                        }
                        // 再匹配资源列表
                        cacheEntryData.lists?.let {
                            for (event in it) {
                                if (event.url.contains(url)) {
                                    return true
                                }
                            }
                        }
                        return false
                    }
                })
                setHtmlList(modifyList)
                SDCacheManager.getInstance().saveAllResources(context, cacheEntryData)
            }else{
                LogHelper.i(TAG,"the preload feature is cloesd.")
            }
            // Success is reported with status 1 whether preload is on or off.
            callback.onSuccess(1,cacheEntryData)
        }
    }

    /**
     * 拉取资源
     */
    override fun getStaticResourceList(callback: ResultCallback<CacheEntryData>) {
        WebViewRequestUtil.getStaticResourceList(
            mContext,
            GlobalURLConstant.webViewPullUrl,
            object : ResultCallback<JSONObject> {
                override fun onError(statusCode: Int,errorMsg: String) {
                    callback.onError(statusCode,errorMsg)
                }

                override fun onFailure(statusCode: Int,errorMsg: String) {
                    callback.onFailure(statusCode,errorMsg)
                }

                override fun onSuccess(statusCode: Int,jsonObject: JSONObject) {
                    // Only a success body is parsed, and the stored mContext is passed along for
                    // the cache save.
                    handleSuccessResult(mContext,jsonObject,callback)
                }
            })
    }
}
