/*
 * Contract shared by the concrete cache interceptor and its singleton wrapper. The predicates
 * decide which URLs are served from cache or preloaded. The interceptRequest overloads return a
 * cached response, or null to leave the request to the network. The static resource list arrives
 * asynchronously through a callback.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

public interface WebViewRequestInterceptor {
    boolean showIntercept(String url);

    boolean showPreload(String url);

    WebResourceResponse interceptRequest(String url);


    WebResourceResponse interceptRequest(WebResourceRequest request);

    public void openIntercept();

    public void setHtmlList(List<String> list);

    void getStaticResourceList(ResultCallback<CacheEntryData> event);
}
