/*
 * Cache-manager singleton backed by files on storage. A server-supplied CacheEntryData is turned
 * into download work, lookups are answered by SDUrlCache, and clearing is delegated to it.
 * saveAllResources folds the HTML URLs into the resource entry list, so both kinds go through
 * DownloadManager's single skip-or-download pass. It then records the data's version in
 * WebResourceDao.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.dao.WebResourceDao;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.model.SDUrlCache;

import java.util.List;

public class SDCacheManager extends CacheManager {

    private static final String logTag = SDCacheManager.class.getSimpleName();
    private static volatile SDCacheManager instance;

    private SDCacheManager() {
    }

    public static SDCacheManager getInstance() {
        if (instance == null) {
            synchronized (SDCacheManager.class) {
                if (instance == null) {
                    instance = new SDCacheManager();
                }
            }
        }
        return instance;
    }


    @Override
    public void saveAllResources(final Context context, final CacheEntryData cacheEntryData) {
        if (cacheEntryData == null) return;
        List<String> htmls = cacheEntryData.getHtmls();
        List<CacheEntry> items = cacheEntryData.getLists();
        int version = cacheEntryData.getVersion();
        // Each HTML URL becomes an entry flagged as HTML, so DownloadManager names it by URL MD5
        // and skips it if the file already exists.
        for (String html : htmls) {
            CacheEntry cacheEntry = new CacheEntry(html);
            cacheEntry.setHtml(true);
            // Appends to the list returned by getLists rather than to a new list.
            items.add(cacheEntry);
        }

        DownloadManager.getInstance().downloadResource(context, items);
        // Written right after the downloads are submitted, not after they finish, so the stored
        // version can be ahead of what is on disk.
        new WebResourceDao().setVersion(context, version);
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(logTag, "getResource url=" +  url);
        // The lookup goes straight to the SDUrlCache singleton; the context is not used.
        return SDUrlCache.getInstance().get(url);
    }

    @Override
    public boolean updateResource(Context context, CacheEntry cacheEntry) {
        LogHelper.i(logTag, "updateResource cacheEntry=" + cacheEntry.toString());
        return false;
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(logTag, "clearAll Cache");
        SDUrlCache.getInstance().clearAll();
    }
}
