/*
 * Base for the SDK's request types: holds the OkHttpProxy that subclasses send through and
 * supplies shared progress-dialog handling and error delivery. DefaultOkCallback ties these
 * together: onStart shows a dialog for the message's URL when the message asks for progress, and
 * each outcome dismisses it, logs, then passes a parsed JSONObject or an error to the message's
 * NetCallback. Dialogs live in one static map keyed by URL, shared by every request instance, and
 * are only created or removed on the main thread through SDKExecutorService.
 */
package com.lanrato.riversdk.core.net.requests;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.OkResponse;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkTextParser;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    protected OkHttpProxy proxy;
    /**
     * Static so a dismiss from any request instance finds the dialog opened by another; keyed by
     * URL, so requests to the same URL share one slot.
     */
    private static final WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap();

    public BaseRequest(OkHttpProxy proxy) {
        this.proxy = proxy;
    }

    protected boolean isValidMessage(NetRequestMessage message) {
        // A null message counts as invalid, so callers need no separate null check.
        return message != null && message.isValid();
    }

    protected void dismissProgressIfNeed(final String url) {
        // The key check runs on the calling thread; removal and dismissal are posted to the main
        // thread, where Android requires UI work to happen.
        if (StringVerifyUtil.isNotEmpty(url) && progressDialogs.containsKey(url)) {
            SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                public void run() {
                    CommonUtils.dismissWithCheck((SDKProgressDialog) BaseRequest.progressDialogs.remove(url));
                }
            });
        }
    }

    protected void showProgressIfNeed(Context context, final String url) {
        // Only an Activity context that CommonUtils reports valid can host a dialog; any other
        // context shows nothing.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (CommonUtils.isValidActivity(activity)) {
                SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
                    public void run() {
                        // A dialog already open for this URL is dismissed first, so at most one
                        // dialog per URL stays on screen and none is left without a map entry.
                        if (BaseRequest.progressDialogs.containsKey(url)) {
                            CommonUtils.dismissWithCheck((SDKProgressDialog) BaseRequest.progressDialogs.remove(url));
                        }

                        SDKProgressDialog progressDialog = new SDKProgressDialog(activity);
                        progressDialog.showDialog();
                        BaseRequest.progressDialogs.put(url, progressDialog);
                    }
                });
            }
        }
    }

    protected void callbackError(NetRequestMessage message, Throwable t) {
        if (message != null && message.getCallback() != null) {
            NetCallback callback = message.getCallback();
            // NetCallbackWrapper receives the whole Throwable; a plain NetCallback gets only its
            // message string, which Throwable.getMessage may return as null.
            if (callback instanceof NetRequestManager.NetCallbackWrapper) {
                ((NetRequestManager.NetCallbackWrapper) callback).callbackException(t);
            } else {
                callback.callbackError(t.getMessage());
            }
        }
    }

    protected void callbackError(NetRequestMessage message, OkResponse res) {
        if (message != null && message.getCallback() != null) {
            NetCallback callback = message.getCallback();
            // Same split for failed HTTP responses: the wrapper gets the OkResponse itself, a
            // plain callback only its message.
            if (callback instanceof NetRequestManager.NetCallbackWrapper) {
                ((NetRequestManager.NetCallbackWrapper) callback).callbackErrorResponse(res);
            } else {
                callback.callbackError(res.getMessage());
            }
        }
    }

    /**
     * Non-static inner class so it can reach the enclosing request's progress helpers; each
     * instance serves one message, and requestTag only labels the log lines.
     */
    public class DefaultOkCallback extends OkCallback<String> {
        final NetRequestMessage message;
        final String requestTag;
        private static final String LOG_TAG = "DefaultOkCallback";

        public DefaultOkCallback(String requestTag, NetRequestMessage message) {
            // The text parser matches the String type parameter, so onSuccess receives the raw
            // body and parses it to JSON itself.
            super(new OkTextParser());
            this.requestTag = requestTag;
            this.message = message;
        }

        public void onStart() {
            if (this.message != null && this.message.isShowProgress()) {
                BaseRequest.this.showProgressIfNeed(this.message.getContext(), this.message.getUrl());
            }

        }

        public void onSuccess(int code, String resultStr) {
            if (this.message != null && this.message.isShowProgress()) {
                BaseRequest.this.dismissProgressIfNeed(this.message.getUrl());
            }

            LogHelper.i("DefaultOkCallback", "<-------------" + this.requestTag + " onSuccess------------");
            LogHelper.i("DefaultOkCallback", "url=" + this.message.getUrl());
            LogHelper.i("DefaultOkCallback", "code=" + code);
            // Bodies from webview_op/pull URLs are left out of the log; all other bodies are
            // logged.
            if (this.message.getUrl() != null && !this.message.getUrl().contains("webview_op/pull")) {
                LogHelper.i("DefaultOkCallback", "resultStr=" + resultStr);
            }

            if (this.message.getCallback() == null) {
                LogHelper.e("DefaultOkCallback", "callback is null!!!!");
                LogHelper.i("DefaultOkCallback", "-------------" + this.requestTag + " onSuccess------------>");
            } else {
                try {
                    // A body that is not a JSON object, e.g. a plain ok, throws JSONException and
                    // is sent to onFailure, so the callback gets an error instead of a success.
                    JSONObject jObj = new JSONObject(resultStr);
                    this.message.getCallback().callbackSuccess(jObj);
                    LogHelper.i("DefaultOkCallback", "-------------" + this.requestTag + " onSuccess------------>");
                } catch (JSONException e) {
                    LogHelper.e("DefaultOkCallback", "return success but parse error!!!!");
                    this.onFailure(e);
                } catch (ClassCastException e) {
                    LogHelper.e("DefaultOkCallback", "callback error!!!!");
                    this.onFailure(e);
                }

            }
        }

        public void onFailure(Throwable throwable) {
            if (this.message != null && this.message.isShowProgress()) {
                BaseRequest.this.dismissProgressIfNeed(this.message.getUrl());
            }

            LogHelper.i("DefaultOkCallback", "<-------------" + this.requestTag + " onFailure------------");
            throwable.printStackTrace();
            LogHelper.exception("DefaultOkCallback", throwable);
            LogHelper.i("DefaultOkCallback", "url=" + this.message.getUrl());
            if (this.message.getCallback() == null) {
                LogHelper.e("DefaultOkCallback", "callback is null!!!!");
                LogHelper.i("DefaultOkCallback", "-------------" + this.requestTag + " onFailure------------>");
            } else {
                // callbackError picks the wrapper or plain path for the Throwable.
                BaseRequest.this.callbackError(this.message, throwable);
                LogHelper.i("DefaultOkCallback", "-------------" + this.requestTag + " onFailure------------>");
            }
        }

        /**
         * Called for a response that arrived but was not successful; unlike onFailure it forwards
         * the OkResponse itself.
         */
        public void onFailedResponse(OkResponse response) {
            if (this.message != null && this.message.isShowProgress()) {
                BaseRequest.this.dismissProgressIfNeed(this.message.getUrl());
            }

            LogHelper.i("DefaultOkCallback", "<-------------" + this.requestTag + " onFailedResponse------------");
            LogHelper.i("DefaultOkCallback", "url=" + this.message.getUrl());
            LogHelper.w("DefaultOkCallback", "onFailedResponse res:" + response.toString());
            if (this.message.getCallback() == null) {
                LogHelper.e("DefaultOkCallback", "callback is null!!!!");
                LogHelper.i("DefaultOkCallback", "-------------" + this.requestTag + " onFailedResponse------------>");
            } else {
                BaseRequest.this.callbackError(this.message, response);
                LogHelper.i("DefaultOkCallback", "-------------" + this.requestTag + " onFailedResponse------------>");
            }
        }
    }
}
