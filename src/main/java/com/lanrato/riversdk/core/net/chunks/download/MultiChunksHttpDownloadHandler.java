/*
 * Downloads one remote file over HTTP in byte ranges, writing each range into its place in a local
 * file and recording progress in DownloadDao so a later run can resume. prepare appends the query
 * params to the URL, reads the size with a HEAD request and picks or records the local file;
 * _handle relies on the totalSize and file it sets. _handle then either splits the size into fresh
 * chunks or resumes the stored ones. Each chunk runs as a ChunkDownloadRunnable on the shared
 * SDKExecutorService pool, with up to two retries, while a CountDownLatch blocks the calling
 * thread until every chunk has counted down. Only if isSuccessful() holds at that point (no chunk
 * ran out of retries) is the listener told the download finished.
 */
package com.lanrato.riversdk.core.net.chunks.download;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtil;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.Task;
import com.lanrato.riversdk.core.net.chunks.download.beans.DownloadInfo;
import com.lanrato.riversdk.core.net.chunks.download.beans.FileStatus;
import com.lanrato.riversdk.core.net.chunks.download.db.DownloadDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;
import okhttp3.Response;

public class MultiChunksHttpDownloadHandler extends BaseTaskHandler {

    private static final String TAG = "MultiChunksHttpDownloadHandler";
    /**
     * Read buffer size, 1 MiB, allocated anew for each chunk request.
     */
    private final static int BUFFER_SIZE = 1024 * 1024;
    /**
     * Target file shared by all chunk threads; each thread opens its own RandomAccessFile on it.
     */
    private File file;
    private long totalSize = 0; // 总大小
    /**
     * Volatile because chunk threads write it and the thread waiting on the latch reads it. Each
     * successful chunk sets it to true, and a chunk that runs out of retries sets it to false.
     */
    private volatile boolean downloadSucceeded = false;
    /**
     * Set when any chunk of the current download runs out of retries; cleared in prepare.
     */
    private volatile boolean chunkFailed = false;

    /**
     * Downloads one DownloadInfo range and must count the shared latch down exactly once, on
     * success or on final failure, or the waiting thread never wakes.
     */
    private class ChunkDownloadRunnable implements Runnable {
        private DownloadInfo chunkInfo;
        private CountDownLatch latch;
        // 最大重试次数
        private int maxRetries = 2;
        // 当前重试次数
        private int retryCount = 0;
        // 重试延迟时间
        private long retryDelayMillis = 2000;
        public ChunkDownloadRunnable(DownloadInfo downloadInfo, CountDownLatch countDownLatch) {
            this.chunkInfo = downloadInfo;
            this.latch = countDownLatch;
        }

        @Override
        public void run() {
            runWithRetry();
        }

        /**
         * 下载错误回调
         * @param downloadError
         */
        private void onChunkFailed(Exception downloadError) {
            // Counts down before calling the listener, so the thread waiting on the latch is
            // released even if the listener throws; the error is reported with code 100003, once
            // per download however many chunks fail.
            downloadError.printStackTrace();
            downloadSucceeded = false;
            boolean firstFailure = !chunkFailed;
            chunkFailed = true;
            if (latch != null)
                latch.countDown();
            if (firstFailure && mListener != null) {
                mListener.onError(100003, mTask, downloadError);
            }
        }

        /**
         * Trace: the first failure makes retryCount 1 and the second makes it 2, and both retry;
         * the third makes it 3, which exceeds maxRetries, so there are at most three attempts with
         * two 2-second pauses between them.
         */
        private void runWithRetry() {
            try {
                downloadChunkOnce();
            } catch (Exception e) {
                // 增加重试次数
                retryCount++;

                // 检查是否达到最大重试次数
                if (retryCount <= maxRetries) {
                    // 等待一段时间后重试
                    retryAfterDelay();
                } else {
                    onChunkFailed(e);
                }
            }
        }

        private void retryAfterDelay() {
            try {
                // The pause runs on a pool thread; an interrupt only cuts the wait short, and the
                // retry still happens.
                Thread.sleep(retryDelayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mTask.setState(Task.TaskState.STATE_READY);
            // 通过递归调用重试
            runWithRetry();
        }

        /**
         * The chunk's record is deleted and the latch counted down only after downloadChunk
         * returns without throwing.
         */
        private void downloadChunkOnce() throws IOException{
            downloadChunk(chunkInfo);
            downloadSucceeded = true;
            DownloadDao.getInstance().deleteDownloadInfo(chunkInfo.getUrl(), chunkInfo.getChunkId());
            if (latch != null)
                latch.countDown();
        }

    }

    /**
     * Starts from the records DownloadDao holds for the URL: with none, or on the first download,
     * the file is split afresh, and a record that fails isValid makes it wipe the stored chunks
     * and split again.
     */
    @Override
    protected void _handle(Task task) throws IOException {
        // 需要根据记录中数据进行初始化
        // 如果是第一次下载则直接根据缓冲文件大小划分数据
        if (DownloadDao.getInstance().isFirstDownload(task.getTargetUrl())) {
            divideChunks(task.getTargetUrl(), totalSize);
        } else {
            List<DownloadInfo> downloadInfos = DownloadDao.getInstance().getInfos(task.getTargetUrl());
            if (downloadInfos != null && downloadInfos.size() != 0) {
                //如果通过URL查询出来是有记录的,但是Range请求范围不对了
                for (DownloadInfo info : downloadInfos) {
                    if (!info.isValid()) {
                        DownloadDao.getInstance().deleteDownloadInfos(task.getTargetUrl());
                        divideChunks(task.getTargetUrl(), totalSize);
                        return;
                    }
                }
                resumeChunks(task, downloadInfos);
            } else {
                divideChunks(task.getTargetUrl(), totalSize);
            }
        }
    }

    @Override
    protected int getChunkRealSize() {
        return 0;
    }

    @Override
    protected boolean isChunkSuccessful() {
        return false;
    }

    /**
     * Remote size taken from Content-Length in prepare, or 0 after release.
     */
    @Override
    protected long fileSize() {
        return totalSize;
    }

    /**
     * Read only after the latch has reached zero, once every chunk has either finished or given
     * up.
     */
    @Override
    protected boolean isSuccessful() {
        return downloadSucceeded && !chunkFailed;
    }

    @Override
    protected byte[] readChunk(Task task) {
        return null;
    }

    @Override
    protected void writeChunk(byte[] datas, Task task) {

    }

    /**
     * readSize is the byte count of one read, not a running total, and it is stored in the file
     * status after the base class has handled it.
     */
    @Override
    protected void onProgress(long readSize) {
        super.onProgress(readSize);
        DownloadDao.getInstance().updateFileDownStatus(mTask.getTargetUrl(), readSize, 0);
    }

    @Override
    protected void prepare(Task task) throws Exception {
        String targetUrl = getTask().getTargetUrl();
        Map<String, String> queryMap = task.getParams();
        if (queryMap != null) {
            StringBuilder sb = new StringBuilder(targetUrl);
            if(!targetUrl.contains("?"))
                sb.append("?");
            else if (!targetUrl.endsWith("?") && !targetUrl.endsWith("&"))
                sb.append("&");

            for (String key : queryMap.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(queryMap.get(key));
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
            targetUrl = sb.toString();
        }
        task.setTargetUrl(targetUrl);
        chunkFailed = false;
        totalSize = getRemoteFileSize(targetUrl);
        // A Content-Length of 0, or a failed HEAD request, is treated as a missing file.
        if (totalSize <= 0) {
            throw new BaseTaskHandler.FileNotExistsException("file does not exist\uff0cplease check your url\uff01\uff01");
        }

        // 去数据库查找Task
        FileStatus dbTask = DownloadDao.getInstance().getFileStatus(task.getTargetUrl());
        // A stored status row wins, so a resumed download writes into the same path as before;
        // otherwise a new row is inserted with totalSize and zero progress.
        if (dbTask != null) {
            file = new File(dbTask.getFilePath());
        } else {
            file = new File(task.getFilePath() + File.separator + task.getFileName());
            FileStatus mIDLFTask = new FileStatus(task.getFileName(), file.getAbsolutePath(), task.getTargetUrl(), 0, totalSize, 0);
            DownloadDao.getInstance().insertFileStatus(mIDLFTask);
        }
        // Creates the parent directory; the file itself is created later by RandomAccessFile in
        // "rw" mode.
        FileUtil.mkdir(file.getParentFile().getAbsolutePath());
        // A local file already at the full remote size, with no unfinished chunk records, either
        // stops the task or, when coverFile is set, is deleted together with its status row before
        // downloading again.
        if (file.length() == totalSize && totalSize != 0 && !hasUnfinishedChunks(task.getTargetUrl())) {
            if (!task.isCoverFile()) {
                throw new BaseTaskHandler.FileAlreadyExistsException();
            } else { // 重新下载，数据库记录也需要删掉
                file.delete();
                DownloadDao.getInstance().deleteFile(task.getTargetUrl());
            }
        }
    }

    /**
     * Clears the per-download state after the base class releases its own.
     */
    @Override
    protected void release() {
        super.release();
        file = null;
        totalSize = 0;
    }

    // ============================================内部方法===========================================================================
    /**
     * 保存分片记录信息
     *
     * @param downloadInfo
     */
    private void saveChunkInfo(DownloadInfo downloadInfo) {
        DownloadDao.getInstance().saveInfo(downloadInfo);
    }

    private boolean hasUnfinishedChunks(String url) {
        List<DownloadInfo> infos = DownloadDao.getInstance().getInfos(url);
        if (infos != null) {
            for (DownloadInfo info : infos) {
                if (info.getStartPosition() + info.getCompletedSize() <= info.getEndPosition()
                        && info.getStartPosition() + info.getCompletedSize() < totalSize) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 更新分片进度信息（保存数据库）
     *
     * @param info
     */
    private void updateChunkProgress(DownloadInfo info) {
        // Called after every buffer read, so the stored completed size stays within one read of
        // what has been written.
        DownloadDao.getInstance().updataInfos(info.getUrl(), info.getChunkId(), info.getCompletedSize());
    }

    /**
     * 这个方法每次在分块下载的时候调用
     *
     * @throws IOException
     */
    private void divideChunks(String path, long fileSize) throws IOException { // 判断文件是否能够划分为需要的片段 需要设置一个缓冲区大小
        LogHelper.e(TAG, "divideChunks fileSize=" + fileSize);
        // Below one chunk buffer, the whole range is fetched on the calling thread with no retry
        // or latch, and an IOException from it reaches the caller; once written, its chunk and
        // status records are removed as a finished split download's are.
        if (fileSize < getChunkBuffSize()) { // 假如文件小于 最小划分文件，则直接下载，不分割
            DownloadInfo downloadInfo = new DownloadInfo(1, path, 0, fileSize, 0);
            saveChunkInfo(downloadInfo);
            downloadChunk(downloadInfo);
            DownloadDao.getInstance().deleteDownloadInfo(downloadInfo.getUrl(), downloadInfo.getChunkId());
            if (mListener != null) {
                DownloadDao.getInstance().deleteFile(mTask.getTargetUrl());
                mListener.onFinished(mTask);
            }
        } else {
            long chunkBuffSize = getChunkBuffSize();
            List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
            int index = 0;
            // Example with fileSize 10 and chunk size 4: div is 2 and mod is 2, so there are 3
            // tasks, giving ranges 0-3, 4-7 and 8-9.
            long modSize = fileSize % chunkBuffSize;
            long divSize = fileSize / chunkBuffSize;
            long taskCounts = (modSize == 0) ? divSize : divSize + 1;
            long startPos = 0;
            // The latch count equals the number of chunks the loop below creates, one countdown
            // per ChunkDownloadRunnable.
            CountDownLatch latch = new CountDownLatch((int) taskCounts);
            while (fileSize - startPos > 0) { // 再分成当前最大可能的数量
                long endPos = 0;
                index++;
                if ((endPos = (startPos + chunkBuffSize)) > fileSize) {
                    endPos = fileSize;
                }
                // HTTP Range ends are inclusive, hence endPos - 1; the last chunk is clamped to
                // the file size first.
                DownloadInfo info = new DownloadInfo(index, path, startPos, endPos - 1, 0);
                infos.add(info);
                startPos += chunkBuffSize;
            }
            // All chunk records are saved before any download starts, so an interrupted run finds
            // them in DownloadDao and resumes.
            saveChunkInfos(infos);
            for (DownloadInfo info : infos) {
                SDKExecutorService.getInstance().submit(new ChunkDownloadRunnable(info, latch));
            }
            try {
                // Blocks the handler's thread until every chunk counts down; an interrupt is only
                // printed, and the success check still runs.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The file status row is deleted and onFinished sent only when a listener is set and
            // isSuccessful() holds (no chunk ran out of retries).
            if (isSuccessful()) {
                if (mListener != null) {
                    DownloadDao.getInstance().deleteFile(mTask.getTargetUrl());
                    mListener.onFinished(mTask);
                }
            }
        }
    }

    private void saveChunkInfos(List<DownloadInfo> downloadInfos) {
        DownloadDao.getInstance().saveInfos(downloadInfos);
    }

    /**
     * Resumes each stored chunk from where it stopped. Example: start 4 with 2 bytes completed
     * requests from 6 up to the stored end.
     */
    private void resumeChunks(Task task, List<DownloadInfo> downloadInfos) {
        int taskCounts = downloadInfos.size();
        CountDownLatch latch = new CountDownLatch(taskCounts );
        for (int i = 0; i < taskCounts; i++) {
            DownloadInfo downloadInfo = downloadInfos.get(i);
            downloadInfo.setStartPosition(downloadInfo.getStartPosition() + downloadInfo.getCompletedSize()); // 将读取的新的位置放入
            SDKExecutorService.getInstance().submit(new ChunkDownloadRunnable(downloadInfo, latch));
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isSuccessful()) {
            if (mListener != null) {
                DownloadDao.getInstance().deleteFile(task.getTargetUrl());
                mListener.onFinished(mTask);
            }
        }
    }


    /**
     * 下载单个分片并写入文件
     * @param info
     * @throws IOException
     */
    private void downloadChunk(DownloadInfo info) throws IOException {
        // Logged at error level on every chunk request.
        LogHelper.e(TAG, "downloadChunk downloadInfo=" + info.toString());
        //设置下载任务的分部请求参数，请求服务器下载该文件的 startPos - endPos 这段数据
        Request.Builder builder = new Request.Builder()
                .url(info.getUrl())
                .header("Range", "bytes=" + info.getStartPosition() + "-" + info.getEndPosition());
        // addHeader appends, so task headers are sent after the Range header and next to it.
        Map<String, String> headers = mTask.getHeaders();
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                builder.addHeader(headerName, headers.get(headerName));
            }
        }
        Request request = builder.build();
        // Synchronous call on the current thread, a pool worker for chunked downloads.
        try (Response response = getOkHttpClient().newCall(request).execute()) {
        if (response.isSuccessful() && response.body() != null) {
            InputStream is = response.body().byteStream();
            if (is != null) {
                // Each chunk seeks to its own start offset, so concurrent chunks write to separate
                // regions of the same file.
                RandomAccessFile rf = new RandomAccessFile(file, "rw");
                // 设置文件开始位置
                rf.seek(info.getStartPosition());
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = -1;
                    // For each read, the bytes are written, the chunk's completed size is raised
                    // and saved, and progress is reported with that read's length.
                    while ((len = is.read(buffer)) != -1) {
                        rf.write(buffer, 0, len);
                        info.setCompletedSize(info.getCompletedSize() + len);
                        updateChunkProgress(info);
                        onProgress(len);
                    }
                } finally {
                    rf.close();
                }

            }
        } else {
            throw new IOException("chunk request failed, code=" + response.code());
        }
        }
    }

    /**
     * Sends a HEAD request with DoRequestUtil's client and returns Content-Length. A missing
     * header throws IllegalStateException, a non-numeric one throws NumberFormatException, and an
     * unsuccessful response returns -1.
     */
    private long getRemoteFileSize(String fileUrl) throws Exception {
        Request request = new Request.Builder()
                .url(fileUrl)
                .head() // 使用HEAD方法
                .build();

        Response response = DoRequestUtil.getInstance().getOkHttpClient().newCall(request).execute();
        if (response.isSuccessful()) {
            String contentLengthHeader = response.header("Content-Length");
            if (contentLengthHeader == null) {
                throw new IllegalStateException("Please check whether the server supports the HEAD request!");
            }
            return Long.parseLong(contentLengthHeader);
        } else {
            // 处理请求失败的HTTP响应
            return -1;
        }
    }
}
