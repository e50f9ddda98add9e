/*
 * Keeps a process-wide queue of SDKWebView instances so pages can open in a WebView that already
 * exists. Views are created on a MutableContextWrapper around the application context, and each
 * time one is handed out its base context is switched to the caller's. Views are added by
 * idle-time pre-creation, by pushWebView, and by peekWebView; getWebView removes them, preferring
 * a matching tag, and builds a fresh unpooled view when the queue is empty.
 */
package com.lanrato.riversdk.core.webveiew;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

public class WebViewPool<T extends SDKWebView> {
    public static final String TAG = "WebViewPool";

    /**
     * 内存队列
     */
    private static final Deque<SDKWebView> pool = new ArrayDeque<>();
    /**
     * Class used by createWebView; defaults to SDKWebView and can be changed with setWebViewClass
     * before views are created.
     */
    private Class<T> webViewClass = (Class<T>) (Class) SDKWebView.class;

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An empty tag skips tag matching, so the head of the queue is taken.
     */
    public SDKWebView getWebView(Context context) {
        return getWebView(context, "");
    }

    /**
     * Takes a view bound to the application context and puts it back at the tail, so it stays
     * pooled while the caller holds the same instance; with a tag it can later be found by
     * getWebView.
     */
    public SDKWebView peekWebView(Context context, String tag) {
        SDKWebView webView = getWebView(context.getApplicationContext(), tag);
        pool.offer(webView);
        return webView;
    }

    /**
     * 当主线程空闲的时候，预创建WebView。
     */
    @MainThread
    public void preCreateWebView() {
        // The handler runs each time the main looper goes idle. From an empty queue, the first
        // idle adds one view (size 1), the next adds a second (size 2), and later idles add
        // nothing while the size stays at PRECREATE_LIMIT.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (pool.size() < PRECREATE_LIMIT) {
                    LogHelper.i(TAG, "precreate webview when the main thread is idle.");
                    T created = createWebView(webViewClass);
                    if (created != null) {
                        pool.offer(created);
                    }
                }
                // Returning true keeps the handler registered, so it refills the queue whenever
                // views are taken out.
                return true;
            }
        });
    }

    /**
     * No duplicate check or size limit is applied.
     */
    public void pushWebView(SDKWebView webView) {
        pool.offer(webView);
    }

    public void setWebViewClass(Class<T> clazz) {
        webViewClass = clazz;
    }

    /**
     * 如果传入字符串tag，则优先按照tag匹配。
     */
    public SDKWebView getWebView(Context context, String tag) {
        // 优先从队列里获取
        if (pool != null && !pool.isEmpty()) {
            SDKWebView webView = null;
            // The first pooled view whose tag equals the requested one is removed and returned.
            if (!TextUtils.isEmpty(tag)) {
                Iterator<SDKWebView> iterator = pool.iterator();
                while (iterator.hasNext()) {
                    SDKWebView candidate = iterator.next();
                    if (tag.equals(candidate.getTag())) {
                        iterator.remove();
                        webView = candidate;
                        break;
                    }
                }
            }
            // Without a tag match the head is used and retagged with the requested tag, replacing
            // whatever tag it had, including with an empty string.
            if (webView == null) {
                webView = pool.poll();
                webView.setTag(tag);
            }
            LogHelper.i(TAG, "get webview from memory.");
            // Switching the wrapper's base context lets a view built on the application context
            // act under the caller's context, such as an Activity.
            if (webView.getContext() instanceof MutableContextWrapper) {
                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) webView.getContext();
                mutableContextWrapper.setBaseContext(context);
            }
            return webView;
        }

        // 池子里没有则去创建，此时不放池子里。
        T webView = createWebView(webViewClass);
        if(webView != null && !TextUtils.isEmpty(tag)) {
            webView.setTag(tag);
        }

        if (webView != null && webView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper mMutableContextWrapper = (MutableContextWrapper) webView.getContext();
            mMutableContextWrapper.setBaseContext(context);
        }
        return webView;
    }

    /**
     * Views are created on a fresh MutableContextWrapper so their context can be swapped later. A
     * subclass needs a public constructor taking exactly MutableContextWrapper; any reflection
     * failure is printed and null is returned.
     */
    private T createWebView(Class<T> clazz) {
        LogHelper.i(TAG, "createWebView.");
        // 使用MutableContextWrapper，以便取出时替换Context
        MutableContextWrapper mutableContextWrapper = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
        if (clazz == SDKWebView.class) {
            return (T) new SDKWebView(mutableContextWrapper);
        } else {
            try {
                Constructor<T> constructor = clazz.getConstructor(MutableContextWrapper.class);
                return constructor.newInstance(mutableContextWrapper);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single pool
     * lazily.
     */
    private static class InstanceHolder {
        private static final WebViewPool INSTANCE = new WebViewPool();
    }

    /**
     * Caps only idle-time pre-creation; pushWebView and peekWebView can grow the queue beyond it.
     */
    private static final int PRECREATE_LIMIT =2;
}
