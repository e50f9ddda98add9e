/*
 * Marks the SDK's data entities (settings, domain and score beans) that are parsed from and kept
 * as server data.
 */
package com.lanrato.riversdk.core.base;

public interface BaseEntityInterface {
}
