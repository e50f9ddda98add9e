/*
 * Result of a platform authorisation step: success with its data, a failure, an error with extra
 * details, or a cancel by the user.
 */
package com.lanrato.riversdk.core.auth.listener;

import java.util.Map;

public interface AuthListener<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMsg);

    void onError(int errorCode, String errorMsg, Map<String, String> params);

    void onCancel();
}
