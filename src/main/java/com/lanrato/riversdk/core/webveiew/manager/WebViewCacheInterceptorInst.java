/*
 * Process-wide singleton that forwards the WebViewRequestInterceptor calls to one concrete
 * WebViewCacheInterceptor supplied through init. Until init receives a non-null interceptor,
 * request interception returns null, so the WebView loads everything from the network.
 * openIntercept, setHtmlList and getStaticResourceList do nothing in that state. DownloadManager
 * reaches the preload check through this singleton.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

public class WebViewCacheInterceptorInst implements WebViewRequestInterceptor {

    /**
     * Set only by init. A later init with a non-null argument replaces it, while null leaves the
     * current one in place.
     */
    private WebViewRequestInterceptor mInterceptor;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile WebViewCacheInterceptorInst intance;

    private WebViewCacheInterceptorInst(){}

    public static WebViewCacheInterceptorInst getInstance() {
        if(intance == null) {
            synchronized (WebViewCacheInterceptorInst.class){
                if(intance == null) {
                    intance = new WebViewCacheInterceptorInst();
                }
            }
        }

        return intance;
    }

    public void init(WebViewCacheInterceptor webViewCacheInterceptor) {
        if(webViewCacheInterceptor != null) mInterceptor = webViewCacheInterceptor;
    }


    @Override
    public boolean showIntercept(String url) {
        if(mInterceptor != null) return mInterceptor.showIntercept(url);
        return false;
    }

    @Override
    public boolean showPreload(String url) {
        if(mInterceptor != null) return mInterceptor.showPreload(url);
        return true;
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        if(mInterceptor != null) {
            // The response, or null, comes entirely from the wrapped interceptor.
            return mInterceptor.interceptRequest(url);
        }
        return null;
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest url) {
        if(mInterceptor != null) {
            return mInterceptor.interceptRequest(url);
        }
        return null;
    }


    @Override
    public void openIntercept(){
        if(mInterceptor != null) mInterceptor.openIntercept();
    }

    @Override
    public void setHtmlList(List<String> list) {
        if(mInterceptor != null) mInterceptor.setHtmlList(list);
    }

    @Override
    public void getStaticResourceList(ResultCallback<CacheEntryData> cacheEntryData) {
        // The callback is passed through unchanged; if no interceptor is set, it is never invoked.
        if(mInterceptor != null) mInterceptor.getStaticResourceList(cacheEntryData);
    }
}
