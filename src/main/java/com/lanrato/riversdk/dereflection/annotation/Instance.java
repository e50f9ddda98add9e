/*
 * Marks a class that ObjectProvider builds by name instead of through reflection.
 */
package com.lanrato.riversdk.dereflection.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instance {
}
