/*
 * Pins the byte-order, hex, AES, CRC and session-key rules of NumberUtil, SendUtil, HexUtil,
 * CipherUtils and ResUtil with fixed inputs, so any change to them shows as a failed expectation.
 */
package com.lanvavio.locker.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.tools.ResUtil;
import com.lanvavio.locker.tools.SendUtil;

import org.junit.Test;

/**
 * The byte and cipher rules the lock protocol rests on.
 */
public class LockProtocolRulesTest {

    @Test
    public void numbersGoOnTheWireInTheirOrders() {
        // intToByte4 puts the low byte last: 45 fits in one byte and lands at index 3.
        assertEquals(45, NumberUtil.intToByte4(45)[3]);
        byte[] big = NumberUtil.longToByte8(0x0102030405060708L);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, big);
        assertEquals(0x0102030405060708L, NumberUtil.byte8ToLong(big));
        // longToByte8 is big-endian and byte8ToLong reverses it; longToByte8Desc gives the same
        // bytes in little-endian order.
        assertArrayEquals(new byte[]{8, 7, 6, 5, 4, 3, 2, 1}, NumberUtil.longToByte8Desc(0x0102030405060708L));
        // the phone's address in string order, upper or lower case
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, 0, 1, (byte) 0xee, 2},
                SendUtil.getMacBytes("AA:BB:00:01:ee:02"));
        byte[] key = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
        // Upper-cased hex decodes to the same bytes, so decodeHex accepts either case.
        assertArrayEquals(key, HexUtil.decodeHex(HexUtil.encodeHexStr(key).toUpperCase().toCharArray()));
    }

    @Test
    public void oneAesBlockGoesThereAndBackAndABadKeyGivesNull() {
        byte[] key = HexUtil.hexStringToBytes("000102030405060708090a0b0c0d0e0f");
        byte[] block = "0123456789abcdef".getBytes();
        byte[] sealed = CipherUtils.encryptAES(block, key);
        assertEquals(16, sealed.length);
        assertArrayEquals(block, CipherUtils.decryptAES(sealed, key));
        // A null key is reported as a null result, not as an exception.
        assertNull(CipherUtils.decryptAES(sealed, null));
    }

    @Test
    public void theCrcCodeIsAlwaysEightCharacters() {
        // CBF43926 is the standard CRC-32 check value for the input 123456789.
        assertEquals("CBF43926", CipherUtils.encryptCRC32("123456789".getBytes()));
        // a CRC below 0x10000000 keeps its leading zero
        assertEquals("0762AE69", CipherUtils.encryptCRC32(new byte[]{34}));
    }

    @Test
    public void theSessionKeyTakesTheMaskedBytesNegated() {
        DeviceEntity lock = new DeviceEntity();
        lock.setKey("000102030405060708090a0b0c0d0e0f");
        ResUtil.setNewKey(new byte[]{0x05, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88}, lock);
        // Against the stored key only the first three bytes change, 00 01 02 becoming ef 01 cd;
        // the other thirteen bytes are kept.
        assertArrayEquals(HexUtil.hexStringToBytes("ef01cd030405060708090a0b0c0d0e0f"), lock.getNewKeyBytes());
    }
}
