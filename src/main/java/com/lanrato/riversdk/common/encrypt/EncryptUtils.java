/*
 * Builds the text that map-based request signs hash, and decodes the hex-and-Base64 tokens of the
 * update check.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class EncryptUtils {

    public static String getEncryptStr(Map<String, String> params, String secretKey) {
        return getEncryptStr(params, secretKey, true);
    }

    /**
     * The entries sorted by key as k=v joined with '&', then the secret key appended as it is.
     *
     * @param skipEmpty whether entries with an empty or null value are left out
     */
    public static String getEncryptStr(Map<String, String> params, String secretKey, boolean skipEmpty) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            TreeMap<String, String> sorted = new TreeMap<String, String>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, String> entry : sorted.entrySet()) {
                String value = entry.getValue();
                if (skipEmpty && (value == null || value.length() == 0)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(entry.getKey()).append('=').append(value == null ? "" : value);
            }
        }
        if (secretKey != null) {
            builder.append(secretKey);
        }
        return builder.toString();
    }

    /**
     * Base64-decodes the token into hex digits and turns those into UTF-8 text.
     */
    public static String hexBase64ToString(String token) throws Base64DecoderException {
        String hex = new String(Base64.decode(token), StandardCharsets.UTF_8).trim();
        if (hex.length() % 2 != 0) {
            throw new Base64DecoderException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new Base64DecoderException("not a hex digit");
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
