/*
 * Builds byte fields for Bluetooth messages: a hex UUID, a colon-separated MAC, a numeric IMEI
 * string and the current clock as six bytes, plus helpers that join byte arrays and compute a
 * CRC32. getTmpPassword runs the four field builders, joins them in UUID, MAC, IMEI, time order
 * with mergeArray, and passes the joined array to getCRC32. IMEI strings go through getRealImei
 * first, so letters become digits before Long.parseLong sees them.
 */
package com.lanvavio.locker.tools;

import com.lanvavio.locker.utils.HexUtil;
import com.lanvavio.locker.utils.NumberUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * 蓝牙发送
 */
public class SendUtil {
    /**
     * 获取临时密码
     * @param imei
     * @param mac
     * @param UUID
     * @return
     */
    public static String getTmpPassword(String UUID, String mac, String imei){
        byte[] UUID_b = HexUtil.decodeHex(UUID.toCharArray());
        byte[] mac_b = getMacBytes(mac);
        // getRealImei has already turned letters into digits. Any other non-digit left in the
        // string makes Long.parseLong throw NumberFormatException, and so does a value past
        // Long.MAX_VALUE.
        byte[] imei_b = NumberUtil.longToByte8(Long.parseLong(getRealImei(imei)));
        byte[] timeByte = getTimeByte();
        byte[] res = mergeArray(UUID_b, mac_b, imei_b, timeByte);
        getCRC32(res);
        return null;
    }

    /**
     * byte拼接
     * @param a
     * @return
     */
    public static byte[] mergeArray(byte[]... a) {
        // 合并完之后数组的总长度
        int index = 0;
        // Totals the lengths first so the result is allocated only once. For inputs [1,2], [] and
        // [3], sum is 3 and the result is [1,2,3]. A null element throws NullPointerException
        // here.
        int sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum = sum + a[i].length;
        }
        byte[] result = new byte[sum];
        for (int i = 0; i < a.length; i++) {
            int lengthOne = a[i].length;
            if(lengthOne == 0){
                continue;
            }
            // 拷贝数组
            System.arraycopy(a[i], 0, result, index, lengthOne);
            index = index + lengthOne;
        }
        return result;
    }


    /**
     * Returns a new array one slot longer than bytes, with b in the last slot, and leaves the
     * input unchanged; [7,8] plus 9 gives [7,8,9].
     */
    public static byte[] appandByte(byte[] bytes, byte b) {
        int length = bytes.length + 1;
        byte[] resultBytes = new byte[length];
        System.arraycopy(bytes, 0, resultBytes, 0, length - 1);
        resultBytes[length - 1] = b;
        return resultBytes;
    }

    /**
     * 计算CRC32的值
     * @param value
     * @return
     */
    public static long getCRC32(byte[] value){
        CRC32 crc32 = new CRC32();
        // mergeArray with a single array just copies it. getValue holds the 32-bit checksum in the
        // low bits of a long, so the result is between 0 and 4294967295.
        crc32.update(mergeArray(value));
        System.out.println(crc32.getValue());
        return crc32.getValue();
    }

    public static byte[] getTimeByte() {
        // Uses the default time zone and two-digit fields. Each of the six parsed parts (year in
        // century, month, day, hour, minute, second) is therefore 0 to 99 and fits in one byte.
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);

        String[] split = str.split("-");
        byte[] bytes = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            bytes[i] = NumberUtil.intToByte4(Integer.parseInt(split[i]))[3];
        }
        return bytes;
    }

    public static byte[] getMacBytes(String macStr){
        // Splitting on ':' makes each hex pair one entry of the array passed to HexUtil.
        return HexUtil.hexStringToByte(macStr.split(":"));
    }

    public static byte[] getUUIDBytes(String UUID) {
        return HexUtil.decodeHex(UUID.toCharArray());
    }

    public static byte[] getImeIBytesDesc(String imei) {
        return NumberUtil.longToByte8Desc(Long.parseLong(getRealImei(imei)));
    }

    /**
     * Replaces letters of either case with their phone-keypad digit: A-C 2, D-F 3, G-I 4, J-L 5,
     * M-O 6, P-S 7, T-V 8, W-Z 9. All other characters stay as they are, so "ab1Z" becomes "2219".
     * Lowercase letters are caught by testing aChar - 32 against the uppercase range.
     */
    private static String getRealImei(String imei) {
        char[] chars = imei.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char aChar = chars[i];
            boolean upperInRange = (aChar <= 'C') & (aChar >= 'A');
            boolean lowerInRange = (aChar - 32 <= 'C') & (aChar - 32 >= 'A');
            if (upperInRange || lowerInRange) {
                chars[i] = '2';
                continue;
            }
            upperInRange = (aChar <= 'F') & (aChar >= 'D');
            lowerInRange = (aChar - 32 <= 'F') & (aChar - 32 >= 'D');
            if (upperInRange || lowerInRange) {
                chars[i] = '3';
                continue;
            }
            upperInRange = (aChar <= 'I') & (aChar >= 'G');
            lowerInRange = (aChar - 32 <= 'I') & (aChar - 32 >= 'G');
            if (upperInRange || lowerInRange) {
                chars[i] = '4';
                continue;
            }
            upperInRange = (aChar <= 'L') & (aChar >= 'J');
            lowerInRange = (aChar - 32 <= 'L') & (aChar - 32 >= 'J');
            if (upperInRange || lowerInRange) {
                chars[i] = '5';
                continue;
            }
            upperInRange = (aChar <= 'O') & (aChar >= 'M');
            lowerInRange = (aChar - 32 <= 'O') & (aChar - 32 >= 'M');
            if (upperInRange || lowerInRange) {
                chars[i] = '6';
                continue;
            }
            upperInRange = (aChar <= 'S') & (aChar >= 'P');
            lowerInRange = (aChar - 32 <= 'S') & (aChar - 32 >= 'P');
            if (upperInRange || lowerInRange) {
                chars[i] = '7';
                continue;
            }
            upperInRange = (aChar <= 'V') & (aChar >= 'T');
            lowerInRange = (aChar - 32 <= 'V') & (aChar - 32 >= 'T');
            if (upperInRange || lowerInRange) {
                chars[i] = '8';
                continue;
            }
            upperInRange = (aChar <= 'Z') & (aChar >= 'W');
            lowerInRange = (aChar - 32 <= 'Z') & (aChar - 32 >= 'W');
            if (upperInRange || lowerInRange) {
                chars[i] = '9';
                continue;
            }

        }
        return String.valueOf(chars);
    }
}
