/*
 * Something that holds listeners on a view and can release them.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

public interface Dispose {
    void dispose();
}
