/*
 * Holds the file name and source URL of one download, both changeable after construction;
 * DownloadTask starts a download only when both pass StringVerifyUtil.isNotEmpty.
 */
package com.lanrato.riversdk.core.floatview.download.model;

public class DownloadInfo {

    private String fileName;
    private String url;

    public DownloadInfo(String filename, String url) {
        this.fileName = filename;
        this.url = url;
    }

    public String getFilename() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setFilename(String filename) {
        this.fileName = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "filename='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
