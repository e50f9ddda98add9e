/*
 * Declares a variant's name and the class name of its concrete implementation.
 */
package com.lanrato.riversdk.global.resources;

public interface Variant {

    /**
     * 具体variant实现类的类名
     */
    String CONCRETE_VARIANT = "com.lanrato.riversdk.global.resource.ConcreteVariant";

    /**
     * 当前variant对应的变种名
     */
    String getVariantName();
}
