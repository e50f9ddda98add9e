/*
 * Holds everything one transfer needs: a name, a type, the URL, headers, query parameters, the
 * destination directory and file name, an optional handler and listener, and byte-range and
 * progress fields. The constructor is private, so tasks come only from Builder, and build returns
 * the very object that Builder filled in; Builder setters called after build still change that
 * task. NetTaskPoolExecutor keys tasks by name and chooses a handler by type.
 * MultiChunksHttpDownloadHandler appends params to targetUrl, sends headers with every range
 * request and builds the local file from filePath and fileName.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Task {
    /**
     * Defaults to true: a local file already at the remote size is deleted and downloaded again.
     * When false, the download handler throws FileAlreadyExistsException instead.
     */
    private boolean coverFile = true;
    /**
     * When set, NetTaskPoolExecutor uses this handler in place of its default, and for uploads it
     * is the only way to get one.
     */
    private BaseTaskHandler handler;
    /**
     * Key in NetTaskPoolExecutor's running map; a second task with the same name is rejected while
     * the first is still queued or running.
     */
    private String name;
    /**
     * Holds one of the TaskState constants; the download handler sets it to STATE_READY before
     * each chunk retry.
     */
    private int state;
    private long completedLength;
    private long startPos;
    private long endPos;
    /**
     * Holds a TaskType constant; the default 0 matches neither, so such a task starts only if it
     * carries its own handler.
     */
    private int type;
    /**
     * Sent as extra headers on every chunk request, after the Range header.
     */
    private Map<String, String> headers;
    /**
     * Appended by the download handler to targetUrl as a query string; values added with
     * addRequestParam are already URL-encoded.
     */
    private Map<String, String> params;
    /**
     * Destination directory, joined with fileName by File.separator when no stored download record
     * gives a path.
     */
    private String filePath;
    private String targetUrl; // 远程路径
    private String fileName;
    private long fileSize;
    private TaskHandlerListener taskHandlerListener;
    /**
     * Opaque extra value; none of the shown code reads it.
     */
    private Object ext;

    public long getCompletedLength() {
        return completedLength;
    }

    public long getEndPos() {
        return endPos;
    }

    public Object getExt() {
        return ext;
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

    public BaseTaskHandler getHandler() {
        return handler;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public long getStartPos() {
        return startPos;
    }

    public int getState() {
        return state;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public TaskHandlerListener getTaskHandlerListener() {
        return taskHandlerListener;
    }

    public int getType() {
        return type;
    }

    public boolean isCoverFile() {
        return coverFile;
    }

    public void setCompletedLength(long completedLength) {
        this.completedLength = completedLength;
    }

    public void setCoverFile(boolean coverFile) {
        this.coverFile = coverFile;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public void setExt(Object ext) {
        this.ext = ext;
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

    public void setHandler(BaseTaskHandler handler) {
        this.handler = handler;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTaskHandlerListener(TaskHandlerListener taskHandlerListener) {
        this.taskHandlerListener = taskHandlerListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Integer state codes kept in state; STATE_ERROR is the only negative one.
     */
    public static final class TaskState {
        public static final int STATE_ERROR = -1;
        public static final int STATE_FINISH = 3;
        public static final int STATE_READY = 4;
        public static final int STATE_RETRY = 5;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_STOP = 2;

        public TaskState() {
        }
    }

    /**
     * Integer codes kept in type; the executor gives only DOWNLOAD a default handler.
     */
    public static final class TaskType {
        public static final int DOWNLOAD = 2;
        public static final int UPLOAD = 1;

        public TaskType() {
        }
    }

    /**
     * Private, so every Task is made through Builder.
     */
    private Task() {
    }

    public static final class Builder{
        /**
         * The one Task this builder fills in and hands out from build.
         */
        private Task task;

        public Builder () {
            task = new Task();
        }
        public Builder addRequestHeader (String headerName, String headerValue) {
            // The value is stored as given, since headers are sent as they are. The map is created
            // on first use, and a repeated header name replaces the earlier value.
            if (task.headers == null)
                task.headers = new HashMap<String, String>();
            task.headers.put(headerName, headerValue);
            return this;
        }

        public Builder addRequestParam (String paramName, String paramValue) {
            try {
                // Only the value is encoded; the parameter name is stored as given.
                paramValue = URLEncoder.encode(paramValue, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (task.params == null)
                task.params = new HashMap<String, String>();
            task.params.put(paramName, paramValue);
            return this;
        }

        /**
         * No validation is done, and the same instance is returned on each call, so two builds
         * share one Task.
         */
        public Task build () {
            return task;
        }

        public Builder setCoverFile(boolean coverFile) {
            task.coverFile = coverFile;
            return this;
        }

        public Builder setExt(Object ext) {
            task.ext = ext;
            return this;
        }

        public Builder setFileName(String fileName) {
            task.fileName = fileName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            task.filePath = filePath;
            return this;
        }

        public Builder setHandler(BaseTaskHandler handler) {
            task.handler = handler;
            return this;
        }

        public Builder setName(String name) {
            task.name = name;
            return this;
        }

        /**
         * Replaces the whole map, discarding entries from earlier addRequestHeader calls; values
         * given here are not encoded, and the caller's map itself is stored.
         */
        public Builder setRequestHeaders(Map<String, String> headers) {
            task.headers = headers;
            return this;
        }

        /**
         * Like setRequestHeaders, this stores the caller's map unencoded and drops earlier
         * addRequestParam entries.
         */
        public Builder setRequestParams(Map<String, String> params) {
            task.params = params;
            return this;
        }
        public Builder setTargetUrl(String targetUrl) {
            task.targetUrl = targetUrl;
            return this;
        }

        public Builder setTaskHandlerListener(TaskHandlerListener listener) {
            task.taskHandlerListener = listener;
            return this;
        }

        public Builder setType(int type) {
            task.type = type;
            return this;
        }
    }
}
