/*
 * Runnable that, when run on whatever thread executes it, passes one cache entry and the stored
 * context to the shared SDUrlCache.save, which either reports a matching cached file or starts a
 * download.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;

import java.io.File;

public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";
    private Context context;
    private CacheEntry cacheEntry;
    public DownloadTask(Context context, CacheEntry entry) {
        this.context = context;
        cacheEntry = entry;
    }

    @Override
    public void run() {
        // Save reports code 1 with the file for a cached match or a finished download, and code 0
        // with a message on a download error.
        SDUrlCache.getInstance().save(context, cacheEntry, new ResultCallback<File>() {
            @Override
            public void onSuccess(int statusCode, File file) {

            }

            @Override
            public void onFailure(int statusCode, String resp) {

            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }
}
