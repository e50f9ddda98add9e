/*
 * Result of an internal asynchronous step: success with its data, a failure answered by the
 * server or platform, or an error.
 */
package com.lanrato.riversdk.core.callback;

public interface ResultCallback<T> {

    void onSuccess(int statusCode, T data);

    void onFailure(int statusCode, String errorMsg);

    void onError(int statusCode, String errorMsg);
}
