/*
 * AES encryption with the JDK's Cipher. encryptAES/decryptAES take the transformation and IV
 * from the caller (the network layer uses AES/CBC with a fixed IV); encrypt/decrypt protect
 * local strings with AES/ECB/PKCS5Padding and carry the result as Base64 text.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String ALGORITHM = "AES";

    private static final String LOCAL_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] encryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        return doAES(Cipher.ENCRYPT_MODE, data, key, transformation, iv);
    }

    public static byte[] decryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        return doAES(Cipher.DECRYPT_MODE, data, key, transformation, iv);
    }

    /**
     * Encrypts the UTF-8 text and returns it as Base64, or an empty text on failure.
     */
    public static String encrypt(String content, String key) {
        if (content == null || key == null) {
            return "";
        }
        byte[] result = doAES(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8), LOCAL_TRANSFORMATION, null);
        return result == null ? "" : Base64.encode(result);
    }

    /**
     * Reverses encrypt, or returns an empty text on failure.
     */
    public static String decrypt(String content, String key) {
        if (content == null || key == null) {
            return "";
        }
        try {
            byte[] result = doAES(Cipher.DECRYPT_MODE, Base64.decode(content),
                    key.getBytes(StandardCharsets.UTF_8), LOCAL_TRANSFORMATION, null);
            return result == null ? "" : new String(result, StandardCharsets.UTF_8);
        } catch (Base64DecoderException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] doAES(int mode, byte[] data, byte[] key, String transformation, byte[] iv) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = getCipher(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM);
            if (iv != null && !transformation.contains("/ECB/")) {
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, keySpec);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PKCS7 padding is the same as PKCS5 padding for AES's 16-byte blocks; providers that only
     * know the PKCS5 name get that one.
     */
    private static Cipher getCipher(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        try {
            return Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            if (transformation.contains("PKCS7Padding")) {
                return Cipher.getInstance(transformation.replace("PKCS7Padding", "PKCS5Padding"));
            }
            throw e;
        }
    }
}
