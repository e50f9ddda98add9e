/*
 * Result of a network request: the parsed response, or an error message.
 */
package com.lanrato.riversdk.core.callback;

public interface NetCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String errorMsg);
}
