/*
 * Async result callback carrying either a value or a failure.
 */
package com.lanrato.riversdk.core.firebase;

public interface FirebaseCallback<T> {

    void onFailed(int resultCode, String msg);

    void onSuccess(T t);
}
