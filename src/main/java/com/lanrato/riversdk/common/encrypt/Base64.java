/*
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks) between bytes and text.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Wraps android.util.Base64 for padded text. encode writes unwrapped ASCII and gives empty text
 * for null. decode turns null or malformed input into the checked Base64DecoderException, so
 * callers such as AESUtils.decrypt and EncryptUtils.hexBase64ToString catch one exception type.
 */
public class Base64 {

    public static String encode(byte[] source) {
        if (source == null) {
            return "";
        }
        return new String(android.util.Base64.encode(source, android.util.Base64.NO_WRAP), StandardCharsets.US_ASCII);
    }

    public static byte[] decode(String source) throws Base64DecoderException {
        if (source == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad Base64 input", e);
        }
    }
}
