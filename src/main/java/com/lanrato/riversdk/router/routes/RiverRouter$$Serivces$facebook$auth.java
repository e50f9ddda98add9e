/*
 * Route class for @RiverRoute path "/facebook/auth": RiverRouterImpl loads it by name and caches its
 * RouteInfo.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$facebook$auth implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, FacebookAuthHandler.class, "/facebook/auth", "facebook");
    }
}
