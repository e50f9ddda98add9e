/*
 * Holds one chunk of a chunked download: the source url, the byte range from startPosition to
 * endPosition, and how many bytes of that range are already done. DownloadDao stores each one as a
 * row of its chunk table keyed by chunk id and url, and rebuilds them from those rows.
 */
package com.lanrato.riversdk.core.net.chunks.download.beans;

import android.text.TextUtils;

public class DownloadInfo {

    /**
     * 分块ID
     */
    private int chunkId;
    /**
     * 分块下载地址
     */
    private String url;

    /**
     * 分块下载起始位置
     */
    private long startPosition;

    /**
     * 分块下载终点位置
     */
    private long endPosition;

    /**
     * 已下载完成的大小
     */
    private long completedSize;

    public DownloadInfo(int chunkId, String url, long startPosition, long endPosition, long completedSize) {
        this.chunkId = chunkId;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getChunkId() {
        return chunkId;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Accepts a chunk only if it has a non-empty url, a start of zero or more, and an end above
     * zero and above the start. The completed count must also not carry the start past the end.
     * For example, with start 0 and end 100, completedSize 100 gives 0 + 100 = 100, which is
     * valid, while 101 gives 101 > 100, which is invalid. A start of 50 with an end of 50 is
     * always rejected.
     */
    public boolean isValid() {
        if (url == null || TextUtils.isEmpty(url) || startPosition < 0 || endPosition <= 0 || startPosition >= endPosition || (startPosition + completedSize) > endPosition) {
            return false;
        } else {
            return true;
        }
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + chunkId +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }
}
