/*
 * Resolves route paths and service interface names to destinations kept in RouterCenter's shared
 * maps, then either starts an Activity or returns a cached service instance. build turns a path
 * into a Card, and navigation fills that Card through resolveRoute. On a cache miss, resolveRoute
 * loads a generated route-info class by reflection, caches its RouteInfo and retries. Service
 * objects are built once per class and initialised with the context given to init. Every entry
 * point except init and destroy stops early until init has set the flag.
 */
package com.lanrato.riversdk.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.core.NavigationCallback;
import com.lanrato.riversdk.router.core.RouterCenter;
import com.lanrato.riversdk.router.core.model.Card;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteInfo;
import com.lanrato.riversdk.router.template.IRouteRoot;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.template.IServicesGroup;
import com.lanrato.riversdk.router.utils.ClassUtils;
import com.lanrato.riversdk.router.utils.Logger;

public final class RiverRouterImpl {

    /**
     * Bound to the main looper, so runOnMainThread can move Activity launches off background
     * threads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static and volatile so every thread sees the latest init/destroy state before touching
     * RouterCenter.
     */
    private static volatile boolean initialized = false;
    /**
     * Kept from init, then handed to new services and used by dispatchNavigation when the caller
     * passes no context.
     */
    private static volatile Context appContext = null;

    private static class RiverRouterImplHolder {
        private static final RiverRouterImpl INSTANCE = new RiverRouterImpl();
    }

    public static RiverRouterImpl getInstance() {
        return RiverRouterImpl.RiverRouterImplHolder.INSTANCE;
    }



    /**
     * Takes the text between the first and second '/' as the group, so "/user/login" gives "user".
     * The first check only logs, and the substring still runs. A path with no second '/' makes
     * indexOf return -1, and "a/b" or "//x" give an empty group; each of these ends in the catch
     * and returns null.
     */
    private String getDefaultGroup(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {//先检查
            Logger.e("RiverRouter::", "RiverRouter::Get the default group failed, the path must be start with '/' " +
                    "and contain more than 2 '/'!");
        }

        try {//再截取
            String defaultGroup = path.substring(1, path.indexOf("/", 1));

            if (TextUtils.isEmpty(defaultGroup)) {
                throw new RuntimeException("RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
            } else {
                return defaultGroup;
            }
        } catch (Exception e) {
            Logger.w("RiverRouter::", "Failed to Get default group! " + e.getMessage());
            return null;
        }
    }

    /**
     * Before init this returns an empty Card instead of throwing, while an empty path throws; the
     * derived group may be null.
     */
    public Card build(String path) {
        Logger.i("RiverRouter::", "build path=" + path);

        if (!initialized) {
            Logger.e("RiverRouter::", "Invoke init(context) first!");
            return new Card();
        }

        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("RiverRouter::path is invalid!");
        } else {
            return new Card(path, getDefaultGroup(path));
        }
    }

    /**
     * The flag is cleared first so that concurrent callers stop at their init check; synchronized
     * with init so the two never interleave.
     */
    public synchronized void destroy() {
        Logger.i("RiverRouter::", "destroy");
        initialized = false;
        RouterCenter.clear();
    }

    public synchronized void init(Context application) {
        Logger.i("RiverRouter::", "init");
        initialized = true;
        appContext = application;
    }

    /**
     * Returns null before init; otherwise the service is looked up by its class name.
     */
    public <T> T navigation(Class<? extends T> service) {
        Logger.i("RiverRouter::", "navigation service=" + (null == service ? "" : service.getName()));
        if (!initialized) {
            Logger.e("RiverRouter::", "Invoke init(context) first!");
            return null;
        }

        return navigateService(service);
    }

    /**
     * Scans the generated routes package. Classes with the services prefix fill servicesIndex, and
     * root classes fill groupsIndex. The first failure ends the scan and is only printed.
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    private void loadRoutes(Context context) {
        Logger.i("RiverRouter::", "loadRoutes");
        if (!initialized) {
            Logger.e("RiverRouter::", "Invoke init(context) first!");
            return;
        }

        try {
            for (String className : ClassUtils.getFileNameByPackageName(context, "com.lanrato.riversdk.router.routes")) {
                if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Serivces")) {
                    ((IServicesGroup) (Class.forName(className).getConstructor().newInstance()))
                            .loadInto(RouterCenter.servicesIndex);
                } else if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Root")) {
                    ((IRouteRoot) (Class.forName(className).getConstructor().newInstance()))
                            .loadInto(RouterCenter.groupsIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The route is resolved before any callback fires. notFound therefore follows a throw from
     * resolveRoute, and onFound comes only once the Card has its destination, type and service.
     * The method returns the service for CUSTOM_SERVICE routes and null in every other case,
     * failures included.
     */
    public Object navigation(final Context context, final Card card, final int requestCode, final NavigationCallback callback) {
        Logger.i("RiverRouter::", "card=" + StringVerifyUtil.objectToString(card) + "requestCode=" + requestCode);
        if (!initialized) {
            Logger.e("RiverRouter::", "Invoke init(context) first!");
            return null;
        }

        if (card == null || !card.isValid()) {
            Logger.e("RiverRouter::", "card is null or invalid!");
            return null;
        }

        try {
            resolveRoute(card);
        } catch (Exception e) {
            Logger.w("RiverRouter::", e.getMessage());
            Logger.w("RiverRouter::", "There's no route matched!\n" +
                    " Path = [" + card.getPath() + "]\n" +
                    " Group = [" + card.getGroup() + "]");
            if (null != callback) {
                callback.notFound(card);
            }
            return null;
        }

        if (null != callback) {
            callback.onFound(card);
        }

        return dispatchNavigation(context, card, requestCode, callback);
    }

    /**
     * Here the caller names the group, so the path needs no '/' layout; both values must be
     * non-empty or this throws.
     */
    public Card build(String path, String group) {
        Logger.i("RiverRouter::", "build path=" + path + " group=" + group);
        if (!initialized) {
            Logger.e("RiverRouter::", "Invoke init(context) first!");
            return new Card();
        }

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("RiverRouter::path or group is invalid!");
        } else {
            return new Card(path, group);
        }
    }

    /**
     * Fills the Card from RouterCenter.routes, keyed by path. Any reflection failure, or a
     * generated class that is not an IRouteInfo, reaches the caller as a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    private synchronized void resolveRoute(Card card) {
        if (null == card) {
            throw new RuntimeException("RiverRouter::card is null!");
        }

        RouteInfo routeInfo = RouterCenter.routes.get(card.getPath());
        if (null == routeInfo) {

            // The generated class name is the path with each '/' turned into '$': "/user/login"
            // becomes com.lanrato.riversdk.router.routes.RiverRouter$$Serivces$user$login.
            String routeRootName = "RiverRouter$$Serivces" + card.getPath().replace('/', '$');
            String className = "com.lanrato.riversdk.router.routes." + routeRootName;
            try {
                Object instance = ReflectUtil.getObject(className);
                if (instance instanceof IRouteInfo) {
                    IRouteInfo routeInto = (IRouteInfo) instance;

                    RouterCenter.routes.put(card.getPath(), routeInto.getRouteInto());
                } else {
                    throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath()
                            + "], in group [" + card.getGroup() + "]");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("RiverRouter::Fatal exception when loading services. [" + e.getMessage() + "]");
            }

            // Re-enters with the route just cached, so the else branch can fill the Card.
            resolveRoute(card);
        } else {
            card.setDestination(routeInfo.getDestination());
            card.setType(routeInfo.getType());

            // Only CUSTOM_SERVICE needs extra work. One instance per destination class is created
            // lazily, initialised with appContext and stored in RouterCenter.services for reuse.
            switch (routeInfo.getType()) {
                case CUSTOM_SERVICE:
                    Class<? extends IServices> destination = ((Class<? extends IServices>) routeInfo.getDestination());
                    IServices instance = RouterCenter.services.get(destination);
                    // If construction or init throws, the error is only logged and the Card gets a
                    // null service. Nothing is cached, so the next resolve tries again.
                    if (null == instance) {
                        try {
                            IServices newInstance = (destination.getConstructor().newInstance());
                            newInstance.init(appContext);
                            RouterCenter.services.put(destination, newInstance);
                            instance = newInstance;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e("RiverRouter::", "Init services failed! " + e.getMessage());
                        }
                    }
                    card.setServices(instance);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves the service Card like a path route, so the caller gets the shared cached instance.
     * Any exception, including a null class making getName throw, is logged and yields null.
     */
    @SuppressWarnings("unchecked")
    private <T> T navigateService(Class<? extends T> service) {
        try {
            Card serviceCard = findServiceCard(service.getName());
            if (null == serviceCard) {
                return null;
            }
            resolveRoute(serviceCard);
            return (T) serviceCard.getServices();
        } catch (Exception e) {
            Logger.w("RiverRouter::", e.getMessage());
            return null;
        }
    }

    /**
     * servicesIndex is keyed by fully qualified interface name, and its RouteInfo supplies the
     * path and group.
     */
    private Card findServiceCard(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            Logger.i("RiverRouter::", "serviceName is empty!!");
            return null;
        }

        RouteInfo routeInfo = RouterCenter.servicesIndex.get(serviceName);
        if (null != routeInfo) {
            return new Card(routeInfo.getPath(), routeInfo.getGroup());
        } else {
            return null;
        }
    }

    /**
     * On a path miss, instantiates the IRouteGroup registered for the Card's group, lets it load
     * that group's routes, and retries. A group with no entry throws.
     */
    @Deprecated
    @SuppressWarnings("unchecked")
    private synchronized void loadRouteGroup(Card card) {
        if (null == card) {
            throw new RuntimeException("RiverRouter::card is null!");
        }

        RouteInfo routeInfo = RouterCenter.routes.get(card.getPath());
        if (null == routeInfo) {//如果路由中心中没有该路径
            Class<?> groupMeta = RouterCenter.groupsIndex.get(card.getGroup());

            if (null == groupMeta) {
                throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath()
                        + "], in group [" + card.getGroup() + "]");
            } else {//动态加载本组路由表至完整的路由中心
                try {
                    IRouteGroup iGroupInstance = (IRouteGroup) groupMeta.getConstructor().newInstance();
                    iGroupInstance.loadInto(RouterCenter.routes);
                    // With the entry removed, a path that is still missing after its group has
                    // loaded reaches the null-group branch and throws instead of reloading the
                    // group.
                    RouterCenter.groupsIndex.remove(card.getGroup());
                } catch (Exception e) {
                    throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                }

                // 再次前往路由中心查找
                loadRouteGroup(card);
            }
        } else { // 如果能获取到，设置 card 的新属性以便后续操作
            card.setDestination(routeInfo.getDestination());
            card.setType(routeInfo.getType());

            switch (routeInfo.getType()) {
                case CUSTOM_SERVICE:
                    Class<? extends IServices> destination = ((Class<? extends IServices>) routeInfo.getDestination());
                    IServices instance = RouterCenter.services.get(destination);
                    if (null == instance) {
                        try {
                            IServices newInstance = (destination.getConstructor().newInstance());
                            newInstance.init(appContext);
                            RouterCenter.services.put(destination, newInstance);
                            instance = newInstance;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e("RiverRouter::", "Init services failed! " + e.getMessage());
                        }
                    }
                    card.setServices(instance);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Falls back to appContext when the caller passes null. When called off the main thread,
     * ACTIVITY launches are posted, so this returns null before the Activity starts.
     */
    private Object dispatchNavigation(Context currentContext, final Card targetCard, final int requestCode, final NavigationCallback callback) {
        final Context resolvedContext = currentContext == null ? appContext : currentContext;

        switch (targetCard.getType()) {
            case CUSTOM_SERVICE:
                return targetCard.getServices();
            case ACTIVITY:
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startTarget(resolvedContext, targetCard, createIntent(resolvedContext, targetCard),
                                requestCode, callback);
                    }
                });
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * Flags of -1 are treated as unset. In that case a non-Activity context gets
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when an Activity is started outside an
     * Activity context. Any other flags replace that default entirely.
     */
    private Intent createIntent(Context context, Card card) {
        Intent intent = new Intent(context, card.getDestination());

        int flags = card.getFlags();
        if (-1 != flags) {
            intent.setFlags(flags);
        } else if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String action = card.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        return intent;
    }

    /**
     * A requestCode of 0 or more asks for a result, which only an Activity can request; a negative
     * code uses plain startActivity.
     */
    private void startTarget(Context context, Card card, Intent intent, int requestCode, NavigationCallback callback) {
        if (requestCode >= 0) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                Logger.w("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
                return;
            }
        } else {
            context.startActivity(intent);
        }

        if (null != callback) {
            callback.onSuccess(card);
        }
    }

    /**
     * Runs inline on the main thread; otherwise the runnable is posted and runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

}
