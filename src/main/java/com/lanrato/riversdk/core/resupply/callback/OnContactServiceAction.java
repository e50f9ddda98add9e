/*
 * Resupply result callback that can also request contacting customer service.
 */
package com.lanrato.riversdk.core.resupply.callback;

public interface OnContactServiceAction<T> extends ResupplyCallback<T> {

    void onContactService();
}
