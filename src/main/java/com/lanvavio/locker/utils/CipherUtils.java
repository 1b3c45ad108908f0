package com.lanvavio.locker.utils;

import java.util.Locale;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与门锁通信的加密：AES-128单块（16字节，无填充）和CRC32临时密码
 */
public class CipherUtils {

    public static byte[] encryptAES(byte[] data, byte[] key) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * 失败（包括密钥为空）时返回null
     */
    public static byte[] decryptAES(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * CRC32，固定8位大写十六进制，同步帧取其8个字节
     */
    public static String encryptCRC32(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return String.format(Locale.US, "%08X", crc32.getValue());
    }
}
