/*
 * Loads the route group classes, keyed by group name.
 */
package com.lanrato.riversdk.router.template;

import java.util.Map;

public interface IRouteRoot {

    void loadInto(Map<String, Class<? extends IRouteGroup>> groups);
}
