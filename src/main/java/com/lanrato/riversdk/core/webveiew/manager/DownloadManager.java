/*
 * Turns cache entries into DownloadTask runnables and hands them to a fixed thread pool, skipping
 * entries whose local file already satisfies the cache. Both entry points push tasks onto a deque
 * and then drain it at once into the pool, so the deque only holds tasks between add and submit.
 * Downloads run asynchronously, and both methods return before any download finishes. HTML entries
 * are named by the MD5 of their URL plus ".html", the same naming WebViewCacheInterceptor uses
 * when it looks them up.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.DownloadTask;
import com.lanrato.riversdk.core.webveiew.model.SDUrlCache;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager {

    private static final String logTag = DownloadManager.class.getSimpleName();
    private static volatile DownloadManager instance;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * LinkedBlockingDeque lets add and poll run from different threads without extra locking.
     */
    private BlockingDeque<DownloadTask> taskQueue = new LinkedBlockingDeque<>();
    private ThreadPoolManager threadPoolManager = new ThreadPoolManager();

    /**
     * Polls until the deque is empty. If another caller empties it between the size check and
     * poll, poll returns null, and ThreadPoolManager.runTask ignores a null task.
     */
    private void drainQueue() {
        while (taskQueue.size() > 0) {
            DownloadTask cacheTask = taskQueue.poll();
            threadPoolManager.runTask(cacheTask);
        }
    }

    public void runTask(Context context, CacheEntry cacheEntry) {
        // A null entry is ignored. Otherwise the entry is expected to already carry its file path
        // and name.
        if (cacheEntry == null) return;
        DownloadTask task = new DownloadTask(context, cacheEntry);
        taskQueue.add(task);
        drainQueue();
    }

    public void downloadResource(Context context, List<CacheEntry> entries) {
        if (entries == null || entries.size() == 0) return;

        for (CacheEntry entry : entries) {
            String url = entry.getUrl();
            // Entries the preload check rejects are never downloaded.
            if (!WebViewCacheInterceptorInst.getInstance().showPreload(url)) continue;

            String filePath = SDUrlCache.getInstance().getSDCachePath();
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if(entry.isHtml()) {
                fileName = MD5Util.getMd5(url) + ".html";
            }
            File localFile = new File(filePath + File.separator + fileName);
            // An existing HTML file is kept as is; its content is not compared with any hash.
            if (entry.isHtml() && localFile.exists()) {
                LogHelper.i(logTag, "html file exists， url=" + entry.getUrl());
                continue;
            }
            // For resources the decision rests on content: a download is skipped only when the
            // entry has a hash equal to the local file's MD5, so an entry without a hash is always
            // queued.
            String md5 =  MD5Util.getFileMD5(localFile);
            if(entry.getHash() != null && entry.getHash().equals(md5)) {
                LogHelper.i(logTag, "resource file exists， url=" + entry.getUrl());
                continue;
            }

            entry.setFilePath(filePath);
            entry.setFileName(fileName);
            DownloadTask task = new DownloadTask(context, entry);
            taskQueue.add(task);
        }

        // Draining once after the loop submits every queued entry together.
        drainQueue();
    }
}
