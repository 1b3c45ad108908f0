package com.lanvavio.locker.utils;

import java.security.MessageDigest;

/**
 * 账户密码的MD5摘要
 */
public class MD5Util {
    /**
     * UTF-8字节的MD5，32位小写十六进制
     */
    public static String encrypt(String str) {
        try {
            return HexUtil.encodeHexStr(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
