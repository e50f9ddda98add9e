/*
 * Uploads one log file part by part, and persists progress through LogDao so an upload can resume
 * after interruption. prepare loads or creates an UploadInfo record and sets partIndex to the next
 * part. writeChunk attaches that part's parameters, sends it and parses the reply into
 * uploadResult. isChunkSuccessful then records the part the server confirmed and advances
 * partIndex. isSuccessful deletes the record once the last part is accepted, and release resets
 * all state so the handler can be prepared again.
 */
package com.lanrato.riversdk.core.log;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.log.beans.InitRequestResult;
import com.lanrato.riversdk.core.log.beans.UploadConfig;
import com.lanrato.riversdk.core.log.beans.UploadRequestResult;
import com.lanrato.riversdk.core.log.db.LogDao;
import com.lanrato.riversdk.core.log.db.UploadInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.Task;
import com.lanrato.riversdk.core.net.chunks.upload.DefaultHttpUploadHandler;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadHttpHandler extends DefaultHttpUploadHandler {
    private static final String TAG = "LogUploadHttpHandler";
    /**
     * 1-based number of the next part to send; one past the last confirmed part.
     */
    private int partIndex = 0; // part index part号
    /**
     * Persisted progress record; when set beforehand with setUploadInfo, prepare uses it instead
     * of looking it up by file path.
     */
    private UploadInfo uploadInfo;
    private UploadRequestResult uploadResult;
    private UploadConfig uploadConfig;
    /**
     * Setup result from the server; it is read only when prepare must create a new record.
     */
    protected InitRequestResult requestResult;

    public LogUploadHttpHandler(InitRequestResult requestResult) {
        this.requestResult = requestResult;
    }

    /**
     * A configured slice is in kilobytes (slice 512 gives 524288 bytes). Without a config, or with
     * a slice of zero or less, PART_SIZE is used.
     */
    @Override
    protected int getChunkBuffSize() {
        if (uploadConfig != null && uploadConfig.getSlice() > 0) {
            return uploadConfig.getSlice() * 1024;
        }
        return LogRequestUtils.PART_SIZE;
    }

    /**
     * Trusts the server's part number rather than the local counter, stores it in both the record
     * and the database, then moves partIndex to the following part.
     */
    @Override
    protected boolean isChunkSuccessful() {
        if (uploadResult != null && uploadResult.isSuccessful()) {
            partIndex = uploadResult.getCurrentPart();
            uploadInfo.setFinishedParts(partIndex);
            LogDao.getInstance().updataInfos(uploadInfo.getUploadId(), partIndex);
            partIndex++;
            return true;
        }

        return false;
    }

    /**
     * The whole upload counts as done only when the last reply succeeded and the record shows all
     * parts finished; deleting the record stops a later run from resuming a completed upload.
     */
    @Override
    protected boolean isSuccessful() {
        if (uploadResult != null && uploadResult.isSuccessful() && uploadInfo.isFinished()) {
            LogDao.getInstance().deleteInfo(uploadInfo.getUploadId());
            return true;
        }
        return false;
    }

    @Override
    protected void prepare(Task task) throws Exception {
        File file = new File(mTask.getFilePath());
        // Missing or empty files fail before any database or network work is done.
        if (!file.exists() || file.length() == 0) {
            throw new BaseTaskHandler.FileNotExistsException();
        }
        if (uploadInfo == null) {
            uploadInfo = LogDao.getInstance().getUploadInfo(task.getFilePath());
        }
        if (uploadInfo == null) {
            saveNewUploadInfo(requestResult);
            partIndex = uploadInfo.getFinishedParts();
            partIndex += 1;
            super.prepare(task);
        } else {
            // A record that is invalid, has a size different from the file, or is already finished
            // is deleted before prepare runs again.
            if (!uploadInfo.isValid() || uploadInfo.getFileSize() != file.length() || uploadInfo.isFinished()) {
                LogDao.getInstance().deleteInfo(uploadInfo.getUploadId());
                uploadInfo = null;
                prepare(task);
            } else {
                // 是否同步服务器进度
                if (!(task.getExt() != null && (Boolean) task.getExt())) {
                    syncUploadProgress(uploadInfo);
                }
                // For example, a record with 2 finished parts makes the next request send part 3.
                partIndex = uploadInfo.getFinishedParts();
                partIndex += 1;
                super.prepare(task);
            }
        }
    }

    @Override
    protected void writeChunk(byte[] data, Task task) throws Exception {
        // With 3 total parts, partIndex 3 sends isLast=1.
        boolean lastPart = partIndex == uploadInfo.getTotalParts();
        Map<String, String> params = buildUploadParams(uploadInfo.getUploadId(),
                uploadInfo.getToken(),
                uploadInfo.getUploadType(),
                uploadInfo.getUploadRelateId(),
                lastPart ? 1 : 0,
                partIndex,
                fileSize()
        );
        // Parameters must be on the task before super.writeChunk sends the part.
        task.setParams(params);
        super.writeChunk(data, task);
        //parse response
        parseResponse();
        // A null uploadResult (empty or unparsable reply) throws nothing here; isChunkSuccessful
        // then reports the chunk as failed.
        if (uploadResult != null) {
            if (uploadResult.invalidToken()) {
                // refreshUploadToken always ends by throwing, so this chunk fails and a retry
                // sends it with the new token.
                refreshUploadToken(uploadInfo.getUploadId());
            } else if (!uploadResult.isSuccessful()) {
                throw new BaseTaskHandler.ServerReturnException(uploadResult.getMsg());
            }
        }
    }

    /**
     * Clears an injected uploadInfo too, so the next prepare reads the record from the database
     * again.
     */
    @Override
    protected void release() {
        super.release();
        uploadInfo = null;
        partIndex = 0;
        uploadResult = null;
        LogDao.getInstance().closeDB();
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    /**
     * Checks network error, then server failure, then permission, and throws on the first that
     * fails. The new record starts at 0 finished parts; a 12 MiB file in 5 MiB chunks records 3
     * total parts.
     */
    private void saveNewUploadInfo(InitRequestResult result) throws Exception {
        if (result.netError()) {
            throw new BaseTaskHandler.NetException(result.getMsg());
        } else if (!result.isSuccessful()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMsg());
        } else if (!result.hasPermission()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMsg());
        }
        // 保存数据库
        String token = result.getToken();
        String uploadId = result.getUploadId();
        String uploadType = result.getUploadType();
        String uploadRelateId = result.getUploadRelateId();

        File file = new File(mTask.getFilePath());
        uploadInfo = new UploadInfo(
                uploadId,
                token,
                uploadRelateId,
                uploadType,
                0,
                LogRequestUtils.getTotalParts(file.length(), getChunkBuffSize()),
                file.getName(),
                file.getAbsolutePath(),
                file.length());
        // Saving the record lets a later run find it by file path and resume the upload.
        LogDao.getInstance().saveInfo(uploadInfo);
    }

    private void parseResponse() {
        uploadResult = null;
        if (!TextUtils.isEmpty(mResponse)) {
            try {
                JSONObject json = new JSONObject(mResponse);
                uploadResult = new UploadRequestResult();
                int code = json.optInt("code");
                uploadResult.setCode(code);
                uploadResult.setResult(json.optInt("result"));
                // A missing "data" object throws after code and result are already set, so
                // uploadResult is left without a part number or message.
                JSONObject jo = json.getJSONObject("data");
                uploadResult.setCurrentPart(jo.optInt("part"));
                uploadResult.setMsg(json.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void syncUploadProgress(UploadInfo uploadInfo) throws Exception {
        int newParts = LogRequestUtils.getUploadProgress(uploadInfo.getUploadId());
        // -1 is getUploadProgress's failure value, so preparation stops with a network error.
        if (newParts == -1) {
            throw new BaseTaskHandler.NetException();
        }
        if (uploadInfo.getFinishedParts() != newParts) {
            uploadInfo.setFinishedParts(newParts);
            LogDao.getInstance().updataInfos(uploadInfo.getUploadId(), newParts);
        }
        // The resume offset is whole parts times the chunk size; 2 parts of 5 MiB start the next
        // read at byte 10485760.
        long offset = newParts * getChunkBuffSize();
        mTask.setStartPos(offset);
        mTask.setCompletedLength(offset);
    }

    private void refreshUploadToken(String uploadId) throws Exception {
        InitRequestResult result = LogRequestUtils.refreshToken(uploadId);
        // Unlike saveNewUploadInfo, a network error here is raised as a ServerReturnException.
        if (result.netError()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMsg());
        } else if (!result.isSuccessful()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMsg());
        } else if (!result.hasPermission()) {
            throw new BaseTaskHandler.ServerReturnException(result.getMsg());
        }
        // 更新数据库
        String newToken = result.getToken();
        uploadInfo.setToken(newToken);
        LogDao.getInstance().refreshToken(uploadId, newToken);
        // The new token is stored in both the record and the database before throwing, so the
        // retried chunk uses it.
        throw new Exception("Invalid token!!");
    }

    private Map<String, String> buildUploadParams(String uploadId, String token, String uploadType
            , String uploadRelateId, int isLast, int partNumber, long partSize) {
        Bundle extra = LogRequestUtils.getPublicParams();
        extra.putString("uploadId", uploadId);
        try {
            // If encoding throws, the token key is left out and the request is sent without it.
            String encodeToken = URLEncoder.encode(token, "UTF-8");
            extra.putString("token", encodeToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        extra.putString("uploadType", uploadType);
        extra.putString("uploadRelateId", uploadRelateId);
        extra.putString("partNumber", String.valueOf(partNumber));
        extra.putString("isLast", String.valueOf(isLast));
        extra.putString("size", String.valueOf(partSize));
        return RequestEntity.obtain(extra);
    }
}
