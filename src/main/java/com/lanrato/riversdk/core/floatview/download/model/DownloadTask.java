/*
 * Downloads one image through Glide on a pool thread and reports the outcome to a
 * DownloadCallback, with a bounded number of attempts. execute is the entry point: it stores the
 * context, pool, queue manager and callback, then either finishes a task that already succeeded or
 * used up its attempts, or calls submit. submit wraps download in a Runnable that is built once
 * and reused, and hands the task to DownloadThreadPoolManager. Each run marks the task running and
 * counts an attempt before downloading; success, running and retryTimes are atomics read by the
 * calling thread and written by the pool thread.
 */
package com.lanrato.riversdk.core.floatview.download.model;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.floatview.download.DownloadThreadPoolManager;
import com.lanrato.riversdk.core.floatview.download.QueueManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {

    /**
     * Attempt limit checked by execute. Example: two failed runs leave retryTimes at 2, so the
     * third execute call removes the task and calls onFailure instead of submitting.
     */
    public static final  int    MAX_RESUPPLY_TIME = 2;
    public static final  String FILE_DIR_NAME     = "RIVER_SDK_FLOAT_VIEW";
    public static final  String TAG               = "DownloadTask";
    private DownloadInfo                  downloadInfo;
    private AtomicInteger                 retryTimes         = new AtomicInteger(0);
    private AtomicBoolean                 running            = new AtomicBoolean(false);
    private AtomicBoolean                 success            = new AtomicBoolean(false);
    private Runnable                      task               = null;
    private DownloadCallback              callback;
    private DownloadThreadPoolManager     threadPoolManager  = null;
    private QueueManager                  queueManager       = null;
    private Context context;

    public DownloadTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * Nulls the runnable and the state atomics; afterwards getRetryTimes returns 0, isRunning and
     * isSuccess return false, and the other methods skip their updates through their null checks.
     */
    public void destory() {
        task = null;
        retryTimes = null;
        success = null;
        running = null;
    }

    public void execute(Activity activity,
                        DownloadThreadPoolManager poolManager,
                        QueueManager manager) {
        execute(activity, poolManager, manager, null);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public int getRetryTimes() {
        if (retryTimes == null) {
            return 0;
        }
        return retryTimes.get();
    }

    public Runnable getTask() {
        return task;
    }

    public boolean isRunning() {
        if (running == null) {
            return false;
        }
        return running.get();
    }

    public boolean isSuccess() {
        if (success == null) {
            return false;
        }
        return success.get();
    }

    private void download() {
        LogHelper.i(TAG, "download downloadInfo = " + StringVerifyUtil.objectToString(downloadInfo));
        if (downloadInfo != null
                && StringVerifyUtil.isNotEmpty(downloadInfo.getFilename())
                && StringVerifyUtil.isNotEmpty(downloadInfo.getUrl())) {
            File file = null;
            try {
                try {
                    // downloadOnly(...).get() blocks this pool thread until Glide has fetched the
                    // URL at original size and returns the File; an exception skips the
                    // assignment, so file stays null.
                    file = Glide.with(context).load(downloadInfo.getUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (Exception e) {
                    LogHelper.e(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] error = " + e);
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] fail!");
                if (callback != null) {
                    callback.onFailure();
                }
                throw e;
            }
            // Success marks the task done and not running before notifying, so a later execute
            // sees isSuccess and only removes the task.
            if (file != null) {
                LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] success!");
                if (success != null) {
                    success.set(true);
                }
                if (running != null) {
                    running.set(false);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
            // Reached when no file came back; running is cleared and retryTimes keeps this attempt
            // in its count.
            LogHelper.i(TAG, "download[url=" + downloadInfo.getUrl() + " name=" + downloadInfo.getFilename() + "] fail!");
            if (running != null) {
                running.set(false);
            }
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    private void submit() {
        // Built once, so resubmitting after a failure reuses the same Runnable.
        if (task == null) {
            task = new Runnable() {
                @Override
                public void run() {
                    if (running != null) {
                        running.set(true);
                    }
                    if (retryTimes != null) {
                        retryTimes.getAndIncrement();
                    }
                    download();
                }
            };
        }
        threadPoolManager.runTask(this);
    }

    public void execute(Context appContext,
                        DownloadThreadPoolManager poolManager,
                        QueueManager manager, DownloadCallback callback) {
        // Any missing dependency makes the call a no-op, and no callback fires.
        if (appContext == null || poolManager == null || manager == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryTimes);
        this.context = appContext;
        this.callback = callback;
        this.threadPoolManager = poolManager;
        this.queueManager = manager;
        // A task that already succeeded is torn down and removed from the queue manager, and the
        // callback still receives onSuccess.
        if (isSuccess()) {
            destory();
            queueManager.remove(this);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // Compared with ==, so the limit applies once exactly MAX_RESUPPLY_TIME attempts have run.
        if (getRetryTimes() == MAX_RESUPPLY_TIME) {
            destory();
            queueManager.remove(this);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        submit();
    }

    /**
     * Returns the absolute path of the cache directory CommonUtils resolves for FILE_DIR_NAME, or
     * a fixed /sdcard path when that yields null.
     */
    private String getCachePath(Context context) {
        File cacheDir = CommonUtils.getInternalCacheDirectory(this.context, FILE_DIR_NAME);
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        }
        return "/sdcard/" + "riversdk" + "/" + "floatview" + "/";
    }

    /**
     * Outcome listener; execute may call it on the caller's thread, while download calls it on the
     * pool thread.
     */
    public interface DownloadCallback {
        void onFailure();

        void onSuccess();
    }
}
