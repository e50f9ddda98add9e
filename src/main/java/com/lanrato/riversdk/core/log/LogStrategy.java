/*
 * Starts and schedules log uploads through the shared network task pool. savlageLog stores the
 * server's setup result in a static field and uploads at once; uploadLog later repeats an upload
 * with that stored result. scheduleUploadInWifi instead queues a job on a network condition; the
 * job pre-loads the handler with an existing upload record and config. Listeners log each task
 * event, and when a task finishes they delete the uploaded file and stop its handler.
 */
package com.lanrato.riversdk.core.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.core.jobservice.RiverJob;
import com.lanrato.riversdk.core.jobservice.RiverJobInfo;
import com.lanrato.riversdk.core.jobservice.RiverJobManager;
import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.NetTaskPoolExecutor;
import com.lanrato.riversdk.core.net.chunks.Task;
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.lang.ref.WeakReference;

public class LogStrategy {
    private static final String TAG = "LogStrategy";
    /**
     * Shared between savlageLog, which sets it, and uploadLog, which reads it; uploadLog does
     * nothing until savlageLog has run with a non-null result.
     */
    private static InitRequestResult savedResult;

    // 提交日志上传任务
    private static void startUploadTask(BaseTaskHandler taskHandler, TaskHandlerListener taskListener) {
        Task task = new Task.Builder()
                .setName("uploadLog")
                .setType(Task.TaskType.UPLOAD)
                .setTargetUrl("https://logcenter.example/sdkLog/uploadPart")
                .setHandler(taskHandler)
                .setTaskHandlerListener(taskListener)
                .build();
        NetTaskPoolExecutor.getInstance().execute(task);
    }

    // 删除缓存日志文件
    public static void clear(String path) {
        FileUtil.deleteFile(path);
    }

    @RiverLogger
    public static void savlageLog(Context context, InitRequestResult requestResult) {
        LogHelper.d(TAG, "savlageLog context=" + context + " requestResult=" + requestResult);
        // LogDao is initialised before the null check, so the database is set up even when there
        // is nothing to upload.
        LogDao.init(context.getApplicationContext());
        if (requestResult == null) {
            return;
        }
        savedResult = requestResult;
        TaskHandlerListener listener = new LogTaskListener("InitAutoUpload");
        BaseTaskHandler taskHandler = new LogZipHandler(requestResult);
        startUploadTask(taskHandler, listener);
    }

    /**
     * The job's handler receives uploadInfo before it prepares, so LogUploadHttpHandler.prepare
     * resumes from that record and does not look it up by file path.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleUploadInWifi(final UploadInfo uploadInfo,
                                            final UploadConfig uploadConfig,
                                            final InitRequestResult requestResult) {
        RiverJobInfo.Builder builder = new RiverJobInfo.Builder();
        // Network type 1 is the condition the job manager waits for before it runs the job.
        builder.setNetWorkType(1);
        RiverJob riverJob = new RiverJob("WifiUpload") {
            @Override
            public void run() {
                LogUploadHttpHandler taskHandler = new WIFIUploadHandler(requestResult);
                taskHandler.setUploadInfo(uploadInfo);
                taskHandler.setUploadConfig(uploadConfig);

                // The listener is given the job so it can report the job's completion from the
                // task callbacks.
                LogTaskListener listener = new WifiJobTaskListener(this, "WifiUpload");
                startUploadTask(taskHandler, listener);
            }
        };
        builder.setJob(riverJob);
        RiverJobInfo jobInfo = builder.build();
        RiverJobManager.getInstance().scheduleJob(jobInfo, null);
    }

    public static void uploadLog(TaskHandlerListener taskListener) {
        if (savedResult == null) {
            return;
        }
        BaseTaskHandler taskHandler = new LogZipHandler(savedResult);
        startUploadTask(taskHandler, taskListener);
    }

    /**
     * Logs every task event with its tag; on finish it deletes the uploaded file and stops the
     * handler.
     */
    private static class LogTaskListener implements TaskHandlerListener {
        private String tag;

        public LogTaskListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onReady(Task task) {
            Log.i(TAG, "[" + tag + "] onReady task=" + task.getName());
        }

        @Override
        public void onStart(Task task) {
            Log.i(TAG, "[" + tag + "] onStart task=" + task.getName());
        }

        @Override
        public void onStop(Task task) {
            Log.i(TAG, "[" + tag + "] onStop task=" + task.getName());
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            Log.i(TAG, "[" + tag + "] onProgress completedSize=" + completedSize + " totalSize=" + totalSize);
        }

        @Override
        public void onError(int code, Task task, Exception ex) {
            Log.w(TAG, "[" + tag + "] onError code=" + code);
            Log.w(TAG, "[" + tag + "] onError task=" + task.getName());
            Log.w(TAG, "[" + tag + "] onError Exception=" + ex.getMessage());
        }

        @Override
        public void onFinished(Task task) {
            Log.i(TAG, "[" + tag + "] onFinished task=" + task.getName());
            // The local file is deleted only after the task finishes, so a failed upload keeps its
            // file for a later retry.
            LogStrategy.clear(task.getFilePath());
            task.getHandler().stop();
        }
    }

    private static class WifiJobTaskListener extends LogTaskListener {

        /**
         * Held weakly, so the listener does not keep the job alive; if the job has been collected,
         * the job notification is skipped.
         */
        private WeakReference<RiverJob> jobRef;

        public WifiJobTaskListener(RiverJob riverJob, String tag) {
            super(tag);
            jobRef = new WeakReference<RiverJob>(riverJob);
        }

        @Override
        public void onError(int code, Task task, Exception ex) {
            // An error also reports the job as finished to its listener, so the job ends whether
            // the upload succeeded or failed.
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }

            super.onError(code, task, ex);
        }

        @Override
        public void onFinished(Task task) {
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            // The job listener is told first; the base class then deletes the file and stops the
            // handler.
            super.onFinished(task);
        }
    }
}
