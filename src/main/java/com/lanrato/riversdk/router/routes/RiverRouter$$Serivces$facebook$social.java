/*
 * Route class for @RiverRoute path "/facebook/social": RiverRouterImpl loads it by name and caches its
 * RouteInfo.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$facebook$social implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, FacebookSocialHandler.class, "/facebook/social", "facebook");
    }
}
