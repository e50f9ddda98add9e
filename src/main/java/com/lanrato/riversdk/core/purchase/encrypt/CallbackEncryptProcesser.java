/*
 * Copies only orderId from the old parameters into the new ones, using an empty string when it is
 * missing or null, so the new map always has that key.
 */
package com.lanrato.riversdk.core.purchase.encrypt;

import com.lanrato.riversdk.core.net.encrypt.processer.IApiEncryptProcesser;

import java.util.Map;

public class CallbackEncryptProcesser implements IApiEncryptProcesser {
    @Override
    public void process(Map<String, String> oldParams, Map<String, String> newParams) {
        final String orderId = "orderId";
        String orderIdText = oldParams.get(orderId) == null ? "" : oldParams.get(orderId);
        newParams.put(orderId, orderIdText);
    }

    @Override
    public String getName() {
        return "CallbackEncryptProcesser";
    }
}
