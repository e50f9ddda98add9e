/*
 * Gives the SDK one entry point for its HTTP calls. Each public method fills a NetRequestMessage
 * with a URL, a request method code, parameters and options, then hands it to the
 * NetRequestManager singleton. The asynchronous methods call enqueue and return at once, and the
 * result arrives later through the NetCallback. The Sync methods call execute instead and block
 * the calling thread until the HttpResponse is ready. No state is kept here apart from the lazily
 * created instance.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.data.annotation.RiverLogger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

@RiverLogger
public class DoRequestUtil {

    public static final String TAG = "DoRequestUtil";
    /**
     * Volatile so that the double-checked locking in getInstance never gives another thread a
     * reference to a half-built object.
     */
    private volatile static DoRequestUtil instance;

    private DoRequestUtil(){}

    /**
     * The outer null test skips the lock once the instance exists. The inner test, run under the
     * class lock, stops two racing first callers from each building an instance.
     */
    public static DoRequestUtil getInstance() {
        if(instance == null) {
            synchronized (DoRequestUtil.class) {
                if(instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    /**
     * get请求
     *
     * @param context
     * @param url
     * @param params
     */
    public void doGetRequest(Context context, String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doGetRequest context=" + context +" url=" + url + " params=" + params
                + " callback=" + callback);
        // NetRequestManager recycles the message after the request finishes, so the caller must
        // not keep or reuse it after enqueue.
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(2);
        netRequestMessage.setRequestParams(params);
        netRequestMessage.setCallback(callback);

        // Returns at once. The manager wraps the callback first, so retries and failure handling
        // run before the caller's callback is reached.
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * get请求, 同步
     */
    @WorkerThread
    public HttpResponse doGetRequestSync(String url, Map<String, String> params) throws IOException {
        LogHelper.d(TAG, "doGetRequestSync url=" + url + " params=" + params);
        // No context or callback is set because execute returns the HttpResponse directly. If this
        // runs on the main thread, nothing is sent and the returned response explains why in its
        // message.
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(1);
        netRequestMessage.setRequestParams(params);
        return NetRequestManager.getInstance().execute(netRequestMessage);
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     */
    public void doPostRequest(String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest url=" + url + " params=" + params
                + " callback=" + callback);
        // Delegates with a null context and progress display off.
        doPostRequest(null, url, params, false, callback);
    }

    /**
     * post请求 同步形式
     */
    @WorkerThread
    public HttpResponse doPostRequestSync(String url, Map<String, String> params) throws IOException {
        LogHelper.d(TAG, "doPostRequestSync url=" + url + " params=" + params);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setUrl(url);
        // This synchronous POST uses code 3, while every asynchronous POST overload uses 4.
        netRequestMessage.setRequestMethod(3);
        netRequestMessage.setRequestParams(params);
        // 非主线程下必须使用同步请求
        return NetRequestManager.getInstance().execute(netRequestMessage);

    }

    /**
     * 通过OkHttp下载文件
     *
     * @param url
     * @param fileName       要保存的文件名（包含后缀）
     * @param isShowProgress 是否显示进度
     * @param callback
     */
    public void downloadFile(Context context, String url, String fileName, String filePath, boolean isShowProgress, NetCallback<File> callback) {
        LogHelper.d(TAG, "downloadFile context=" + context + " url=" + url +
                " fileName=" + fileName + " filePath=" + filePath + " isShowProgress=" + (isShowProgress ? 1 : 0)
                + " callback=" + callback);
        // The save name and directory travel on the message with the progress flag, and the
        // callback is typed to File rather than JSONObject.
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(6);
        netRequestMessage.setShowProgress(isShowProgress);
        netRequestMessage.setFileName(fileName);
        netRequestMessage.setFilePath(filePath);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * 获取OKHttp的OkHttpClient对象
     *
     * @return
     */
    public OkHttpClient getOkHttpClient() {
        LogHelper.d(TAG, "getOkHttpClient");
        // Returns the client of the proxy that NetRequestManager built in createHttpProxy, not a
        // new client.
        return NetRequestManager.getInstance().getOkHttpClient();
    }

    /**
     * 上传文件接口
     *
     * @param url
     * @param fileParamsKey
     * @param filePath
     * @param params
     * @param isShowProgress
     * @param callback
     */
    public void uploadFile(Context context, String url, String fileParamsKey, String filePath, Map<String, String> params, boolean isShowProgress, NetCallback<JSONObject> callback) {
        LogHelper.d(TAG, "uploadFile context=" + context + " url=" + url +
                " fileParamsKey=" + fileParamsKey + " filePath=" + filePath + " params=" + params + " isShowProgress=" + (isShowProgress ? 1 : 0)
                + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(5);
        netRequestMessage.setRequestParams(params);
        netRequestMessage.setShowProgress(isShowProgress);
        // The form key for the file is stored through setFileName, the same field that
        // downloadFile fills with the save name.
        netRequestMessage.setFileName(fileParamsKey);
        netRequestMessage.setFilePath(filePath);
        netRequestMessage.setCallback(callback);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     */
    public void doPostRequest(Context context, String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context +" url=" + url + " params=" + params
                + " callback=" + callback);
        // Same as the three-argument POST but keeps the caller's context, which the manager needs
        // to build the localized timeout error text.
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * 添加一个新参数--弹窗控制
     * @param context
     * @param url
     * @param params
     * @param isShowProgress 是否弹窗提示
     * @param callback
     */
    public void doPostRequest(Context context, String url, Map<String, String> params, boolean isShowProgress, NetCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context +" url=" + url + " params=" + params
                + " isShowProgress=" + (isShowProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        // Every asynchronous POST path ends here or in the retryTimes overload.
        // NetRequestManager.enqueue starts the message while fewer than five are pending and
        // queues it otherwise.
        netRequestMessage.setRequestMethod(4);
        netRequestMessage.setRequestParams(params);
        netRequestMessage.setShowProgress(isShowProgress);
        netRequestMessage.setCallback(callback);

        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * Enqueues a caller-built message unchanged. The method name sets no request method, so the
     * code already on the message decides what is sent.
     */
    public void doGetRequest(NetRequestMessage netRequestMessage) {
        LogHelper.d(TAG, "doGetRequest netRequestMessage=" + netRequestMessage);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * post请求，可设置最大重试次数
     *
     * @param context
     * @param url
     * @param params
     * @param retryTimes
     * @param callback
     */
    public void doPostRequest(Context context, String url, Map<String, String> params, int retryTimes, NetCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params + " retryTimes=" + retryTimes
                + " callback=" + callback);
        NetRequestMessage netRequestMessage = NetRequestMessage.obtain();
        netRequestMessage.setContext(context);
        netRequestMessage.setUrl(url);
        netRequestMessage.setRequestMethod(4);
        netRequestMessage.setRequestParams(params);
        // Sets the limit that ProxyNetCallback checks through needRetry on each failure before
        // passing the error on. The progress flag is left at the message's default.
        netRequestMessage.setMaxRetryTimes(retryTimes);
        netRequestMessage.setCallback(callback);

        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }

    /**
     * Identical to the single-argument doGetRequest: both forward the message unchanged.
     */
    public void doPostRequest(NetRequestMessage netRequestMessage) {
        LogHelper.d(TAG, "doPostRequest netRequestMessage=" + netRequestMessage);
        NetRequestManager.getInstance().enqueue(netRequestMessage);
    }


}
