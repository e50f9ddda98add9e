/*
 * Thrown by Base64.decode when the text is not valid Base64.
 */
package com.lanrato.riversdk.common.encrypt;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }

    public Base64DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
