/*
 * A route class: gives the RouteInfo of one path.
 */
package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

public interface IRouteInfo {

    RouteInfo getRouteInto();
}
