/*
 * Builds a multipart POST carrying the params as form parts and the file under its field name.
 * When the callback is also a ProgressListener, the body reports upload progress to it.
 */
package com.lanrato.riversdk.net.okhttp.plus.builder;

import android.text.TextUtils;

import com.lanrato.riversdk.net.okhttp.plus.body.RequestProgressBody;
import com.lanrato.riversdk.net.okhttp.plus.listener.ProgressListener;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadRequestBuilder extends RequestBuilder<String> {

    /**
     * Every file part uses this type, whatever the file holds.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private ProgressListener progressListener;

    public UploadRequestBuilder(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    @Override
    public Call enqueue(Callback callback) {
        // Stored so that buildRequest can wrap the body. A callback that is not a ProgressListener
        // leaves the field as it was, because nothing here clears it.
        if (callback instanceof ProgressListener) {
            progressListener = (ProgressListener) callback;
        }
        return super.enqueue(callback);
    }

    @Override
    protected Request buildRequest() {
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }

        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty part, so its key still reaches the server.
                multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // file pairs a form field name (first) with a File (second), and the part's filename is
        // File.getName(). Without a File, the body carries only the params.
        if (file != null && file.second != null) {
            multipartBuilder.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(OCTET_STREAM, file.second));
        }

        // Headers go onto the request builder, not the multipart parts.
        appendHeaders(builder, headers);

        RequestBody body = multipartBuilder.build();
        // The wrapper reports bytes as the multipart body is written.
        if (progressListener != null) {
            body = new RequestProgressBody(body, progressListener);
        }
        builder.post(body);
        return builder.build();
    }
}
