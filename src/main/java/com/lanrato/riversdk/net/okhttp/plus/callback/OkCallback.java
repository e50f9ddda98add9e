/*
 * An OkHttp callback that parses a successful body with its parser and reports the outcome on the
 * main thread: onSuccess with the status code and value, onFailedResponse for a non-2xx answer,
 * onFailure for a transport or parse error. onStart runs on the caller's thread before the call
 * is queued.
 */
package com.lanrato.riversdk.net.okhttp.plus.callback;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.model.OkResponse;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkCallback<T> implements Callback {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final OkBaseParser<T> parser;

    public OkCallback(OkBaseParser<T> parser) {
        this.parser = parser;
    }

    public void onStart() {
    }

    public abstract void onSuccess(int code, T t);

    public abstract void onFailure(Throwable e);

    /**
     * The server answered with a non-2xx status; reported as a failure unless overridden.
     */
    public void onFailedResponse(OkResponse response) {
        onFailure(new IOException(response.codePlusMsg()));
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                final OkResponse failed = OkResponse.from(response);
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onFailedResponse(failed);
                    }
                });
                return;
            }
            final int code = response.code();
            final T value = parser.parse(response);
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, value);
                }
            });
        } catch (final Exception e) {
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        } finally {
            response.close();
        }
    }
}
