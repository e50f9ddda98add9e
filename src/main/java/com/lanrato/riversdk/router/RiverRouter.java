/*
 * Public entry point of the router: a lazily created singleton that forwards every call unchanged
 * to the RiverRouterImpl singleton, which holds the initialized flag and the shared route state.
 * Callers run init first, then either build a Card from a path and pass it to navigation, or ask
 * navigation for a service by its interface class; destroy resets that state.
 */
package com.lanrato.riversdk.router;

import android.content.Context;

import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.model.Card;

/**
 * 路由框架
 */
public class RiverRouter {

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe without locking.
     */
    private static class RiverRouterHolder {
        private static final RiverRouter INSTANCE = new RiverRouter();
    }

    public static RiverRouter getInstance() {
        return RiverRouterHolder.INSTANCE;
    }

    /**
     * 构建导航
     *
     * @param path 路径
     */
    public Card build(String path) {
        return RiverRouterImpl.getInstance().build(path);
    }

    /**
     * 销毁路由框架。
     */
    public synchronized void destroy() {
        RiverRouterImpl.getInstance().destroy();
    }

    /**
     * 初始化路由框架。
     *
     * @param application {@link Context}
     */
    public void init(Context application) {
        RiverRouterImpl.getInstance().init(application);
    }

    /**
     * 导航至指定服务的实现。
     *
     * @param service 服务接口类型
     * @param <T>     服务实现类
     */
    public <T> T navigation(Class<? extends T> service) {
        return RiverRouterImpl.getInstance().navigation(service);
    }

    /**
     * 构建导航
     *
     * @param path  路径
     * @param group 目标所在组
     */
    public Card build(String path, String group) {
        return RiverRouterImpl.getInstance().build(path, group);
    }

    /**
     * 导航至指定路径的目标，并处理结果。
     *
     * @param context {@link Context}
     * @param card
     * @param requestCode
     * @param callback {@link NavigationCallback}
     */
    public Object navigation(Context context, Card card, int requestCode, NavigationCallback callback) {
        return RiverRouterImpl.getInstance().navigation(context, card, requestCode, callback);
    }
}
