/*
 * Holds the state of one upload as LogDao stores it: the ids, the token, the chunk progress, the
 * source file and a mode flag. It is a mutable bean, filled from a query row or by the caller, and
 * read through its getters when LogDao inserts it.
 */
package com.lanrato.riversdk.core.log.db;

import android.text.TextUtils;

public class UploadInfo {

  private String uploadId;
  private String token;
  //上传的文件关联的id
  private String uploadRelateId;
  //上传类型
  private String uploadType;
  private int finishedParts; // 完成分块数
  private int totalParts; // 总分块数
  private String fileName;
  private String filePath;
  private long fileSize;

  private int mode;// 是wifi还是流量上传，1：WIFI

  /**
   * This nine-argument form leaves mode at 0, so inWifiUpload returns false for such objects until
   * setMode is called.
   */
  public UploadInfo(String uploadId, String token, String uploadRelateId, String uploadType,
      int finishedParts, int totalParts, String fileName, String filePath, long fileSize) {
    this.uploadId = uploadId;
    this.token = token;
    this.uploadRelateId = uploadRelateId;
    this.uploadType = uploadType;
    this.finishedParts = finishedParts;
    this.totalParts = totalParts;
    this.fileName = fileName;
    this.filePath = filePath;
    this.fileSize = fileSize;
  }

  public UploadInfo(String uploadId, String token, String uploadRelateId, String uploadType,
      int finishedParts, int totalParts, String fileName, String filePath, long fileSize, int mode) {
    this.uploadId = uploadId;
    this.token = token;
    this.uploadRelateId = uploadRelateId;
    this.uploadType = uploadType;
    this.finishedParts = finishedParts;
    this.totalParts = totalParts;
    this.fileName = fileName;
    this.filePath = filePath;
    this.fileSize = fileSize;
    this.mode = mode;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFilePath() {
    return filePath;
  }

  public long getFileSize() {
    return fileSize;
  }

  public int getFinishedParts() {
    return finishedParts;
  }

  public int getMode() {
    return mode;
  }

  public String getToken() {
    return token;
  }

  public int getTotalParts() {
    return totalParts;
  }

  public String getUploadId() {
    return uploadId;
  }

  public String getUploadRelateId() {
    return uploadRelateId;
  }

  public String getUploadType() {
    return uploadType;
  }

  /**
   * wifi下上传：true
   * 流量下上传：false
   */

  public boolean inWifiUpload() {

    // Only exactly 1 counts. Any other value, including the default 0, gives false.
    return mode == 1;
  }

  public boolean isFinished() {

    // The totalParts > 0 check keeps an empty record from counting as done. For example, 5 of 5
    // parts gives true, 4 of 5 gives false, and 0 of 0 gives false.
    return totalParts > 0 && totalParts == finishedParts;
  }

  public boolean isValid() {

    // TextUtils.isEmpty treats null and "" alike. Both fields are required because LogDao updates
    // and deletes rows by uploadId and looks them up by filePath.
    return !TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(filePath);
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setFinishedParts(int finishedParts) {
    this.finishedParts = finishedParts;
  }


  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setTotalParts(int totalParts) {
    this.totalParts = totalParts;
  }

  public void setUploadId(String uploadId) {
    this.uploadId = uploadId;
  }

  public void setUploadRelateId(String uploadRelateId) {
    this.uploadRelateId = uploadRelateId;
  }

  public void setUploadType(String uploadType) {
    this.uploadType = uploadType;
  }
}
