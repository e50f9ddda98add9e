/*
 * Runs one transfer Task on its own thread: prepare, then _handle, retrying up to MAX_RETRY times
 * when a step throws (prepare runs again on each retry; getRetryTimes() tells how many retries ran).
 * A missing source or an existing target ends the task at once with an error. The default _handle
 * is the chunk loop of uploads: readChunk / writeChunk from the task's completed length until the
 * whole file is sent, checking isChunkSuccessful after each chunk and isSuccessful at the end.
 * Handlers with their own transfer (downloads) override _handle and report the result themselves.
 * Setting isExit (stop(), or a handler that hands the task elsewhere) ends the run without result.
 */
package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BaseTaskHandler {

    private static final String TAG = "BaseTaskHandler";
    private static final int MAX_RETRY = 3;
    private static final int DEFAULT_CHUNK_BUFF_SIZE = 1024 * 1024;
    private static final int DEFAULT_TIMEOUT_MINUTES = 1;
    /**
     * Error code of a task that failed (after its retries).
     */
    public static final int ERROR_TASK_FAILED = 100002;

    protected Task mTask;
    protected TaskHandlerListener mListener;
    protected volatile boolean isExit;

    private int retryTimes;
    /**
     * Bytes done: finished chunks in the chunk loop, every reported read otherwise.
     */
    private volatile long completedLength;
    private volatile boolean inChunkLoop;
    private OkHttpClient okHttpClient;

    public void setListener(TaskHandlerListener listener) {
        mListener = listener;
    }

    public Task getTask() {
        return mTask;
    }

    protected int getRetryTimes() {
        return retryTimes;
    }

    protected int getChunkBuffSize() {
        return DEFAULT_CHUNK_BUFF_SIZE;
    }

    protected int getTimeoutMinutes() {
        return DEFAULT_TIMEOUT_MINUTES;
    }

    protected long getCurrentCompleteLength() {
        return completedLength;
    }

    protected synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = DoRequestUtil.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(getTimeoutMinutes(), TimeUnit.MINUTES)
                    .writeTimeout(getTimeoutMinutes(), TimeUnit.MINUTES)
                    .build();
        }
        return okHttpClient;
    }

    protected abstract long fileSize();

    protected abstract boolean isSuccessful();

    protected abstract int getChunkRealSize();

    protected abstract boolean isChunkSuccessful();

    protected abstract void prepare(Task task) throws Exception;

    protected abstract byte[] readChunk(Task task) throws Exception;

    protected abstract void writeChunk(byte[] chunkBuffer, Task task) throws Exception;

    /**
     * Reports progress; readSize is the size of the last read / write.
     */
    protected void onProgress(long readSize) {
        if (!inChunkLoop) {
            completedLength += readSize;
        }
        if (mListener != null) {
            mListener.onProgress(getCurrentCompleteLength(), fileSize());
        }
    }

    public void start(final Task task) {
        mTask = task;
        isExit = false;
        retryTimes = 0;
        completedLength = task.getCompletedLength();
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        }, "river-task-" + task.getName()).start();
    }

    private void runTask() {
        mTask.setState(Task.TaskState.STATE_READY);
        if (mListener != null) {
            mListener.onReady(mTask);
        }
        try {
            while (true) {
                try {
                    prepare(mTask);
                    if (isExit) {
                        return;
                    }
                    mTask.setState(Task.TaskState.STATE_RUNNING);
                    if (mListener != null) {
                        mListener.onStart(mTask);
                    }
                    _handle(mTask);
                    return;
                } catch (FileNotExistsException | FileAlreadyExistsException e) {
                    fail(e);
                    return;
                } catch (Exception e) {
                    if (isExit) {
                        return;
                    }
                    if (retryTimes >= MAX_RETRY) {
                        fail(e);
                        return;
                    }
                    retryTimes++;
                    LogHelper.w(TAG, "task " + mTask.getName() + " retry " + retryTimes + ": " + e);
                    mTask.setState(Task.TaskState.STATE_RETRY);
                }
            }
        } finally {
            try {
                release();
            } catch (Exception e) {
                LogHelper.w(TAG, "release failed: " + e);
            }
        }
    }

    private void fail(Exception e) {
        LogHelper.e(TAG, "task " + mTask.getName() + " failed: " + e);
        mTask.setState(Task.TaskState.STATE_ERROR);
        if (mListener != null) {
            mListener.onError(ERROR_TASK_FAILED, mTask, e);
        }
    }

    /**
     * Chunk loop of uploads, see the class comment.
     */
    protected void _handle(Task task) throws Exception {
        inChunkLoop = true;
        try {
            completedLength = task.getCompletedLength();
            while (!isExit && completedLength < fileSize()) {
                task.setStartPos(completedLength);
                byte[] chunk = readChunk(task);
                int size = getChunkRealSize();
                if (size <= 0) {
                    break;
                }
                task.setEndPos(completedLength + size);
                writeChunk(chunk, task);
                if (!isChunkSuccessful()) {
                    throw new ServerReturnException("chunk " + task.getStartPos() + "-" + task.getEndPos() + " failed");
                }
                completedLength += size;
                task.setCompletedLength(completedLength);
                if (mListener != null) {
                    mListener.onProgress(completedLength, fileSize());
                }
            }
        } finally {
            inChunkLoop = false;
        }
        if (isExit) {
            return;
        }
        if (!isSuccessful()) {
            throw new ServerReturnException("task not completed");
        }
        task.setState(Task.TaskState.STATE_FINISH);
        if (mListener != null) {
            mListener.onFinished(task);
        }
    }

    public void stop() {
        isExit = true;
        if (mTask != null) {
            mTask.setState(Task.TaskState.STATE_STOP);
            if (mListener != null) {
                mListener.onStop(mTask);
            }
        }
    }

    protected void release() {
        completedLength = 0;
        okHttpClient = null;
    }

    public static class FileNotExistsException extends Exception {
        public FileNotExistsException() {
            super("file does not exist");
        }

        public FileNotExistsException(String message) {
            super(message);
        }
    }

    public static class FileAlreadyExistsException extends Exception {
        public FileAlreadyExistsException() {
            super("file already exists");
        }
    }

    public static class NetException extends Exception {
        public NetException() {
            super("network error");
        }

        public NetException(String message) {
            super(message);
        }
    }

    public static class ServerReturnException extends Exception {
        public ServerReturnException(String message) {
            super(message);
        }
    }
}
