/*
 * Downloads the icons for a floating menu in one batch and reports when every request has ended.
 * download turns a FunctionInfo into one DownloadInfo per icon, queues a DownloadTask for each,
 * then pops and runs them on the shared thread pool. Two counters start at the batch size: every
 * result lowers finishFlag, and only successes lower successFlag. When finishFlag reaches zero the
 * callback fires, and successFlag at zero means every icon arrived.
 */
package com.lanrato.riversdk.core.floatview.download;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.floatview.download.model.DownloadInfo;
import com.lanrato.riversdk.core.floatview.download.model.DownloadTask;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载管理器：管理多张网络图片的下载
 */
public class DownloadManager {
    public static final String TAG = "DownloadManager";

    // 任务队列
    private QueueManager taskQueue;
    // 线程池管理
    private DownloadThreadPoolManager threadPoolManager;
    // 请求成功的任务数
    private AtomicInteger successFlag = new AtomicInteger(0);
    // 已完成任务数
    private AtomicInteger finishFlag = new AtomicInteger(0);
    // 单例模式
    private static volatile DownloadManager instance;
    /**
     * Replaced on every download call, so the singleton keeps only the latest caller's callback.
     */
    private FinishCallback finishCallback;

    private DownloadManager() {
        taskQueue = new QueueManager();
        threadPoolManager = new DownloadThreadPoolManager();
    }

    /**
     * 构造DownloadManager,单例模式确保只有一个对象
     */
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
     * 下载图片
     */
    public void download(Context context,
                         FunctionInfo functionInfo,
                         FinishCallback finishCallback) {

        // An empty menu list stops here even when an sdk_icon is present, so no callback fires.
        if (null == functionInfo || null == functionInfo.getFunction_lists() || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());

        if (null == threadPoolManager || null == taskQueue) {
            return;
        }

        this.finishCallback = finishCallback;

        // 将消息加入队列
        List<DownloadInfo> downloadInfos = buildDownloadInfos(functionInfo);
        for (DownloadInfo downloadInfo : downloadInfos
        ) {
            DownloadTask task = new DownloadTask(downloadInfo);
            taskQueue.add(task);
        }

        // The counters are set, not added to, so a new batch restarts both counts. Example: an
        // sdk_icon plus two menu entries gives three tasks, and both counters start at 3.
        if (taskQueue.getQueueSize() > 0) {
            successFlag.set(taskQueue.getQueueSize());
            finishFlag.set(taskQueue.getQueueSize());
        }

        // The size is read again on each pass, so any task put back on the queue while it drains
        // is also run.
        while (taskQueue.getQueueSize() > 0) {
            LogHelper.i(TAG, "download queue size = " + taskQueue.getQueueSize());
            DownloadTask task = taskQueue.pop();
            LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
            task.execute(context, threadPoolManager, taskQueue,
                    new DownloadTask.DownloadCallback() {
                        @Override
                        public void onSuccess() {
                            updateSuccessFlag();
                            updateTaskFlag();
                        }

                        @Override
                        public void onFailure() {
                            updateTaskFlag();
                        }
                    });
        }
    }

    private List<DownloadInfo> buildDownloadInfos(FunctionInfo functionInfo) {
        List<DownloadInfo> downloadInfos = new ArrayList<>();
        if (null == functionInfo) {
            return downloadInfos;
        }


        // The global icon, when non-empty, is queued first under the key sdk_icon. Menu entries
        // follow in list order, keyed by their function name, even when their icon is empty.
        if (StringVerifyUtil.isNotEmpty(functionInfo.getSdk_icon())) {
            DownloadInfo downloadInfo = new DownloadInfo("sdk_icon", functionInfo.getSdk_icon());
            downloadInfos.add(downloadInfo);
        }

        if (null != functionInfo.getFunction_lists()
                && functionInfo.getFunction_lists().size() > 0) {
            for (int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
                MenuFunctionInfo menuFunctionInfo = functionInfo.getFunction_lists().get(i);
                DownloadInfo downloadInfo = new DownloadInfo(menuFunctionInfo.getFUNCTION_NAME(), menuFunctionInfo.getFUNCTION_ICON());
                downloadInfos.add(downloadInfo);
            }
        }
        return downloadInfos;
    }

    public boolean isDownloadSuccess() {
        // Also true before any batch has run, since the counter starts at 0. With two successes
        // and one failure out of three, the counter stays at 1 and this returns false.
        return successFlag == null || successFlag.get() == 0;
    }

    /**
     * 更新成功状态
     */
    public void updateSuccessFlag() {
        if (successFlag != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successFlag.get());
            successFlag.getAndDecrement();
        }
    }

    /**
     * 更新任务
     */
    public void updateTaskFlag() {
        if (finishFlag != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishFlag.get());
            int remaining = finishFlag.decrementAndGet();
            // Fires once the last result is counted: in the three-task example, the third call
            // brings the count to 0 and onFinished is called.
            if (remaining == 0) {
                if (null != finishCallback) {
                    finishCallback.onFinished();
                }
            }
        }
    }

    public interface FinishCallback {

        void onFinished();

    }

}
