/*
 * Singleton file cache for web resources, stored flat in one directory, where each URL maps to the
 * file named after its last path segment. get finds that file and wraps it with its MD5 in a
 * CacheEntry, remove deletes it and clearAll empties the directory. save either reports an
 * existing matching file or hands the entry to WebViewRequestUtil.downloadResource. The directory
 * defaults to the application cache dir, and init can replace it.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.utils.WebViewRequestUtil;

import java.io.File;

public class SDUrlCache implements UrlCache<File>{

    private static final String TAG = "SDUrlCache";

    private String cachePath;

    private SDUrlCache() {
        cachePath = RiverSDKApplicationProxy.getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static SDUrlCache instance;
    public static SDUrlCache getInstance() {
        if (instance == null) {
            synchronized (SDUrlCache.class) {
                if (instance == null)  {
                    instance = new SDUrlCache();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearAll() {
        File file = new File(cachePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            // Only direct children are deleted, and File.delete leaves any non-empty subdirectory
            // in place.
            for (File delFile : files) {
                delFile.delete();
            }
        }
    }

    @Override
    public CacheEntry get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(cachePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                if (file1.getName().equals(fileName)) {
                    String hash = MD5Util.getFileMD5(file1);
                    CacheEntry cacheEntry = new CacheEntry(url, hash);
                    cacheEntry.setFilePath(cachePath);
                    cacheEntry.setFileName(fileName);
                    return cacheEntry;
                }
            }
        }

        return null;
    }

    public String getSDCachePath() {
        return cachePath;
    }

    /**
     * A null or empty path keeps the current directory; returning this allows chaining after
     * getInstance().
     */
    public SDUrlCache init(String sdCachePath) {
       if (!TextUtils.isEmpty(sdCachePath)) {
           cachePath = sdCachePath;
       }
       return this;
    }

    @Override
    public boolean remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        File file = new File(cachePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                // Matching is by substring of the absolute path rather than by exact name as in
                // get; the first match found is deleted and true is returned.
                if (file1.getAbsolutePath().contains(fileName)) {
                    file1.delete();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void save(Context context, CacheEntry resource, final ResultCallback<File> callback) {
        if (resource == null) {
            return;
        }
        String realFileName = resource.getFilePath() + File.separator + resource.getFileName();
        File resFile = new File(realFileName);
        // An HTML entry whose file already exists returns early without invoking the callback.
        if (resource.isHtml() && resFile.exists()) {
            LogHelper.i(TAG, "html file exists， url=" + resource.getUrl());
            return;
        }
        // An equal stored hash means the file on disk is current, so success code 1 is reported
        // without downloading; a null hash always leads to a download.
        if (resource.getHash() != null && resource.getHash().equals(MD5Util.getFileMD5(resFile))) {
            callback.onSuccess(1, resFile);
            LogHelper.i(TAG, "resource file exists， url=" + resource.getUrl());
            return;
        }
        WebViewRequestUtil.downloadResource(context, resource, callback);
    }
}
