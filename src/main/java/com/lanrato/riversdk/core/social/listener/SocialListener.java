/*
 * Result of a social action (share, invite, friend list ...): success with its data, failure with
 * a code and message, an error with extra details, or cancel by the user.
 */
package com.lanrato.riversdk.core.social.listener;

import java.util.Map;

public interface SocialListener<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg, Map<String, Object> params);

    void onCancel();
}
