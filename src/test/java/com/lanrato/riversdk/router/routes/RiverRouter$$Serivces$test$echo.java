package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Test route class for "/test/echo", named the way RiverRouterImpl looks route classes up.
 */
public class RiverRouter$$Serivces$test$echo implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, EchoService.class, "/test/echo", "test");
    }
}
