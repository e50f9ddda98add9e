/*
 * Loads the routes of one group, keyed by path.
 */
package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

import java.util.Map;

public interface IRouteGroup {

    void loadInto(Map<String, RouteInfo> routes);
}
