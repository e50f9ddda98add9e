/*
 * What a route leads to: an Activity to start or a service object to hand out.
 */
package com.lanrato.riversdk.router.annotation.model;

public enum RouteType {
    ACTIVITY,
    CUSTOM_SERVICE,
    UNKNOWN
}
