/*
 * Uploads one local file to the message URL, together with the message's params and headers, and
 * hands the server's reply to the callback as a JSONObject. request validates the message, and
 * uploadFile checks that the file exists, pairs it with the message's file name and enqueues it.
 * The UploadListener reads the body as text through OkTextParser. It also handles success,
 * progress, failure and the optional progress display tied to the URL.
 */
package com.lanrato.riversdk.core.net.requests.async;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.data.annotation.RiverLogger;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.listener.UploadListener;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkTextParser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRequest extends BaseAsyncRequest {
    private static final String TAG = "UploadRequest";

    public UploadRequest(OkHttpProxy proxy) {
        super(proxy);
    }

    @RiverLogger
    @Override
    public void request(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        if (!isValidMessage(message)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            callbackError(message, "invalid netMessage");
            return;
        }

        //文件上传
        try {
            // Exceptions thrown while setting up the upload are printed and passed to the
            // callback, if there is one.
            uploadFile(message);
        } catch (Exception e) {
            e.printStackTrace();
            if (message.getCallback() != null) {
                callbackError(message, e);
            }
        }
    }

    private void uploadFile(final NetRequestMessage requestMessage) {
        File file = new File(requestMessage.getFilePath());
        // A missing file is reported straight away and no request is made.
        if (!file.exists()) {
            requestMessage.getCallback().callbackError("file does not exist!");
            return;
        }
        // The pair joins the message's file name to the file, which is the form the proxy's
        // file(...) call takes.
        Pair<String, File> pair = new Pair<>(requestMessage.getFileName(), file);
        UploadListener uploadListener = new UploadListener<String>(new OkTextParser()) {
            @Override
            public void onUIProgress(Progress progress) {
                // Integer math with the multiplication done first, for example 300 of 1200 bytes
                // gives 30000 / 1200 = 25.
                long progressInt = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                LogHelper.i(TAG, "-------------UploadRequest onUIProgress------------");
                LogHelper.i(TAG, "url=" + requestMessage.getUrl());
                LogHelper.w(TAG, "progress:" + progressInt + "%");
            }

            @Override
            public void onSuccess(int code, String resultStr) {
                LogHelper.i(TAG, "-------------UploadRequest onSuccess------------");
                LogHelper.i(TAG, "url=" + requestMessage.getUrl());
                LogHelper.i(TAG, "code=" + code);
                LogHelper.i(TAG, "resultStr=" + resultStr);

                // With no callback there is nowhere to deliver the result, so the body is only
                // logged.
                if (requestMessage.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                JSONObject resultJB = null;
                try {
                    // A body that is not a JSON object throws JSONException and becomes a failure,
                    // and so does a ClassCastException from the callback. Both reuse onFailure, so
                    // the caller sees a single error path.
                    resultJB = new JSONObject(resultStr);
                    requestMessage.getCallback().callbackSuccess(resultJB);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "return success but parse error!!!!");
                    onFailure(e);
                } catch (ClassCastException e) {
                    LogHelper.e(TAG, "callback error!!!!");
                    onFailure(e);
                }
            }

            @Override
            public void onUIStart() {
                if (requestMessage != null && requestMessage.isShowProgress()) {
                    showProgressIfNeed(requestMessage.getContext(), requestMessage.getUrl());
                }
            }

            @Override
            public void onUIFinish() {
                if (requestMessage != null && requestMessage.isShowProgress()) {
                    dismissProgressIfNeed(requestMessage.getUrl());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                LogHelper.exception(TAG, e);
                LogHelper.i(TAG, "-------------UploadRequest onFailure------------");
                LogHelper.i(TAG, "url=" + requestMessage.getUrl());
                // Same null guard as onSuccess, but here callbackError receives the Throwable
                // itself rather than a message string.
                if (requestMessage.getCallback() == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                callbackError(requestMessage, e);
            }
        };

        // The URL again serves as the tag, and the params and headers are sent along with the
        // file.
        proxy.upload().url(requestMessage.getUrl()).tag(requestMessage.getUrl()).file(pair).setParams(requestMessage.getRequestParams()).setHeaders(requestMessage.getRequestHeaders()).enqueue(uploadListener);
    }
}
