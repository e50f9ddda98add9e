/*
 * NetRequestMessage carries one network request: its url, method code, params and headers,
 * callback, queue priority, retry counters, loading flag, file name and path, and a UUID that
 * alone decides equality. Messages are built by constructors or taken from obtain(), which reuses
 * up to five recycled instances kept in a static deque guarded by poolLock. recycle() wipes the
 * per-request state, gives the message a new UUID and puts it back in the pool. The volatile inUse
 * flag ties these together: obtain sets it, recycle only acts when it is set, and recycle clears
 * it as its last step.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求消息，包含请求的url、参数、请求模式同步异步等
 */
public class NetRequestMessage {

    /**
     * isValid accepts only values from GET_SYNC to DOWNLOAD, so a new code outside 1..6 is
     * rejected unless that range check changes too.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod {
        int GET_SYNC = 0x01; // 同步get
        int GET_ASYNC = 0x02;// 异步get
        int POST_SYNC = 0x03;//同步post
        int POST_ASYNC = 0x04;//异步post
        int UPLOAD = 0x05; // 上传
        int DOWNLOAD = 0x06; // 下载
    }

    /**
     * NetRequestMessageQueue hands out larger values first, and in the shown code SUPER is
     * assigned only by isShowProgress when a live Activity is attached.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetPriority {

        int MIN = 1;
        int NORMAL = 2;
        int MAX = 3;
        int SUPER = 4; //有Loading的，优先级最高，外加判断Context是否有效
    }

    //类成员区域
    private static final Deque<NetRequestMessage> pool = new ArrayDeque<>(8);
    /**
     * ArrayDeque is not thread-safe, so every read or write of pool is done while holding this
     * lock.
     */
    private static final Object poolLock = new Object();
    /**
     * Once the pool holds five messages, recycle leaves further ones out and they are simply
     * garbage collected.
     */
    private static final int MAX_POOL_SIZE = 5;

    /**
     * 操作上下文，弹loading的时候需要传入
     * 使用软引用持有外部传入的Context
     */
    private SoftReference<Context> contextRef;

    /**
     * 当前请求在请求队列中的优先级,参见 {@link NetPriority}
     * 默认优先级为MIN，显示loading时会提升为SUPER
     */
    private int priority = NetPriority.MIN;
    private NetCallback callback;
    private String url;
    /**
     * Messages from the no-arg constructor or obtain() default to asynchronous POST until
     * setRequestMethod is called.
     */
    private int requestMethod = RequestMethod.POST_ASYNC;
    private Map<String,String> requestParams;
    private Map<String,String> requestHeaders;

    /**
     * 回调的时候判断重试的次数
     */
    private final AtomicInteger retryTimes = new AtomicInteger(0);

    /**
     * 默认不重试
     */
    private int maxRetryTimes = 0;

    /**
     *  是否要显示Loading UI
     * 默认不显示
     */
    private boolean showProgress = false;


    /**
     * 文件上传或下载使用的文件名
     */
    private String fileName;

    /**
     * 文件路径，上传、下载使用这个路径
     */
    private String filePath;

    /**
     * 当前请求的唯一ID，需要使用getter访问
     */
    private UUID requestId;
    /**
     * Volatile so a flag written on one thread is seen by pollFromPool on another; a message built
     * with a constructor starts false, so recycle returns immediately for it unless markInUse was
     * called.
     */
    private  volatile boolean inUse;

    public NetRequestMessage() {
        requestId = UUID.randomUUID();
    }
    /**
     * 返回对应的Context。如果对象被销毁或者为空，则返回null。
     * @return Context 可能为null
     */
    public Context getContext() {
        // The GC may clear a soft reference under memory pressure, so this also returns null once
        // the Context has been collected.
        return contextRef == null?null:contextRef.get();
    }

    public void setContext(Context context) {
        this.contextRef = new SoftReference<>(context);
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public NetCallback getCallback() {
        return callback;
    }

    public void setCallback(NetCallback callback) {
        this.callback = callback;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRetryTimes() {
        return retryTimes.get();
    }

    /**
     * Atomic so increments from different callback threads are not lost; only recycle puts the
     * count back to zero.
     */
    public void increaseRetryTimes(){
        retryTimes.incrementAndGet();
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public String getRequestId() {
        return requestId == null?"null":requestId.toString();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 是否要展示Loading界面
     * @return
     */
    public boolean isShowProgress() {
        // Reading this has side effects: with a valid Activity it raises priority to SUPER,
        // otherwise it clears showProgress until setShowProgress(true) is called again.
        // PriorityBlockingQueue places an element when it is inserted, so the raise only changes
        // queue order if this runs before the message is queued.
        if(showProgress){
            //此处判断contextRef是否是Activity，是否还存在，如果存在则可以弹loading，否则不弹
            if(getContext() instanceof Activity && CommonUtils.isValidActivity(getContext())){
                //进行优先级提升
                priority = NetPriority.SUPER;
            }else{
                showProgress = false;
            }
        }
        return showProgress;
    }
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     *
     * @param context 当前请求的上下文
     * @param url 请求的url
     * @param requestMethod 请求方法
     * @param requestParams 请求参数
     * @param callback 请求回调
     * @param <T>
     */
    public <T> NetRequestMessage(Context context, String url, int requestMethod, Map<String,String> requestParams,
                                 NetRequestManager.NetCallbackWrapper<T> callback) {
        // Unlike obtain(), this constructor leaves inUse false, so recycle() on such a message
        // does nothing.
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestParams = requestParams;
        this.callback = callback;
        requestId = UUID.randomUUID();
    }

    /**
     *
     * @param context 当前请求的上下文
     * @param url 请求的url
     * @param requestMethod 请求方法
     * @param headers 请求header头
     * @param requestParams 请求参数
     * @param callback 请求回调
     * @param <T>
     */
    public <T> NetRequestMessage(Context context, String url, int requestMethod, Map<String,String> headers,
                                 Map<String,String> requestParams,
                                 NetRequestManager.NetCallbackWrapper<T> callback) {
        this.contextRef = new SoftReference<>(context);
        this.url = url;
        this.requestMethod = requestMethod;
        this.requestHeaders = headers;
        this.requestParams = requestParams;
        this.callback = callback;
        requestId = UUID.randomUUID();
    }

    /**
     * 消息是否有效
     * @return true 有效，false 无效
     * 有效标注：至少url不能为空、请求方式必须合法
     */
    public boolean isValid() {
        // For example, a non-empty url with method 7 or 0 is invalid, while the same url with
        // UPLOAD (5) is valid.
        if(StringVerifyUtil.isNotEmpty(url) && (requestMethod >= RequestMethod.GET_SYNC
                && requestMethod <= RequestMethod.DOWNLOAD)) {

            return true;
        }else {
            return false;
        }
    }



    /**
     * 是否需要重试
     * @return true 可以重试，false 不可以重试
     * 可重试条件：1、允许最大重试次数大于0
     * 2、当前重试次数小于最大重试次数
     */
    public boolean needRetry() {
        // Example with maxRetryTimes 2: retryTimes 0 and 1 give true, 2 gives false; this check
        // never counts by itself, so the caller must call increaseRetryTimes on each attempt.
        if(maxRetryTimes > 0 && retryTimes.get() < maxRetryTimes){
            return true;
        }
        return false;
    }


    /**
     * 是否是重要请求
     * 定义：允许重试次数大于1
     * @return true 是重要请求 false 不重要
     */
    public boolean isImportant() {
        // A message allowed exactly one retry still needs retries but is not important.
        return maxRetryTimes > 1;
    }

    public static NetRequestMessage obtain() {
        // Polling and marking happen under one lock, so two concurrent callers never receive the
        // same pooled instance.
        synchronized (poolLock) {
            NetRequestMessage msg = pollFromPool();
            if (msg == null) {
                msg = new NetRequestMessage();
            }
            msg.markInUse();
            return msg;
        }
    }


    private static NetRequestMessage pollFromPool() {
        synchronized (poolLock) {
            NetRequestMessage pooled;
            // 跳过空的或仍在使用中的消息
            do {
                // Null entries and messages still marked in use are polled and dropped from the
                // deque, not returned; the loop ends at the first idle message or when the deque
                // is empty.
                if (pool.isEmpty()) {
                    return null;
                }
                pooled = pool.poll();
            } while (pooled == null || pooled.isInUse());
            return pooled;
        }
    }

    public void markInUse() {
        inUse = true;
    }
    public boolean isInUse() {
        return inUse;
    }
    public void recycle() {
        if (!inUse) {
            return;
        }
        // requestMethod, fileName and filePath go back to their defaults, so a reused message
        // starts as an asynchronous POST with no file.
        requestMethod = RequestMethod.POST_ASYNC;
        fileName = null;
        filePath = null;
        priority = NetPriority.MIN;
        callback = null;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        // A fresh UUID makes the reused object unequal to, and hash differently from, the request
        // it served before.
        requestId = UUID.randomUUID();
        maxRetryTimes = 0;
        retryTimes.set(0);
        showProgress = false;
        url = null;
        // A RequestEntity gets its own recycle, and any other map is cleared in place, so a map
        // passed to setRequestParams is emptied and should not be read by its owner afterwards.
        if (requestParams instanceof RequestEntity) {
            ((RequestEntity) requestParams).recycle();
        } else if (requestParams != null) {
            requestParams.clear();
        }
        requestParams = null;
        requestHeaders = null;
        synchronized (poolLock) {
            if (pool.size() < MAX_POOL_SIZE) {
                pool.add(this);
            }

        }
        // Cleared only after the message is already in the pool.
        inUse = false;
    }

    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextRef +
                ", callback=" + callback +
                ", requestId=" + requestId +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryTimes.get() +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse+
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetRequestMessage that = (NetRequestMessage) o;
        // Identity is the UUID alone, so two messages with the same url and params are still
        // different requests.
        return Objects.equals(requestId, that.requestId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestId);
    }
}
