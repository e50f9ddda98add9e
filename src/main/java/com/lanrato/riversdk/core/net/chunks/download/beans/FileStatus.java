/*
 * Describes one whole downloaded file: a name, the local file path, its url, the bytes completed
 * so far against the total file size, and an integer status code. DownloadDao builds these from
 * rows of its local download table, looked up by url. It writes them back with insertFileStatus
 * and its update methods.
 */
package com.lanrato.riversdk.core.net.chunks.download.beans;

public class FileStatus {

    private String name;

    private String filePath;

    private String url;

    /**
     * DownloadDao.updateFileDownStatus overwrites this together with status in one statement.
     */
    private long completedSize;

    private long fileSize;

    /**
     * Stored and updated as a plain int; the shown code attaches no fixed set of values to it.
     */
    private int status;

    public FileStatus(String name, String filePath, String url, long completedSize, long fileSize, int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FileStatus{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", completedSize=" + completedSize +
                ", fileSize=" + fileSize +
                ", status=" + status +
                '}';
    }
}
