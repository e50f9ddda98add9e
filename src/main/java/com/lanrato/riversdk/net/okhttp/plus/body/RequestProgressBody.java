/*
 * Wraps a request body so that every chunk it writes reports cumulative upload progress to a
 * listener. writeTo wraps the caller's sink in a counting ForwardingSink, streams the real body
 * through it and flushes. Content type and length come straight from the wrapped body.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import com.lanrato.riversdk.net.okhttp.plus.listener.ProgressListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class RequestProgressBody extends RequestBody {

    //实际的待包装请求体
    private final RequestBody requestBody;
    //进度回调接口
    private final ProgressListener progressListener;
    //包装完成的BufferedSink
    private BufferedSink bufferedSink;

    /**
     * 构造函数，赋值
     *
     * @param requestBody      待包装的请求体
     * @param progressListener 回调接口
     */
    public RequestProgressBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    /**
     * 重写调用实际的请求体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     * @return contentLength
     */
    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    /**
     * 重写进行写入
     *
     * @param sink BufferedSink
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo wraps the sink it is given, so a repeated write reaches its own sink and
        // counts progress from zero. The flush after writing is needed so that bytes left in the
        // intermediate buffer reach the outer sink before writeTo returns.
        //包装完成的BufferedSink
        bufferedSink = Okio.buffer(wrapSink(sink));

        //写入
        requestBody.writeTo(bufferedSink);

        //别忘了刷新！
        bufferedSink.flush();
    }

    /**
     * 包装
     *
     * @param sink Sink
     * @return Sink
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);

                if (contentLength == 0) {
                    // contentLength() here resolves to the outer body's method, so the total is
                    // fetched lazily on the first write. While it stays 0, it is asked again on
                    // every write.
                    contentLength = contentLength();
                }

                bytesWritten += byteCount;

                if (progressListener != null) {
                    // done is true only when the running count equals the total. For example, a
                    // 1000-byte body written as 512 then 488 reports 512/1000 not done, then
                    // 1000/1000 done. An unknown length of -1 never reports done.
                    progressListener.onProgress(new Progress(bytesWritten, contentLength, bytesWritten == contentLength));
                }
            }
        };
    }

}
