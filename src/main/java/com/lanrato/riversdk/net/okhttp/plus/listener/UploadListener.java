/*
 * Callback of a file upload: onUIStart when the upload begins, onUIProgress while the body is
 * sent, then onUIFinish followed by onSuccess or onFailure, all on the main thread.
 */
package com.lanrato.riversdk.net.okhttp.plus.listener;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.OkResponse;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adds start, progress and finish hooks on the main thread to OkCallback. Implementing
 * ProgressListener lets UploadRequestBuilder wrap the request body so that write progress reaches
 * onProgress.
 */
public abstract class UploadListener<T> extends OkCallback<T> implements ProgressListener {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public UploadListener(OkBaseParser<T> parser) {
        super(parser);
    }

    public abstract void onUIStart();

    public abstract void onUIProgress(Progress progress);

    public abstract void onUIFinish();

    /**
     * onStart runs on the caller's thread before the call is queued, so runOnUI either calls
     * onUIStart at once or posts it.
     */
    @Override
    public void onStart() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                onUIStart();
            }
        });
    }

    @Override
    public void onProgress(final Progress progress) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // finish() is queued before super posts the result. Both reach the main looper in posting
        // order, so onUIFinish runs before onFailure.
        finish();
        super.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Same order as onFailure: onUIFinish, then the onSuccess, onFailedResponse or onFailure
        // that the parent posts.
        finish();
        super.onResponse(call, response);
    }

    /**
     * Turns a non-2xx answer into onFailure with "[code]message", for example "[500]Internal
     * Server Error".
     */
    @Override
    public void onFailedResponse(OkResponse response) {
        onFailure(new IOException(response.codePlusMsg()));
    }

    private void finish() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                onUIFinish();
            }
        });
    }

    /**
     * Already on the main thread, the runnable runs directly, with no extra pass through the
     * queue.
     */
    private static void runOnUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }
}
