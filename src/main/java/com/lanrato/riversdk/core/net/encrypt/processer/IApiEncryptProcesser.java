/*
 * Per-API hook that adjusts the outgoing encrypted parameters using the raw ones.
 */
package com.lanrato.riversdk.core.net.encrypt.processer;

import java.util.Map;

public interface IApiEncryptProcesser {
    void process(Map<String, String> rawParams, Map<String,String> encryptParams);
    String getName();
}
