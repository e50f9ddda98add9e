/*
 * Thin wrappers that turn string keys into default-charset bytes and pass them to AESUtils and
 * RSAUtils with fixed transformations, plus NO_WRAP Base64 coding and random lowercase hex
 * generation. The two-argument AES pair reuses the key bytes as the IV, so data must be decrypted
 * with the same form it was encrypted with.
 */
package com.lanrato.riversdk.core.net.encrypt.utils;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.AESUtils;
import com.lanrato.riversdk.common.encrypt.RSAUtils;

import java.security.SecureRandom;

/**
 * 加解密，Base64 编解码 工具类
 *
 */
public class NetEncryptUtils {
    private final static String HEX_CHARACTERS = "0123456789abcdef";
    private static final SecureRandom RANDOM = new SecureRandom();
    //AES 转换模式
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * BASE64解密
     */
    public static byte[] base64Decode(byte[] tempBody) {
        return Base64.decode(tempBody, Base64.NO_WRAP);
    }


    /**
     * BASE64 编码
     */
    public static byte[] base64Encode(byte[] plantText) {
        return Base64.encode(plantText, Base64.NO_WRAP);
    }

    //AES解码
    public static byte[] decryptAES(byte[] encryptedTxt, String key, String iv) {
      return AESUtils.decryptAES(encryptedTxt, key.getBytes(), TRANSFORMATION, iv.getBytes());
    }

    public static byte[] encryptAES(byte[] encryptedTxt, String key, String iv) {
       return AESUtils.encryptAES(encryptedTxt, key.getBytes(), TRANSFORMATION, iv.getBytes());
    }

    //AES编码
    public static byte[] encryptAES(byte[] tempBody, String key) {
        // The key bytes double as the IV, so the matching decrypt is the two-argument decryptAES.
        return AESUtils.encryptAES(tempBody, key.getBytes(), TRANSFORMATION, key.getBytes());
    }

    //AES解码
    public static byte[] decryptAES(byte[] encryptedTxt, String key) {
        return AESUtils.decryptAES(encryptedTxt, key.getBytes(), TRANSFORMATION, key.getBytes());
    }

    //RSA 编码
    public static byte[] encryptRSA(byte[] plantText, String publickey) {
        return RSAUtils.encryptRSA(plantText, Base64.decode(publickey, Base64.DEFAULT), 2048, RSA_TRANSFORMATION);
    }

    //生成AESKey
    public static String generateAesKey(String bizStatus) {
        try {
            // The length is the status length plus three, e.g. a 5-character status gives 8 hex
            // characters; a null status throws inside the try and the method returns an empty
            // string.
            return generateRandomHexString(bizStatus.length() + 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }



    //随机生成指定位数的十六进制字符串，用作AES key 后缀
    public static String generateRandomHexString(int length){
        SecureRandom random = RANDOM;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++){
            // Picks uniformly among the 16 hex digits using the shared SecureRandom; a length of
            // zero or less returns an empty string.
            sb.append(HEX_CHARACTERS.charAt(random.nextInt(HEX_CHARACTERS.length())));
        }
        return sb.toString();
    }

}
