/*
 * Schedules and runs all SDK HTTP requests over one shared OkHttpProxy. enqueue wraps each
 * message's callback in ProxyNetCallback, then places the message in activeQueue while
 * runningCount is below five and in waitingQueue otherwise. dispatchQueue drains activeQueue on an
 * SDKExecutorService worker: it resolves each URL and passes the message to a request object from
 * RequestFacroty. Results come back through ProxyNetCallback, which retries, parks important
 * failures in failedQueue for checkAndRunFailedQueue, recycles finished messages and starts
 * another dispatch. execute is the blocking path and is refused on the main thread.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonWrapper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.monitor.net.NetEventListener;
import com.lanrato.riversdk.core.net.dns.interceptor.RequestRecordInterceptor;
import com.lanrato.riversdk.core.net.dns.services.RiverSDKDNS;
import com.lanrato.riversdk.core.net.encrypt.interceptors.DecryptInterceptor;
import com.lanrato.riversdk.core.net.encrypt.interceptors.EncryptInterceptor;
import com.lanrato.riversdk.core.net.encrypt.interceptors.EncryptInterceptorV3;
import com.lanrato.riversdk.core.net.encrypt.services.DefaultNetDecryptService;
import com.lanrato.riversdk.core.net.encrypt.services.DefaultNetEncryptService;
import com.lanrato.riversdk.core.net.encrypt.services.NativeNetEncryptServiceV3;
import com.lanrato.riversdk.core.net.encrypt.services.NetEncryptServiceV3;
import com.lanrato.riversdk.core.net.host.dr.utils.HostDROkHttpInterceptor;
import com.lanrato.riversdk.core.net.requests.RequestFacroty;
import com.lanrato.riversdk.core.net.requests.async.BaseAsyncRequest;
import com.lanrato.riversdk.core.net.requests.sync.BaseSyncRequest;
import com.lanrato.riversdk.core.net.utils.RiverSuiteHelperInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.OkHttpProxy;
import com.lanrato.riversdk.net.okhttp.plus.model.OkResponse;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class NetRequestManager {
    private static final String logTag = "NetRequestManager";

    private volatile static NetRequestManager instance;


    public static NetRequestManager getInstance() {
        if(instance == null) {
            synchronized (NetRequestManager.class) {
                if(instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }


    /**
     * Counts messages added to activeQueue but not yet handed off. It goes up on entry and down as
     * dispatchQueue polls each message, not when the request completes. Example: with five
     * messages added and none yet dispatched, a sixth goes to waitingQueue.
     */
    private static final int maxConcurrent = 5;
    private final AtomicInteger runningCount = new AtomicInteger(0);
    private final NetRequestMessageQueue activeQueue = new NetRequestMessageQueue();
    private final NetRequestMessageQueue waitingQueue = new NetRequestMessageQueue();
    /**
     * Holds important messages whose retries are used up, each at most once. They are resent only
     * when checkAndRunFailedQueue is called.
     */
    private final NetRequestMessageQueue failedQueue = new NetRequestMessageQueue();

    private final OkHttpProxy okHttpProxy;
    private NetRequestManager() {
        okHttpProxy = createHttpProxy();
    }

    /**
     * Sends every parked failure back through requeue. Their callbacks are already
     * ProxyNetCallback instances, so they are not wrapped again.
     */
    public void checkAndRunFailedQueue() {
        while (!failedQueue.isEmpty()) {
            // auto dispatch
            requeue(failedQueue.poll());
        }
    }

    public void enqueue(NetRequestMessage message) {
        if (message != null) {

            NetCallback netCallback = message.getCallback();
            // The callback is wrapped only here and never in requeue, so a retried message keeps a
            // single proxy around the caller's callback.
            message.setCallback(new ProxyNetCallback(message, netCallback));

            if(runningCount.get() < maxConcurrent) {
                runningCount.incrementAndGet();
                activeQueue.add(message);
            } else {
                waitingQueue.add(message);
            }
            // Dispatch is triggered even when the message went to waitingQueue, because the worker
            // task is what moves waiting messages forward.
            dispatchQueue();
        }
    }

    public void enqueue(NetRequestMessage message, long delayMills) {
        // Runs the normal enqueue after delayMills through the executor's main-thread path.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                enqueue(message);
            }
        }, delayMills);
    }

    @WorkerThread
    public HttpResponse execute(NetRequestMessage message) {
        // Never blocks the main thread: returns an unsuccessful HttpResponse carrying this text
        // instead of sending.
        if (SDKExecutorService.isMainThread()) {
            return new HttpResponse("syncRequest must run in work thread!");
        }

        if (!resolveUrl(message)) {
            return new HttpResponse("URL is invalid!");
        }

        BaseSyncRequest request = RequestFacroty.createSyncRequest(okHttpProxy, message);
        if (request != null) {
            HttpResponse httpResponse = request.request(message);
            // The message is recycled after the call on both branches, so callers must not use it
            // afterwards.
            message.recycle();
            return httpResponse;
        } else {
            message.recycle();
            return new HttpResponse("UNKNOWN ERROR");
        }
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpProxy.getHttpClient();
    }

    // ******************************** private methods ********************************

    private void addToFailedQueue(NetRequestMessage message) {
        // Null is ignored and duplicates are skipped, so a message that fails again is parked only
        // once.
        if (message != null) {
            if (!failedQueue.contains(message)) {
                failedQueue.add(message);
            }
        }
    }

    private void dispatchQueue() {
        SDKExecutorService.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Waiting messages move forward only when activeQueue is empty, up to
                // maxConcurrent. Example: with runningCount at 0 and seven waiting, five move
                // across and two wait for a later dispatch.
                if(activeQueue.isEmpty()) {
                    if(waitingQueue.isEmpty()) {
                        LogHelper.i(logTag, "dispatch the queue is empty!!");
                        return;
                    }
                    try {
                        while(runningCount.get() < maxConcurrent && !waitingQueue.isEmpty()) {
                            runningCount.incrementAndGet();
                            activeQueue.add(waitingQueue.poll());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each polled message starts on this worker. The counter drops at hand-off, which
                // frees a slot for the next enqueue at once.
                while(!activeQueue.isEmpty()) {
                    NetRequestMessage dispatchMessage = activeQueue.poll();
                    runningCount.decrementAndGet();
                    LogHelper.i(logTag, "dispatch message:" + dispatchMessage.getUrl());
                    runAsyncRequest(dispatchMessage);
                }
            }
        });

    }

    private void runAsyncRequest(NetRequestMessage dispatchMessage) {

        // A URL that fails to resolve is reported through the proxy callback, so it may be retried
        // or parked like any other error.
        if (!resolveUrl(dispatchMessage)) {
            LogHelper.w(logTag, "request failed, invalid url =" + dispatchMessage.getUrl());

            if (dispatchMessage.getCallback() != null) {
                dispatchMessage.getCallback().callbackError("URL is invalid!");
            }
            return;
        }

        BaseAsyncRequest request = RequestFacroty.createAsyncRequest(okHttpProxy, dispatchMessage);
        if (request != null) {
            request.request(dispatchMessage);
        } else {
            LogHelper.e(logTag, "can't create async request!!! unknown error!!");
            if (dispatchMessage.getCallback() != null) {
                dispatchMessage.getCallback().callbackError("UNKNOWN ERROR");
            }
        }
    }

    /**
     * Adds entries for raw exceptions and error responses to NetCallback. A real callback that
     * also implements this interface receives the whole OkResponse rather than a string.
     */
    public interface NetCallbackWrapper<T> extends NetCallback<T> {

        void callbackException(Throwable error);

        void callbackErrorResponse(OkResponse response);

    }

    /**
     * 由于需要对callbackError进行验证，需要对callback进行一层包装
     */
    private class ProxyNetCallback implements NetCallbackWrapper {
        private static final String logTag = "ProxyNetCallback";
        /**
         * The caller's original callback, which may be null, so every path checks it before use.
         */
        NetCallback realCallback;
        NetRequestMessage message;

        public ProxyNetCallback(NetRequestMessage message, NetCallback realCallback) {
            this.message = message;
            this.realCallback = realCallback;
        }

        @Override
        public void callbackError(String errorMessage) {
            LogHelper.d(logTag, "callbackError retryTimes=" + message.getRetryTimes() + " error:" + errorMessage);
            // A retry requeues the same message and returns early. The caller hears nothing and
            // nothing is recycled until needRetry says the retries are used up.
            if (message != null && message.needRetry()) {
                message.increaseRetryTimes();
                requeue(message);
                return;
            }
            if (message != null && message.isImportant()) {
                addToFailedQueue(message);
            }
            if (realCallback != null) {
                realCallback.callbackError(errorMessage);
            }
            // 没有二次发送
            if (message != null && !failedQueue.contains(message)) {
                message.recycle();
            }
            // Every finished request triggers a dispatch so that queued work keeps moving.
            dispatchQueue();
        }

        @Override
        public void callbackErrorResponse(OkResponse response) {
            LogHelper.d(logTag, "callbackErrorResponse retryTimes=" + message.getRetryTimes() + " response:" + response.toString());
            if (message != null && message.needRetry()) {
                message.increaseRetryTimes();
                requeue(message);
                return;
            }

            if (message != null && message.isImportant()) {
                addToFailedQueue(message);
            }
            if (realCallback != null) {
                // Wrapper-aware callbacks get the full OkResponse, while plain ones receive only
                // the code-plus-message string.
                if (realCallback instanceof  NetCallbackWrapper) {
                    ((NetCallbackWrapper)realCallback).callbackErrorResponse(response);
                } else {
                    realCallback.callbackError(response.codePlusMsg());
                }
            }
            // 没有二次发送
            if (message != null && !failedQueue.contains(message)) {
                message.recycle();
            }
            dispatchQueue();

        }

        @Override
        public void callbackException(Throwable error) {
            if (error instanceof SocketTimeoutException) {
            } else if (error instanceof ConnectException) {
            }
            // Turns the throwable into text and goes through callbackError, so exceptions follow
            // the same retry, parking and recycling rules.
            String message = resolveErrorMessage(this.message.getContext(), error);
            callbackError(message);
        }

        @Override
        public void callbackSuccess(Object o) {
            LogHelper.d(logTag, "callbackSuccess result:" + StringVerifyUtil.objectToString(o));
            // A ClassCastException thrown by the real callback is turned into an error through
            // callbackError.
            try {
                if (realCallback != null) {
                    realCallback.callbackSuccess(o);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                callbackError(e.toString());
                return;
            }
            if (message != null) {
                message.recycle();
            }
            // 触发下次调度
            dispatchQueue();
        }

        private String resolveErrorMessage(Context context, Throwable throwable) {
            String ret;

            try {
                // A timeout with a context gets the string resource r1_sdk_request_timeout. Other
                // errors, or a failed resource lookup, fall back to the throwable's own message,
                // which may be null.
                if (context != null && throwable instanceof SocketTimeoutException) {
                    ret = ResourceUtils.getString(context, "r1_sdk_request_timeout");
                } else {
                    ret = throwable.getMessage();
                }
            } catch (Exception ignored) {
                ret = throwable.getMessage();
            }

            return ret;
        }

    }

    private OkHttpProxy createHttpProxy() {
        // Interceptors are registered in the order shown. RiverSuiteHelperInterceptor is added
        // only when LogHelper.logToConsole() is true.
        OkHttpProxy.Builder builder = new OkHttpProxy.Builder();
        // cookie 支持
        builder.setCookie(true);
        // DNS 解析
        builder.setDns(new RiverSDKDNS());

        // native V3 加密
        builder.addOkHttpInterceptors(new EncryptInterceptorV3(new NativeNetEncryptServiceV3()));
        // V3 加密
        builder.addOkHttpInterceptors(new EncryptInterceptorV3(new NetEncryptServiceV3()));
        // 加解密
        builder.addOkHttpInterceptors(new EncryptInterceptor(new DefaultNetEncryptService()),
            new DecryptInterceptor(new DefaultNetDecryptService()));
        // 拦截器：增加数据验证结果记录功能
        builder.addOkHttpNetInterceptor(new RequestRecordInterceptor());

        builder.addOkHttpInterceptor(new HostDROkHttpInterceptor());
        // 增加监听
        builder.eventListenerFactory(NetEventListener.FACTORY);
        if (LogHelper.logToConsole()) {
            builder.addOkHttpNetInterceptor(new RiverSuiteHelperInterceptor());
        }
        return builder.build();
    }

    /**
     * 重新加入队列
     *
     * @param dispatchMessage
     */
    private void requeue(NetRequestMessage dispatchMessage) {
        // Uses the same placement rule as enqueue but does not re-wrap the callback. Retries and
        // parked failures come back through here.
        if (dispatchMessage != null) {
            if(runningCount.get() < maxConcurrent) {
                runningCount.incrementAndGet();
                activeQueue.add(dispatchMessage);
            } else {
                waitingQueue.add(dispatchMessage);
            }
            dispatchQueue();
        }
    }

    private boolean resolveUrl(NetRequestMessage message) {
        boolean ret = true;
        // URLs that start with http pass unchanged. Any other string is parsed as JSON into
        // URLInfo: its url replaces the message URL and its host becomes a Host header, with a
        // header map created if none exists. A parse failure returns false, so callers report the
        // URL as invalid.
        if (!message.getUrl().startsWith("http")) {
            URLInfo urlInfo;
            try {
                urlInfo = GsonWrapper.getGson().fromJson(message.getUrl(), URLInfo.class);

                message.setUrl(urlInfo.getUrl());
                Map<String, String> headers = message.getRequestHeaders();
                if (headers == null) {
                    headers = new HashMap<>(4);
                }
                headers.put("Host", urlInfo.getHost());
                message.setRequestHeaders(headers);
                ret = true;
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
        }
        return ret;
    }

}
