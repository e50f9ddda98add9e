/*
 * Contract for turning a raw response body into the text passed on, given the request details and
 * a key.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import java.util.Map;

public interface INetDecryptService {
    String decrypt(String url, String host, String path, String httpMethod, Map<String, String> responseHeaders, String key, String responseStr);
}
