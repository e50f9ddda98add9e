/*
 * One cached web resource: its URL, the MD5 the server gives for it (hash, may be null), and the
 * local file (filePath / fileName). html marks a page, which is stored under the MD5 of its URL.
 */
package com.lanrato.riversdk.core.webveiew.model;

public class CacheEntry {
    private String url;
    private String hash;
    private String filePath;
    private String fileName;
    private boolean html;

    public CacheEntry(String url) {
        this.url = url;
    }

    public CacheEntry(String url, String hash) {
        this.url = url;
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    @Override
    public String toString() {
        return "CacheEntry{url='" + url + "', hash='" + hash + "', filePath='" + filePath
                + "', fileName='" + fileName + "', html=" + html + '}';
    }
}
