/*
 * Holds the server's answer to an upload init request: status code, message, permission flag,
 * upload id, token, upload config, upload type and related id. LogZipHandler reads it to decide
 * whether it may pack logs and to fill the saved UploadInfo record, and both handlers take the
 * upload config from it when the call succeeded.
 */
package com.lanrato.riversdk.core.log.beans;

public class InitRequestResult {
    private int code;
    private String msg;
    private int result;
    private String uploadId;
    private int isAllowded;//是否有权限 0:无权限，1：有权限
    private String token;
    private UploadConfig uploadConfig;
    private String uploadType;//上传类型
    /**
     * Defaults to an empty string, so an unset related id reaches UploadInfo as "" rather than
     * null.
     */
    private String uploadRelateId="";//上传操作对应的关联id

    /**
     * Each constant carries the string form used for the upload type.
     */
    public enum UploadType {
        LOG_RECOVERY("sdklog"),//日志
        SERVICE("service");
        private final String type;

        UploadType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

    }

    /**
     * Code 1 means success and -1 a network error; any other code is neither.
     */
    public boolean isSuccessful() {
        return code == 1;
    }

    public boolean netError() {
        return code == -1;
    }

    public int getCode() {
        return code;
    }

    public int getIsAllowded() {
        return isAllowded;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Permission is granted only when the flag is exactly 1; 0 or any other value denies it, and
     * prepare then throws.
     */
    public boolean hasPermission() {
        return isAllowded == 1;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIsAllowded(int isAllowded) {
        this.isAllowded = isAllowded;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getUploadRelateId() {
        return uploadRelateId;
    }

    public void setUploadRelateId(String uploadRelateId) {
        this.uploadRelateId = uploadRelateId;
    }

    @Override
    public String toString() {
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + isAllowded +
                ", token='" + token + '\'' +
                ", uploadConfig=" + uploadConfig +
                ", uploadType='" + uploadType + '\'' +
                ", uploadRelateId='" + uploadRelateId + '\'' +
                '}';
    }
}
