/*
 * Two ways to encrypt form parameters. One returns a flat map. The other, given a key, returns a
 * nested map whose KEY_PARAMS and KEY_HEADERS entries hold the new parameters and the extra
 * headers.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import java.util.Map;

public interface INetEncryptService {
    String KEY_PARAMS = "key_params";
    String KEY_HEADERS = "key_headers";
    Map<String, Map<String, String>> encrypt(String url, String host, String path, String httpMethod, String key, Map<String, String> params, Map<String, String> headers);

    Map<String, String> encrypt(String url, String host, String path, String httpMethod, Map<String, String> params, Map<String, String> headers);
}
