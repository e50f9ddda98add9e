/*
 * Kind of platform component a handler serves.
 */
package com.lanrato.riversdk.component.core.model;

public enum ComponentType {
    PURCHASE,
    SOCIAL,
    AUTH
}
