/*
 * Route class for @RiverRoute path "/analyze/purchase": RiverRouterImpl loads it by name and caches its
 * RouteInfo.
 */
package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.annotation.model.RouteType;
import com.lanrato.riversdk.router.template.IRouteInfo;

public class RiverRouter$$Serivces$analyze$purchase implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() {
        return RouteInfo.build(RouteType.CUSTOM_SERVICE, PurchaseAnalyzeHandlerImpl.class, "/analyze/purchase", "core");
    }
}
