/*
 * Hashes bytes with MD5 and returns 32 lowercase hex characters, or null if MD5 is unavailable.
 */
package com.ixvalia.airunfood;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，用于微信支付的签名
 */
public class MD5 {
    //返回数据的MD5摘要，小写的十六进制字符串
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a byte like -1 from sign-extending, so it prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
