/*
 * Loads service routes, keyed by the service interface's name.
 */
package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

import java.util.Map;

public interface IServicesGroup {

    void loadInto(Map<String, RouteInfo> services);
}
