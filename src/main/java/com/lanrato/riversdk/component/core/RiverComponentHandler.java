/*
 * Finds and caches the ComponentHandler for a platform, separately for purchase, auth and social
 * components. Three pairs of static maps hold, per component type, the route path used to build a
 * handler through RiverRouter and the handlers already built. These maps are shared by every
 * instance. ConfigHelper binds one type's route map, handler map and PlatformInfo config map, and
 * its checked method is the gate: a platform passes when its PlatformInfo config reports
 * configured and a handler can be found or built. The matching PlatformInfo set method must
 * therefore run before checked can return true for that platform.
 */
package com.lanrato.riversdk.component.core;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.router.RiverRouter;
import com.lanrato.riversdk.router.core.model.Card;

import java.util.HashMap;
import java.util.Map;

public class RiverComponentHandler {
    private static final String LOG_TAG = "RiverComponentHandler";

    /**
     * handler container
     */
    protected final static Map<Platform, ComponentHandler> AUTH_HANDLER_MAP = new HashMap<>();
    /**
     * The static block below fills the route maps once and nothing here writes them again. Each
     * handler map starts empty and gains an entry the first time getHandelr builds a handler for a
     * platform.
     */
    protected final static Map<Platform, String> AUTH_ROUTE_PATH_MAP = new HashMap<>();
    protected final static Map<Platform, ComponentHandler> SOCIAL_HANDLER_MAP = new HashMap<>();
    protected final static Map<Platform, String> SOCIAL_ROUTE_PATH_MAP = new HashMap<>();
    protected final static Map<Platform, ComponentHandler> PURCHASE_HANDLER_MAP = new HashMap<>();
    protected final static Map<Platform, String> PURCHASE_ROUTE_PATH_MAP = new HashMap<>();


    static {
        // A platform missing from a type's route map never gets a handler for that type. For
        // example, KAKAO has only a social route, so an auth check on a configured KAKAO still
        // fails in checkedJar.
        SOCIAL_ROUTE_PATH_MAP.put(Platform.NAVER,"/naver/social");
        AUTH_ROUTE_PATH_MAP.put(Platform.NAVER,"/naver/auth");
        PURCHASE_ROUTE_PATH_MAP.put(Platform.GOOGLEPLAY,"/googleplay/purchasev9");
        AUTH_ROUTE_PATH_MAP.put(Platform.GOOGLEPLAY,"/googleplay/auth");
        PURCHASE_ROUTE_PATH_MAP.put(Platform.ONESTORE, "/onestore/purchase");
        PURCHASE_ROUTE_PATH_MAP.put(Platform.AMAZON, "/amazon/purchase");
        AUTH_ROUTE_PATH_MAP.put(Platform.TWITTER,"/twitter/auth");
        AUTH_ROUTE_PATH_MAP.put(Platform.HUAWEI,"/huawei/auth");
        PURCHASE_ROUTE_PATH_MAP.put(Platform.HUAWEI,"/huawei/purchase");
        AUTH_ROUTE_PATH_MAP.put(Platform.FACEBOOK,"/facebook/auth");
        SOCIAL_ROUTE_PATH_MAP.put(Platform.FACEBOOK,"/facebook/social");
        SOCIAL_ROUTE_PATH_MAP.put(Platform.LINE,"/line/social");
        AUTH_ROUTE_PATH_MAP.put(Platform.LINE,"/line/auth");
        SOCIAL_ROUTE_PATH_MAP.put(Platform.KAKAO,"/kakao/social");
        SOCIAL_ROUTE_PATH_MAP.put(Platform.TWITTER,"/twitter/social");
        PURCHASE_ROUTE_PATH_MAP.put(Platform.DMM,"/dmm/purchase");
        AUTH_ROUTE_PATH_MAP.put(Platform.DMM,"/dmm/auth");
        AUTH_ROUTE_PATH_MAP.put(Platform.VK,"/vk/auth");
        PURCHASE_ROUTE_PATH_MAP.put(Platform.SAMSUNG,"/samsung/purchase");
        AUTH_ROUTE_PATH_MAP.put(Platform.GOOGLE_PLAY_GAME,"/pgs/auth");
    }

    /**
     * 根据ComponentType获取对应的平台配置容器
     */
    protected static Map<Platform, PlatformInfo.PlatformConfig> getPlatformConfig(ComponentType type) {
        // PURCHASE reads the API-key configs, while AUTH, SOCIAL and any other type read the
        // app-id configs. As a result, one platform can count as configured for login but not for
        // purchase.
        switch (type) {
            case PURCHASE:
                return PlatformInfo.APIKEY_CONFIGS;
            case AUTH:
                return PlatformInfo.APPID_CONFIGS;
            case SOCIAL:
                return PlatformInfo.APPID_CONFIGS;
            default:
                return PlatformInfo.APPID_CONFIGS;
        }
    }

    /**
     * 根据ComponentType获取路由路径容器
     */
    protected static Map<Platform, String> getRoutePathMap(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return PURCHASE_ROUTE_PATH_MAP;
            case AUTH:
                return AUTH_ROUTE_PATH_MAP;
            case SOCIAL:
                return SOCIAL_ROUTE_PATH_MAP;
            default:
                return null;
        }
    }

    /**
     * 获取handler
     * @param handlerMap handler的容器
     * @param routeMap   handler的路由路径容器
     */
    protected static ComponentHandler getHandelr(PlatformInfo.Platform platform, Map<PlatformInfo.Platform, ComponentHandler> handlerMap, Map<PlatformInfo.Platform, String> routeMap) {
        // The cache is checked first, so a handler built once is reused for every later call with
        // that platform and handler map.
        if (handlerMap.containsKey(platform)) {
            return handlerMap.get(platform);
        } else {
            // With no route for this platform and type, there is no handler to build, and null is
            // returned.
            String path = routeMap.get(platform);
            if (StringVerifyUtil.isEmpty(path)) {
                return null;
            } else {
                // The card built from the path is navigated, and the result is cast to
                // ComponentHandler. For example, GOOGLEPLAY with the purchase maps builds
                // "/googleplay/purchasev9".
                Card card = RiverRouter.getInstance().build(path);
                if (card == null) {
                    return null;
                }
                Object cardObj = card.navigation();
                if (cardObj != null) {
                    ComponentHandler handler = (ComponentHandler) cardObj;
                    // Only a non-null result is cached, so a platform whose navigation returned
                    // null is tried again on the next call.
                    handlerMap.put(platform, handler);
                    return handler;
                }
            }
        }
        return null;
    }

    /**
     * 根据ComponentType获取handler容器
     */
    protected static Map<Platform, ComponentHandler> getHandlerMap(ComponentType type) {
        switch (type) {
            case PURCHASE:
                return PURCHASE_HANDLER_MAP;
            case SOCIAL:
                return SOCIAL_HANDLER_MAP;
            case AUTH:
                return AUTH_HANDLER_MAP;
            default:
                return null;
        }
    }

    protected ConfigHelper configHelper;

    /**
     * Created lazily on first use. Later calls return the same helper and ignore the type
     * argument, so one instance serves a single component type.
     */
    protected ConfigHelper getConfigHelper(ComponentType type) {
        if (this.configHelper == null) {
            this.configHelper = new ConfigHelper(type);
        }
        return configHelper;
    }

    /**
     * 辅助类，帮助验证，获取
     */
    public static class ConfigHelper {
        private Map<Platform, PlatformInfo.PlatformConfig> platformConfigMap;
        private Map<Platform, ComponentHandler> handlerMap;
        private Map<Platform, String> routePathMap;

        /**
         * The handler map chosen here is the shared static one, so a handler cached through this
         * helper is seen by every other helper and caller using the same type.
         */
        public ConfigHelper(ComponentType type) {
            routePathMap = getRoutePathMap(type);
            handlerMap = getHandlerMap(type);
            platformConfigMap = getPlatformConfig(type);
        }

        /**
         * 获取统一的配置，判断
         */
        public boolean checked(Platform platform) {
            // Checks through the same helper run one at a time. The order is: platform given,
            // config complete, then handler present. The first failure returns false.
            synchronized (this) {
                if (platform == null) {//是否设置平台
                    return false;
                }
                // A platform with no entry in the config map fails here. Examples are NULL and
                // THIRD_PARTY for any type, or ONESTORE on an auth or social helper.
                if (platformConfigMap.get(platform) == null || !platformConfigMap.get(platform).isConfigured()) {//对应的平台是否已经配置完整，比如需要appId
                    LogHelper.e(LOG_TAG, "请配置 " + platform + " 参数!!");
                    return false;
                }
                if (!checkedJar(platform)) {//检验jar包
                    return false;
                }
                return true;
            }
        }

        /**
         * 获取handler是否存在。
         */
        public boolean checkedJar(Platform platform) {
            ComponentHandler mHandler = null;
            // Can be called on its own as well as from checked. It returns true once a handler is
            // cached or can be built now, and logs an error otherwise.
            synchronized (handlerMap) {
                if (handlerMap.containsKey(platform)) {
                    mHandler = handlerMap.get(platform);
                } else {
                    mHandler = getHandelr(platform, handlerMap, routePathMap);
                }
            }
            if (mHandler == null) {
                LogHelper.e(LOG_TAG, "未找到 " + platform + " 的JAR包！");
                return false;
            }
            return true;
        }
    }

}
