/*
 * Wraps Java reflection for loading classes by name, building instances through constructors and
 * reading declared fields, including static ones. Each method catches the reflection exceptions it
 * expects, logs them and returns null, so null means either failure or a genuinely null value.
 * Nothing is cached: every call repeats Class.forName and the member lookup. Besides
 * getDeclaredConstructor, which uses getDeclaredConstructor, reflectGetStaticValue and
 * reflectGetValue force access with setAccessible(true) rather than going through accessible().
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ReflectUtil {

    public final static String TAG = "ReflectUtil";

    /**
     * 此accessable方法保证外部调用的成员变量，方法可以不需要设置accessable
     *
     * @param accessibleObject
     * @param <T>
     *
     * @return
     */
    public static <T extends AccessibleObject> T accessible(T accessibleObject) {
        // Leaves a public member of a public class untouched, since it is already reachable;
        // anything else is made accessible with setAccessible(true) and returned, so calls can be
        // chained. A null argument returns null.
        if (accessibleObject == null) {
            return null;
        }
        if (accessibleObject instanceof Member) {
            Member member = (Member) accessibleObject;
            if (Modifier.isPublic(member.getModifiers()) &&
                    Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
                return accessibleObject;
            }
        }
        if (!accessibleObject.isAccessible()) {
            accessibleObject.setAccessible(true);
        }
        return accessibleObject;
    }


    /**
     * Maps the name of each static field declared on the class, private ones included, to its
     * value; instance fields are skipped, as there is no object to read them from. Returns null
     * for an empty class path or a class that cannot be loaded.
     */
    public static HashMap<String, Object> getAllFieldAndValue(String clazzPath) {
        LogHelper.e(TAG, "getAllFieldAndValue clazzPath = " + clazzPath);
        HashMap<String, Object> fieldNameAndValues = new HashMap<>();

        if (StringVerifyUtil.isEmpty(clazzPath)) {
            return null;
        }

        try {
            Class clazz = Class.forName(clazzPath);
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String fieldName = field.getName();
                Object fieldValue = accessible(field).get(null);

                LogHelper.w(TAG, "fieldName = " + fieldName + " fieldValue = " + fieldValue);

                fieldNameAndValues.put(fieldName, fieldValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Replaces the partly filled map with null, so callers never see a partial result.
            fieldNameAndValues = null;
            LogHelper.e(TAG, "getAllFileldAndValue error:", e);
        }

        return fieldNameAndValues;
    }


    /**
     * @param objClazz           要获取的类
     * @param typeArgsReferences 类型数组，类型必须是相应类的类型
     *
     * @return
     */
    public static Constructor getDeclaredConstructor(Class objClazz, Class<?>[] typeArgsReferences) {

        // Unlike getObject, getDeclaredConstructor also finds non-public constructors; null when
        // no constructor matches the parameter types exactly. objClazz must be non-null because it
        // is logged before the try.
        LogHelper.i(TAG, "getConstructor clazz = " + objClazz.getCanonicalName());

        try {
            Constructor constructor;

            constructor = objClazz.getDeclaredConstructor(typeArgsReferences);
            // Required before newInstance on a private or package-private constructor.
            constructor.setAccessible(true);

            return constructor;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getConstructor NoSuchMethodException:" + e);
        }
        return null;
    }


    /**
     * 反射获取对象
     * <p>
     * Reflection object
     *
     * @param classPath
     *
     * @return
     */
    public static Object getObject(String classPath) {
        // Creates an instance through the public no-argument constructor; null for an empty path,
        // a missing class, or a class that is abstract, an interface or has no such constructor.
        LogHelper.i(TAG, "getObject classPath = " + classPath);
        Object newObject = null;

        if (StringVerifyUtil.isEmpty(classPath)) {
            return newObject;
        }

        Class newClass = null;
        try {
            newClass = Class.forName(classPath);

            newObject = newClass.newInstance();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject ClassNotFoundException:", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:", e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:", e);
        }

        return newObject;
    }


    /**
     * 反射获取类中静态变量值
     * <p>
     * Reflect and get values in a class
     *
     * @param clazzPath 类地址
     * @param fieldName 变量名
     *
     * @return
     */
    public static String reflectGetStaticValue(String clazzPath, String fieldName) {
        // Returns the static field's value as text, or null on failure; a field holding null comes
        // back as the text "null", not null. Only fields declared directly on the class are found.
        LogHelper.i(TAG, "reflectGetStaticValue clazzPath = " + clazzPath + " fieldName=" + fieldName);

        String fieldValue = null;

        if (StringVerifyUtil.isEmpty(clazzPath)) {
            return fieldValue;
        }

        try {
            Class clazz = Class.forName(clazzPath);
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object object = field.get(null);
            fieldValue = String.valueOf(object);
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reflectGetStaticValue error", e);
        }

        return fieldValue;

    }

    /**
     * 反射获取对象中变量的值
     * <p>
     * Reflect and get values in a object
     *
     * @param clazz     对象
     * @param fieldName 变量名
     *
     * @return
     */
    public static Object reflectGetValue(Object clazz, String fieldName) {
        // Reads a field declared directly on the object's runtime class; fields inherited from
        // superclasses throw NoSuchFieldException and give null. clazz must be non-null, since it
        // is dereferenced for logging before the try.
        LogHelper.i(TAG, "reflectGetValue clazz = " + clazz.getClass().getCanonicalName() + " fieldName=" + fieldName);

        Object fieldValue = null;
        try {
            Class clazzObj = clazz.getClass();
            Field field = clazzObj.getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = field.get(clazz);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reflectGetValue error", e);
        }

        return fieldValue;

    }

    /**
     * 反射获取对象
     * <p>
     * Reflection object
     *
     * @param classPath
     * @param typeArgsReferences 类型数组，类型必须是相应类的类型
     * @param initargs           实参数组
     *
     * @return
     */
    public static Object getObject(String classPath, Class<?>[] typeArgsReferences, Object[] initargs) {

        // Both arrays must be non-null because their lengths are read for logging before the try;
        // a null class path only passes that point if the arrays are valid.
        LogHelper.i(TAG, "getObject classPath = " + classPath + " type length = " + typeArgsReferences.length + " params length = " + initargs.length);

        Object newObject = null;

        if (StringVerifyUtil.isEmpty(classPath)) {
            return newObject;
        }

        Class objectClass;
        try {
            objectClass = Class.forName(classPath);

            Constructor constructor;

            // getConstructor matches public constructors only, and the parameter types must equal
            // the declared ones exactly (int.class, not Integer.class, for primitives).
            constructor = objectClass.getConstructor(typeArgsReferences);
            constructor.setAccessible(true);

            newObject = constructor.newInstance(initargs);


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject ClassNotFoundException:" + e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:" + e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
        }

        return newObject;
    }


    /**
     * @param objClazz           要获取的类
     * @param typeArgsReferences 类型数组，类型必须是相应类的类型
     * @param initargs           实参数组
     *
     * @return
     */
    public static Object getObject(Class objClazz, Class<?>[] typeArgsReferences, Object[] initargs) {

        // Same as the class-path overload, but the class is passed in; objClazz and both arrays
        // must be non-null because they are read before the try.
        LogHelper.i(TAG, "getObject clazz = " + objClazz.getCanonicalName() + " type length = " + typeArgsReferences.length + " params length = " + initargs.length);

        Object newObject = null;


        try {
            Constructor constructor;

            // Public constructors only, matched exactly by parameter types; an exception thrown by
            // the constructor itself arrives as InvocationTargetException and results in null.
            constructor = objClazz.getConstructor(typeArgsReferences);
            constructor.setAccessible(true);

            newObject = constructor.newInstance(initargs);


        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject NoSuchMethodException:" + e);
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InstantiationException:" + e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject IllegalAccessException:" + e);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getObject InvocationTargetException:" + e);
        }

        return newObject;
    }


}
