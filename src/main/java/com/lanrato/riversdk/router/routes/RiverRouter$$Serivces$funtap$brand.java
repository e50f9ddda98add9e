/*
 * Route class for @RiverRoute path "/funtap/brand": RiverRouterImpl loads it by name and caches its
 * RouteInfo.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.global.resource.FuntapBrandAdapter;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$funtap$brand implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, FuntapBrandAdapter.class, "/funtap/brand", "funtap");
    }
}
