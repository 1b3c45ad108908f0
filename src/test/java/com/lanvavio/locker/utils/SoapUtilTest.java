package com.lanvavio.locker.utils;

import com.lanvavio.locker.ServerCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SoapUtilTest {

    /** A SOAP fault is "the server did not answer properly" (the unreachable 600 is in LoginServerTest). */
    @Test
    public void faultAnswerFailsWith602() {
        assertEquals("failure 602", ServerCalls.call("ws_appLoginService", "loginByFace", "userID", "1"));
    }
}
