/*
 * Feeds ResUtil three frames that differ only in their third byte and checks that each flag
 * reaches onError unchanged and in order. A single dynamic proxy serves as both the manager's
 * general listener and its finger-list listener. It records the first argument of every onError
 * call and answers every other call with null.
 */
package com.lanvavio.locker.tools;

import static org.junit.Assert.assertEquals;

import com.lanvavio.locker.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lock's finger-list refusals reach the finger screen under their own flag values (0xB8, 0xB9, 0xBF).
 */
@RunWith(RobolectricTestRunner.class)
public class FingerListErrorTest {

    @Test
    public void fingerListRefusalsPassTheirOwnFlags() {
        final List<Object> codes = new ArrayList<>();
        // Returning null is only valid while no listener method the manager calls here returns a
        // primitive; such a call would fail on unboxing.
        Object screen = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{
                MyBlueToothManager.MyBMListener.class, MyBlueToothManager.FingerListListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onError")) {
                        codes.add(args[0]);
                    }
                    return null;
                });
        MyBlueToothManager manager = new MyBlueToothManager(MyApplication.getInstance(),
                (MyBlueToothManager.MyBMListener) screen);
        manager.setMyFingerListListener((MyBlueToothManager.FingerListListener) screen);
        ResUtil res = new ResUtil(MyApplication.getInstance());
        for (int flag : new int[]{0xB8, 0xB9, 0xBF}) {
            // Each frame is 20 zero bytes except its first three. parseResult gets a null first
            // argument every time.
            byte[] frame = new byte[20];
            frame[0] = 0x55;
            frame[1] = (byte) 0xAA;
            frame[2] = (byte) flag;
            res.parseResult(null, frame);
        }
        assertEquals(Arrays.asList(0xB8, 0xB9, 0xBF), codes);
    }
}
