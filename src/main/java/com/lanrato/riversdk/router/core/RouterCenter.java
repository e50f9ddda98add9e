/*
 * The router's shared tables: routes by path, service instances by class, service routes by
 * interface name and route groups by group name.
 */
package com.lanrato.riversdk.router.core;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IServices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RouterCenter {

    public static final Map<String, RouteInfo> routes = new ConcurrentHashMap<String, RouteInfo>();

    public static final Map<Class, IServices> services = new ConcurrentHashMap<Class, IServices>();

    public static final Map<String, RouteInfo> servicesIndex = new ConcurrentHashMap<String, RouteInfo>();

    public static final Map<String, Class<? extends IRouteGroup>> groupsIndex =
            new ConcurrentHashMap<String, Class<? extends IRouteGroup>>();

    public static void clear() {
        routes.clear();
        services.clear();
        servicesIndex.clear();
        groupsIndex.clear();
    }
}
