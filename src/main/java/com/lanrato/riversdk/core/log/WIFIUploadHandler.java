/*
 * Prepares a deferred Wi-Fi upload without packing anything. On the first attempt it uses the
 * upload info already set on the handler, or else the first unfinished, valid, mode-1 record in
 * LogDao. If neither exists, it marks the task finished. Both paths go through prepareWithConfig,
 * which fills in the config from the server result when none is set yet and then calls the parent
 * prepare.
 */
package com.lanrato.riversdk.core.log;

import android.util.Log;

import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.net.chunks.Task;

import java.util.List;

public class WIFIUploadHandler extends LogUploadHttpHandler {
    private static final String TAG = "WIFIUploadHandler";

    public WIFIUploadHandler(InitRequestResult initRequestResult) {
        super(initRequestResult);
    }

    /**
     * An existing config is kept; the server result only fills in a missing config, and only when
     * it is successful.
     */
    private void prepareWithConfig(InitRequestResult initRequestResult, Task task) throws Exception {
        if (getUploadConfig() == null) {
            if (initRequestResult.isSuccessful()) {
                setUploadConfig(initRequestResult.getUploadConfig());
            }
        }
        super.prepare(task);
    }

    private UploadInfo findLocalWifiUpload(Task task) {
        List<UploadInfo> uploadInfoList = LogDao.getInstance().getAllUploadInfo();
        if (uploadInfoList == null || uploadInfoList.size() == 0) {
            return null;
        }
        for (UploadInfo info : uploadInfoList) {
            // Unlike LogZipHandler's search, records that don't match are left in LogDao rather
            // than deleted.
            if (!info.isFinished() && info.isValid() && info.getMode() == 1) {
                Log.e(TAG, "getLocalWifiUploadInfo uploadInfo=" + info.toString());
                setUploadInfo(info);
                task.setFileName(info.getFileName());
                task.setFilePath(info.getFilePath());
                task.setExt(Boolean.FALSE);
                return info;
            }
        }
        return null;
    }

    @Override
    protected void prepare(Task task) throws Exception {
        // A retry goes straight to the parent and keeps the info chosen on the first attempt.
        if (getRetryTimes() > 0) {
            super.prepare(task);
            return;
        }
        // Info handed to this handler beforehand is treated as new (ext TRUE), while info found in
        // LogDao is treated as resumed (ext FALSE).
        UploadInfo uploadInfo = getUploadInfo();
        if (uploadInfo != null) {
            task.setFileName(uploadInfo.getFileName());
            task.setFilePath(uploadInfo.getFilePath());
            task.setExt(Boolean.TRUE);
            prepareWithConfig(requestResult, task);
            return;
        }
        uploadInfo = findLocalWifiUpload(task);
        if (uploadInfo != null) {
            prepareWithConfig(requestResult, task);
            return;
        }
        // With nothing pending, the task ends as finished instead of as an error.
        mTask.setExt(Boolean.TRUE);
        mTask.setState(Task.TaskState.STATE_FINISH);
    }
}
