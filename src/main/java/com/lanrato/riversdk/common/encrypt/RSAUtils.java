/*
 * RSA encryption with an X.509 (SubjectPublicKeyInfo) public key, in blocks that fit the key
 * size and padding.
 */
package com.lanrato.riversdk.common.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * @param keySize key length in bits; PKCS#1 v1.5 padding leaves keySize / 8 - 11 bytes per block
     * @return the encrypted blocks one after another, or null on failure
     */
    public static byte[] encryptRSA(byte[] data, byte[] publicKey, int keySize, String transformation) {
        if (data == null || publicKey == null) {
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = keySize / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                int len = Math.min(blockSize, data.length - offset);
                out.write(cipher.doFinal(data, offset, len));
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
