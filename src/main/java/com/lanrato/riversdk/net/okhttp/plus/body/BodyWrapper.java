/*
 * Wraps response bodies so that reading them reports download progress.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import com.lanrato.riversdk.net.okhttp.plus.listener.ProgressListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class BodyWrapper {

    /**
     * A client sharing the given one's pool and settings whose responses report reading progress
     * to the listener.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener listener) {
        // newBuilder() gives a second client that shares the given one's pool and settings and
        // leaves the given client untouched. Because this is a network interceptor, it runs only
        // for responses that come over the network.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response original = chain.proceed(chain.request());
                // A response without a body has nothing to count, so it passes through unwrapped.
                if (original.body() == null) {
                    return original;
                }
                // Only the body is swapped; the status, headers and request stay those of the
                // original response.
                return original.newBuilder()
                        .body(new ResponseProgressBody(original.body(), listener))
                        .build();
            }
        }).build();
    }

    private static class ResponseProgressBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener listener;
        /**
         * Created on the first source() call and reused after that, so every reader shares one
         * stream and one running total instead of restarting the count.
         */
        private BufferedSource bufferedSource;

        ResponseProgressBody(ResponseBody responseBody, ProgressListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrap(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrap(Source source) {
            return new ForwardingSource(source) {
                // The running byte count belongs to this one wrapped source.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // At the end of the stream read returns -1, which must not lower the total.
                    // For example, reads of 8192, then 1808, then -1 report 8192, 10000 and 10000.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (listener != null) {
                        // Sends one Progress per read call, on the thread that reads the body.
                        // finish is true only for the -1 read, and the total is -1 when
                        // contentLength() is unknown.
                        listener.onProgress(new Progress(totalBytesRead, contentLength(), bytesRead == -1));
                    }
                    return bytesRead;
                }
            };
        }
    }
}
