/*
 * Registers a class under a route path. Each annotated class has a route class
 * com.lanrato.riversdk.router.routes.RiverRouter$$Serivces<path with '/' as '$'> that
 * RiverRouterImpl loads by name.
 */
package com.lanrato.riversdk.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RiverRoute {

    /**
     * "/group/name"
     */
    String path();

    /**
     * Defaults to the text between the path's first two '/'.
     */
    String group() default "";
}
