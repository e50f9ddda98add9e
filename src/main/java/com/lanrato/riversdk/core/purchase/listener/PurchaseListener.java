/*
 * Result of one purchase step (init, query, order, purchase, consume, deliver ...): success with
 * the step's data, a failure answered by the store or server, an error with extra details, or a
 * cancel by the user.
 */
package com.lanrato.riversdk.core.purchase.listener;

import java.util.Map;

public interface PurchaseListener<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMsg);

    void onError(int errorCode, String errorMsg, Map<String, Object> extInfo);

    void onCancel();
}
