/*
 * Decides, for each URL a WebView requests, whether to answer it from local files.
 * interceptRequest first applies the showIntercept filter. It then serves listed HTML pages from
 * an MD5-named file in the SD cache, and other resources from assets when an asset directory is
 * set, else from SDUrlCache. On a miss it queues a background download through DownloadManager and
 * returns null, so the WebView fetches from the network and a later request can hit the cache.
 * Interception stays off until openIntercept, and the constructor must first initialize SDUrlCache
 * and AssetsHelper.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.SDUrlCache;
import com.lanrato.riversdk.core.webveiew.utils.MimeTypeMapUtils;
import com.lanrato.riversdk.core.webveiew.utils.StreamUtils;
import com.lanrato.riversdk.core.webveiew.utils.WebViewLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class WebViewCacheInterceptor implements WebViewRequestInterceptor {

    public static final String TAG = WebViewCacheInterceptor.class.getSimpleName();

    protected Context mContext;
    protected String mCachePath;
    protected String mAssetsDir;
    protected CacheExtensionConfig mCacheExtensionConfig;
    protected WebResourceInterceptor mWebResourceInterceptor;
    /**
     * HTML page URLs, without query string, that are served from the HTML cache; setHtmlList
     * replaces the whole list.
     */
    private List<String> mHtmList = new ArrayList<>();
    /**
     * False until openIntercept is called, so showIntercept rejects every URL before that.
     */
    protected boolean mOpenIntercept = false;

    public WebViewCacheInterceptor(InterceptorConfig config) {
        // 初始化 资源缓存路径
        this.mCachePath = config.cachePath;
        // SD缓存时，对缓存资源后缀配置
        this.mCacheExtensionConfig = config.cacheExtensionConfig;
        // 初始化 静态资源资源目录
        this.mAssetsDir = config.assetDir;
        this.mContext = config.context;
        this.mWebResourceInterceptor = config.webResourceInterceptor;

        File home = new File(mCachePath);
        // The cache directory is created before SDUrlCache is pointed at it.
        if (!home.exists()) home.mkdirs();
        SDUrlCache.getInstance().init(mCachePath);
        // Assets are consulted only when an asset directory was configured; a null assetDir
        // disables that path.
        if (isEnableAssets()) AssetsHelper.getInstance().init(mContext).setDir(mAssetsDir);
    }

    private  boolean isEnableAssets() {
        return (mAssetsDir != null);
    }

    private boolean isTargetHtml(String url) {
        String params = url;
        int firstSymbolIndex = url.indexOf("?");
        if (firstSymbolIndex >= 0) {
            params = url.substring(0, firstSymbolIndex);
        }
        return !TextUtils.isEmpty(params) && mHtmList.contains(params);
    }

    @Override
    @TargetApi(21)
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Requests from the API 21 callback are handled by URL alone; method and headers are
        // ignored.
        return interceptRequest(request.getUrl().toString());
    }

    @Override
    public void openIntercept() {
        mOpenIntercept = true;
    }

    @Override
    public void setHtmlList(List<String> list) {
        mHtmList = list;
    }


    @Override
    public boolean showIntercept(String url) {
        if (TextUtils.isEmpty(url)) return false;
        // startsWith("http") admits both http and https URLs.
        if (!url.startsWith("http")) return false;

        if (!mOpenIntercept) return false;

        // When a WebResourceInterceptor is set, it can veto a URL before the HTML and extension
        // rules.
        if (mWebResourceInterceptor != null && !mWebResourceInterceptor.interceptor(url)) return false;

        // 拦截html
        if (isTargetHtml(url)) {
            return true;
        }

        // Non-HTML URLs need an extension that is not media and that the config allows caching.
        String extension = MimeTypeMapUtils.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(extension)) return false;

        if (mCacheExtensionConfig.isMedia(extension)) return false;

        if (!mCacheExtensionConfig.canCache(extension)) return false;

        return true;
    }

    @Override
    public boolean showPreload(String url) {
        // Unlike showIntercept, only the extension rule applies here; the open flag, HTML list and
        // veto are not checked.
        String extension = MimeTypeMapUtils.getFileExtensionFromUrl(url);
        if (!mCacheExtensionConfig.canCache(extension)) return false;
        return true;
    }


    @Override
    public WebResourceResponse interceptRequest(final String url) {
        System.currentTimeMillis();

        if (!showIntercept(url)) {
            WebViewLog.d("no interceptRequest url=" + url);
            return null;
        }

        // Repeats the showIntercept check to pick the HTML branch.
        if (isTargetHtml(url)) {
            WebViewLog.d("intercept html url=" + url);

            // A URL without "?" is already query-free and is used whole.
            int queryIndex = url.indexOf("?");
            String cleanURL = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
            // This name must equal the one DownloadManager gives HTML entries (MD5 of the
            // query-free URL plus ".html"), or cached pages would never be found.
            String fileName = MD5Util.getMd5(cleanURL) + ".html";
            CacheEntry cacheEntry = new CacheEntry(cleanURL);
            cacheEntry.setFileName(fileName);
            cacheEntry.setFilePath(SDUrlCache.getInstance().getSDCachePath());
            InputStream is = StreamUtils.getInputStream(cacheEntry);
            if (is != null) {
                WebViewLog.d("interceptRequest by SD Cache，url=" + url);
                // HTML is always served as text/html in UTF-8.
                return new WebResourceResponse("text/html", "utf-8", is);
            } else {
                WebViewLog.d("interceptRequest by net，url=" + url);
                downloadHtml(cleanURL);
                // Returning null lets the WebView load the page from the network while the
                // download fills the cache for later requests.
                return null;
            }
        }

        // The MIME type comes from the URL's extension and is used for both asset and cache
        // responses.
        final String mimeType = MimeTypeMapUtils.getMimeTypeFromUrl(url);

        // assets资源
        if (isEnableAssets()) {
            final InputStream is = AssetsHelper.getInstance().getResByUrl(url);
            if (is != null) {
                WebViewLog.d("interceptRequest by Assets，url=" + url);
                return new WebResourceResponse(mimeType, "", is);
            }
        }
        // web缓存资源
        final CacheEntry cacheEntry = SDCacheManager.getInstance().getResource(mContext, url);
        final InputStream is = StreamUtils.getInputStream(cacheEntry);
        if (is != null) {
            WebViewLog.d("interceptRequest by SD Cache，url=" + url);
            return new WebResourceResponse(mimeType, "", is);
        } else {
            WebViewLog.d("interceptRequest by net，url=" + url);
            downloadResource(url);
            return null;
        }
    }

    private void downloadResource(String url) {
        LogHelper.i(TAG, "fallback downloadResource url=" +  url);
        CacheEntry cacheEntry = new CacheEntry(url);
        String filePath = SDUrlCache.getInstance().getSDCachePath();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        cacheEntry.setFilePath(filePath);
        cacheEntry.setFileName(fileName);
        DownloadManager.getInstance().runTask(mContext, cacheEntry);
    }

    private void downloadHtml(String url) {
        LogHelper.i(TAG, "fallback downloadHtml url=" +  url);
        CacheEntry cacheEntry = new CacheEntry(url);
        String filePath = SDUrlCache.getInstance().getSDCachePath();
        String fileName = MD5Util.getMd5(url) + ".html";
        // Marking the entry as HTML and naming it by MD5 keeps it consistent with the lookup in
        // interceptRequest.
        cacheEntry.setHtml(true);
        cacheEntry.setFilePath(filePath);
        cacheEntry.setFileName(fileName);

        DownloadManager.getInstance().runTask(mContext, cacheEntry);
    }

    /**
     * Settings read by the constructor; every setter returns this for chaining. The default
     * CacheExtensionConfig gives showIntercept extension rules even when none are set.
     */
    public static class InterceptorConfig {
        private String cachePath;
        private String assetDir;
        private boolean debuggable = true;
        private WebResourceInterceptor webResourceInterceptor;
        private CacheExtensionConfig cacheExtensionConfig;
        private Context context;

        public InterceptorConfig(Context context) {
            this.context = context;
            this.cacheExtensionConfig = new CacheExtensionConfig();
        }

        public InterceptorConfig setCacheExtensionConfig(CacheExtensionConfig config) {
            this.cacheExtensionConfig = config;
            return this;
        }

        public InterceptorConfig setCachePath(String path) {
            this.cachePath = path;
            return this;
        }

        public InterceptorConfig setAssetDir(String dir) {
            this.assetDir = dir;
            return this;
        }

        public InterceptorConfig setDebug(boolean debugable) {
            this.debuggable = debugable;
            return this;
        }

        public InterceptorConfig setWebResourceInterceptor(WebResourceInterceptor interceptor) {
            this.webResourceInterceptor = interceptor;
            return this;
        }

    }

}
