/*
 * Creates objects by class name, first asking ObjectProvider and falling back to ReflectUtil
 * whenever the provider returns null. The two overloads differ only in whether constructor
 * parameter types and arguments are passed along, and each returns whichever result it gets
 * without checking it further.
 */
package com.lanrato.riversdk.core.util;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.dereflection.ObjectProvider;

public class ObjectUtil {
    /**
     * Creates an object through ObjectProvider, falling back to reflection.
     */
    public static Object getObject(String className) {
        Object object = ObjectProvider.provideObject(className);
        if (object != null) {
            return object;
        } else {
            return ReflectUtil.getObject(className);
        }
    }

    /**
     * Creates an object with the given constructor arguments through ObjectProvider, falling back to reflection.
     */
    public static Object getObject(String className, Class<?>[] classes, Object[] params) {
        Object object = ObjectProvider.provideObject(className, classes, params);
        if (object != null) {
            return object;
        } else {
            return ReflectUtil.getObject(className, classes, params);
        }
    }
}
