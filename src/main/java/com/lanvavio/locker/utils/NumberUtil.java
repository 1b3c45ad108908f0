package com.lanvavio.locker.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 数字与字节数组的转换
 */
public class NumberUtil {
    /**
     * 高位在前，[3]为最低字节
     */
    public static byte[] intToByte4(int i) {
        return ByteBuffer.allocate(4).putInt(i).array();
    }

    /**
     * 高位在前
     */
    public static byte[] longToByte8(long l) {
        return ByteBuffer.allocate(8).putLong(l).array();
    }

    /**
     * longToByte8的逆运算
     */
    public static long byte8ToLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getLong();
    }

    /**
     * 低位在前（倒序）
     */
    public static byte[] longToByte8Desc(long l) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(l).array();
    }
}
