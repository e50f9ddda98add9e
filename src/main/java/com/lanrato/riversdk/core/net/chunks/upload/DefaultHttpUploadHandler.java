/*
 * Uploads a file to a URL in chunks using OkHttp, with one multipart POST per chunk, driven by
 * BaseTaskHandler's task loop. prepare opens the file read-only and seeks to the task's completed
 * length. readChunk fills a buffer and records in chunkSize how many bytes were really read.
 * writeChunk wraps those bytes in ChunkRequestBody, adds the task's form parameters, a
 * Content-Range header and any extra headers, then blocks on the call. Progress is reported while
 * the body streams, and release closes the file and resets the per-upload fields.
 */
package com.lanrato.riversdk.core.net.chunks.upload;

import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.Task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class DefaultHttpUploadHandler extends BaseTaskHandler {

    private static final String TAG = "DFHttpUploadHandler";

    /**
     * Value 120, handed to the base class through getTimeoutMinutes.
     */
    private static final int DEFAULT_TIMEOUT_MINUTES = 2 * 60;

    protected RandomAccessFile mFile;

    /**
     * Body text of the last successful chunk response. It is set to null before each request, so a
     * failed chunk never leaves an earlier reply in place.
     */
    protected String mResponse;  //后端回调

    /**
     * Body of the chunk being sent; getCurrentCompleteLength reads its byte counter to report
     * progress within a chunk.
     */
    private ChunkRequestBody chunkBody;

    /**
     * Byte count of the last read. It can be smaller than the buffer on the file's final chunk.
     */
    private int chunkSize = 0;

    private Call currentCall;

    @Override
    protected long fileSize() {
        if (mFile != null) {
            try {
                return mFile.length();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    @Override
    protected boolean isSuccessful() {
        return true;
    }

    @Override
    protected int getChunkRealSize() {
        return chunkSize;
    }

    @Override
    protected boolean isChunkSuccessful() {
        return true;
    }

    @Override
    protected int getTimeoutMinutes() {
        return DEFAULT_TIMEOUT_MINUTES;
    }

    @Override
    protected long getCurrentCompleteLength() {
        if (chunkBody == null) {
            return super.getCurrentCompleteLength();
        } else {
            return super.getCurrentCompleteLength() + chunkBody.bytesWritten;
        }
    }

    @Override
    protected void prepare(Task task) throws Exception {
        mFile = new RandomAccessFile(task.getFilePath(), "r");
        mFile.seek(task.getCompletedLength());
    }

    @Override
    protected byte[] readChunk(Task task) throws IOException {
        byte[] chunkBuff = new byte[getChunkBuffSize()];
        chunkSize = mFile.read(chunkBuff, 0, getChunkBuffSize());
        return chunkBuff;
    }

    @Override
    protected void writeChunk(byte[] chunkBuffer, Task task) throws Exception {
        // The chunk goes out as the form part named "body" under the task's file name, and each
        // task parameter is added as a plain text part.
        chunkBody = new ChunkRequestBody(chunkBuffer);
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("body", mTask.getFileName(), chunkBody);
        //增加传给后端的键值对
        Map<String, String> paramsMap = mTask.getParams();
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                bodyBuilder.addFormDataPart(key, paramsMap.get(key));
            }
        }
        MultipartBody multBody = bodyBuilder.build();
        // Content-Range uses an inclusive end. With start 0, end 1,048,576 and a 5,000,000-byte
        // file, the header is "bytes 0-1048575/5000000".
        Request.Builder requestBuild = new Request.Builder()
                //新增Content-Range字段, 告诉后端当前分片在整个工程包中的起始位置是哪里
                .addHeader("Content-Range", "bytes " + task.getStartPos() + "-" + (task.getEndPos() - 1) + "/" + mFile.length())
                .addHeader("Content-Disposition", "attachment; filename=" + urlEncode("body"))
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-Type", "multipart/form-data")
                .url(task.getTargetUrl())
                .post(multBody);

        //加上额外的请求头
        Map<String, String> headerMap = mTask.getHeaders();
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                requestBuild.addHeader(key, headerMap.get(key));
            }
        }

        Request request = requestBuild.build();
        // The call is kept in a field so that stop(), running on another thread, can cancel this
        // blocking execute.
        currentCall = getOkHttpClient().newCall(request);
        mResponse = null;
        try {
            Response response = currentCall.execute();
            // A non-2xx response becomes an IllegalStateException that carries the HTTP reason
            // phrase.
            if (!response.isSuccessful()) {
                response.close();
                throw new IllegalStateException(response.message());
            }

            mResponse = response.body().string();
        } catch (IOException e) {
            // Cancels the call before rethrowing the IOException to the base class.
            currentCall.cancel();
            throw e;
        }
    }

    @Override
    public void stop() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        super.stop();
    }

    @Override
    protected void release() {
        super.release();
        try {
            mFile.close();
            mFile = null;
            chunkBody = null;
            mResponse = null;
            chunkSize = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams one chunk from memory and counts the bytes as OkHttp writes them.
     */
    protected class ChunkRequestBody extends RequestBody {

        private long bytesWritten;
        private ByteArrayInputStream dataStream;

        ChunkRequestBody(byte[] chunkBuff) {
            // Wraps only the first getChunkRealSize() bytes, which drops the unused tail of a
            // short last chunk.
            dataStream = new ByteArrayInputStream(chunkBuff, 0, getChunkRealSize());
        }

        @Override
        public long contentLength() {
            return getChunkRealSize();
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            byte[] chunkBuff = new byte[getChunkRealSize()];
            int contentLength;
            while ((contentLength = dataStream.read(chunkBuff)) != -1) {
                sink.write(chunkBuff, 0, contentLength);
                sink.flush();
                bytesWritten += contentLength;
                onProgress(contentLength);
            }
            // reset returns the stream to its start, so a repeated writeTo sends the same bytes
            // again. Closing a ByteArrayInputStream has no effect.
            dataStream.reset();
            dataStream.close();
        }
    }

}
