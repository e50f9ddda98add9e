/*
 * Prepares a log upload task, either by resuming an unfinished upload saved in LogDao or by
 * packing fresh logs into one upload file. prepare first checks for a retry, then tries
 * findResumableUpload, and otherwise needs a successful, permitted server result before it calls
 * packLogs. packLogs makes a timestamped folder under the upload temp directory and puts the SDK
 * log archive there, plus the game log archive when the config signature matches. If both archives
 * exist, it merges them into one zip. saveUploadInfo records the result, and the task then either
 * goes on to the parent prepare or is marked as an error and scheduled for a Wi-Fi upload.
 */
package com.lanrato.riversdk.core.log;

import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.logger.FileLog;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.Task;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogZipHandler extends LogUploadHttpHandler {
    private static final String TAG = "LogZipHandler";
    private static final String ZIP_SUFFIX = ".zip";
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. In zipGameLog, a single file whose zip fails is copied
     * only up to this size, and a directory is zipped whole only up to this size.
     */
    private static final long MAX_SINGLE_FILE_SIZE = 50L * 1024L * 1024L;
    /**
     * Static, so all instances share it; getDateFormat creates it on first use.
     */
    private static SimpleDateFormat dateFormat;

    public LogZipHandler(InitRequestResult initRequestResult) {
        super(initRequestResult);
    }

    /**
     * A null or non-numeric mode fails parseInt and leaves modeInt at 0. The record starts at part
     * 0, with a part total derived from the file length and the chunk buffer size. It is set on
     * the handler and also saved in LogDao, so findResumableUpload can pick it up on a later run.
     */
    private void saveUploadInfo(String uploadId, String token, String uploadRelateId, String uploadType, File logZipFile, String mode) {
        int modeInt = 0;
        try {
            modeInt = Integer.parseInt(mode);
        } catch (Exception ignored) {

        }
        UploadInfo uploadInfo = new UploadInfo(uploadId, token, uploadRelateId, uploadType,
                0, LogRequestUtils.getTotalParts(logZipFile.length(), getChunkBuffSize()),
                logZipFile.getName(), logZipFile.getAbsolutePath(), logZipFile.length(), modeInt);
        setUploadInfo(uploadInfo);
        LogDao.getInstance().saveInfo(uploadInfo);
    }

    /**
     * On success the staging folder is deleted and the merged zip is returned. On failure the
     * folder stays and the fallback path is returned.
     */
    private String zipLogDirOrFallback(String srcDirPath, String zipPath, String fallbackPath) {
        if (zipDirectory(srcDirPath, zipPath)) {
            FileUtil.deleteFile(srcDirPath);
            return zipPath;
        }
        return fallbackPath;
    }

    /**
     * Falls back step by step: zip the whole path, then zip only the newest log file, then
     * plain-copy that file. It returns "" only when no newest log file is found.
     */
    private String zipLogOrCopy(String srcPath, String zipPath) {
        if (zipDirectory(srcPath, zipPath)) {
            return zipPath;
        }
        File latestLog = getLatestLogFile(srcPath);
        if (latestLog == null) {
            return "";
        }
        if (zipDirectory(latestLog.getAbsolutePath(), zipPath)) {
            return zipPath;
        }
        return copyLogFile(latestLog, zipPath);
    }

    /**
     * Returns the SDK log directory only when its path is set and it exists as a directory;
     * otherwise it returns "".
     */
    private String getValidLogDir() {
        String logPath = FileLog.getDirPath();
        if (StringVerifyUtil.isEmpty(logPath)) {
            return "";
        }
        File logFile = new File(logPath);
        if (!logFile.exists() || logFile.isFile()) {
            return "";
        }
        return logPath;
    }

    /**
     * The "river_logs_upload" staging directory sits next to the SDK log directory, in its parent.
     * When no log path is set, it goes under the external files directory instead.
     */
    private String getUploadTempDir() {
        String logDirPath = FileLog.getDirPath();
        File logDir = StringVerifyUtil.isEmpty(logDirPath) ? null : new File(logDirPath);
        File dir = new File(logDir != null ? logDir.getParentFile()
                : new File(FileLog.getExternalFilesDir("")), "river_logs_upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Setting isExit and the error state stops the current run, and LogStrategy gets the upload
     * info, config and server result for a later Wi-Fi attempt.
     */
    private void scheduleWifiUpload() {
        Log.d(TAG, "task upload need in wifi");
        isExit = true;
        mTask.setState(Task.TaskState.STATE_ERROR);
        LogStrategy.scheduleUploadInWifi(getUploadInfo(), getUploadConfig(), requestResult);
    }

    /**
     * The MD5 input is product ID + package name + model + level + path, concatenated in exactly
     * this order; any other order gives a different hash. With no config the signature counts as
     * invalid.
     */
    private boolean isSignValid() {
        UploadConfig uploadConfig = getUploadConfig();
        if (uploadConfig == null) {
            return false;
        }
        String oldSign = uploadConfig.getSign();
        String originalString = "";
        SDKInformation sdkInformation = SDKInformation.getInstance();
        originalString += sdkInformation.getSdkConfigMap().getStringData("PRODUCTID");
        originalString += sdkInformation.getPackageName();
        originalString += uploadConfig.getModel();
        originalString += uploadConfig.getLevel();
        originalString += uploadConfig.getPath();
        String newSign = MD5Util.getMd5(originalString);
        return oldSign.equals(newSign);
    }

    @Override
    protected void prepare(Task task) throws Exception {
        if (requestResult == null) {
            //如果获取上传的配置对象为空则不做任何处理
            return;
        }
        // A retry reuses the upload info from the first attempt, so nothing is resumed or
        // repacked.
        if (getRetryTimes() > 0) {
            super.prepare(task);
            return;
        }
        // The config is set before the resume check, because scheduleWifiUpload passes
        // getUploadConfig on to LogStrategy.
        if (requestResult.isSuccessful()) {
            setUploadConfig(requestResult.getUploadConfig());
        }
        // A resumable record wins over the server result: it is resumed even when the result is
        // unsuccessful or lacks permission.
        UploadInfo uploadInfo = findResumableUpload(task);
        if (uploadInfo != null) {
            if (uploadInfo.inWifiUpload()) {
                scheduleWifiUpload();
            } else {
                super.prepare(task);
            }
            return;
        }
        if (!requestResult.isSuccessful() || !requestResult.hasPermission()) {
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }
        String gameLogDir = requestResult.getUploadConfig().getPath();
        String sdkLogDir = getValidLogDir();
        // Fails only when both directories are missing; a game log path alone is enough to
        // continue.
        if (StringVerifyUtil.isEmpty(gameLogDir)) {
            if (StringVerifyUtil.isEmpty(sdkLogDir)) {
                throw new BaseTaskHandler.FileNotExistsException("log dir does not exist!!");
            }
        }
        String zipParentDir = getUploadTempDir() + File.separator;
        String result = packLogs(sdkLogDir, gameLogDir, zipParentDir);
        // An empty result is the only failure signal from packLogs.
        if (StringVerifyUtil.isEmpty(result)) {
            //如果最后返回的zip路径不存在，则说明暂存目录中缺少待上传的压缩文件，直接抛出异常。
            FileUtil.deleteFile(zipParentDir);
            throw new BaseTaskHandler.FileNotExistsException("zip failed!!");
        }
        File logZipFile = new File(result);
        // The config's model string becomes the record's mode through saveUploadInfo's parse.
        saveUploadInfo(requestResult.getUploadId(), requestResult.getToken(),
                requestResult.getUploadRelateId(), requestResult.getUploadType(), logZipFile, requestResult.getUploadConfig().getModel());
        if (getUploadInfo().inWifiUpload()) {
            scheduleWifiUpload();
        } else {
            // Ext TRUE marks a freshly packed file, while findResumableUpload sets FALSE for
            // resumed ones.
            task.setFileName(logZipFile.getName());
            task.setFilePath(result);
            task.setExt(Boolean.TRUE);
            super.prepare(task);
        }
    }

    /**
     * gamePath is tried as given first, then relative to the external files directory. A missing
     * or zero-length target gives "".
     */
    private String zipGameLog(String gamePath, String zipPath) {
        if (TextUtils.isEmpty(gamePath)) {
            return "";
        }
        File gameLogFile = new File(gamePath);
        if (!gameLogFile.exists()) {
            File externalDir = new File(FileLog.getExternalFilesDir(""));
            gameLogFile = new File(externalDir, gamePath);
            if (!gameLogFile.exists()) {
                return "";
            }
        }
        long fileLength = FileUtil.getLength(gameLogFile);
        if (fileLength <= 0) {
            return "";
        }
        // A single file is zipped, or on zip failure copied only if it is at most 50 MB; a larger
        // file gives "".
        if (FileUtil.isFile(gameLogFile)) {
            if (zipDirectory(gameLogFile.getAbsolutePath(), zipPath)) {
                return zipPath;
            } else if (fileLength <= MAX_SINGLE_FILE_SIZE) {
                return copyLogFile(gameLogFile, zipPath);
            } else {
                return "";
            }
        } else {
            // A directory is zipped whole only when its reported length is at most 50 MB.
            // Otherwise, or if that zip fails, only its newest log file is zipped, and copied if
            // that zip fails too.
            if (fileLength <= MAX_SINGLE_FILE_SIZE) {
                if (zipDirectory(gameLogFile.getAbsolutePath(), zipPath)) {
                    return zipPath;
                }
            }
            File latestFile = getLatestLogFile(gameLogFile.getAbsolutePath());
            if (latestFile == null)
                return "";
            if (!zipDirectory(latestFile.getAbsolutePath(), zipPath)) {
                //走到这一步则说明压缩已经失败
                return copyLogFile(latestFile, zipPath);
            }
            return zipPath;
        }
    }

    /**
     * The staging folder is "riversdk_log_<time>", with <time> in yyyy_MM_dd-HH_mm_ss form, and it
     * holds "<time>_sdklog.zip" and, optionally, "<time>_gamelog.zip".
     */
    private String packLogs(String sdkLogDirPath, String gameLogDirPath, String zipFilesDir) {

        String timeStr = getDateFormat().format(new Date());
        File zipDir = new File(zipFilesDir + "riversdk_log_" + timeStr);
        zipDir.mkdir();
        String zipDirPath = zipDir.getAbsolutePath();
        String sdkZipPath = zipDirPath + File.separator + timeStr + "_sdklog" + ZIP_SUFFIX;
        String gameZipPath = "";
        if (!TextUtils.isEmpty(gameLogDirPath)) {
            // The game log is packed only when the config's sign matches the recomputed MD5.
            if (isSignValid()) {
                gameZipPath = zipGameLog(gameLogDirPath, zipDirPath + File.separator + timeStr + "_gamelog" + ZIP_SUFFIX);
            }
        }
        String sdkLogFilePath = zipLogOrCopy(sdkLogDirPath, sdkZipPath);
        boolean hasGameLog = !TextUtils.isEmpty(gameZipPath);
        boolean hasSdkLog = !TextUtils.isEmpty(sdkLogFilePath);
        // Both present: the folder is merged into "<time>_riversdk_log.zip" in zipFilesDir,
        // falling back to the game zip alone if merging fails. One present: that one is returned.
        // Neither: the second branch returns the empty SDK path.
        if (hasGameLog && hasSdkLog) {
            return zipLogDirOrFallback(zipDirPath, new File(zipFilesDir, timeStr + "_riversdk" + "_log" + ZIP_SUFFIX)
                        .getAbsolutePath(), gameZipPath);
        } else if (TextUtils.isEmpty(gameZipPath)) {
            return sdkLogFilePath;
        } else if (TextUtils.isEmpty(sdkLogFilePath)) {
            return gameZipPath;
        }
        return "";
    }

    private File getLatestLogFile(String logPath) {
        return FileLog.getLatestLog(logPath);
    }

    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        }
        return dateFormat;
    }

    /**
     * The copy goes into zipPath's parent folder rather than to zipPath itself, so the returned
     * path differs from zipPath. For example, "app.log" becomes "app_copy.log", and "log" becomes
     * "log_copy". It returns "" when the copy fails.
     */
    private String copyLogFile(File sourceFile, String zipPath) {
        String fileName = sourceFile.getName();
        int dotIndex = fileName.lastIndexOf(".");
        String newFileName = dotIndex < 0 ? fileName + "_copy" : fileName.substring(0, dotIndex) +
                "_copy" + fileName.substring(dotIndex);
        String newFilePath = new File(new File(zipPath).getParentFile().getAbsolutePath(),
                newFileName).getAbsolutePath();
        if (FileUtil.copy(sourceFile.getAbsolutePath(), newFilePath)) {
            return newFilePath;
        } else {
            return "";
        }
    }

    /**
     * An IOException becomes false, which callers use as the cue to try their next fallback.
     */
    private boolean zipDirectory(String srcDirPath, String zipPath) {
        try {
            return ZipUtils.zipFile(srcDirPath, zipPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first record that is unfinished and valid. Every finished or invalid record met
     * before it is deleted from LogDao, and records after the match are not examined.
     */
    private UploadInfo findResumableUpload(Task task) {
        List<UploadInfo> uploadInfoList = LogDao.getInstance().getAllUploadInfo();
        if (uploadInfoList == null || uploadInfoList.size() == 0) {
            return null;
        }
        for (UploadInfo info : uploadInfoList) {
            if (!info.isFinished() && info.isValid()) {
                Log.e(TAG, "start resumeUpload uploadInfo=" + info.toString());
                setUploadInfo(info);
                task.setFileName(info.getFileName());
                task.setFilePath(info.getFilePath());
                task.setExt(Boolean.FALSE);
                return info;
            } else {
                LogDao.getInstance().deleteInfo(info.getUploadId());
            }
        }
        return null;
    }
}
