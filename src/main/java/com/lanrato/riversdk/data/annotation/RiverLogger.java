/*
 * Marks classes and members whose calls the SDK's build logs. The build's all-open compiler
 * plugin is keyed on this annotation, so marked Kotlin classes stay open for subclassing.
 */
package com.lanrato.riversdk.data.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface RiverLogger {
}
