/*
 * Throws an uncaught exception on a new thread and waits until SoapServerStandIn's crash reports
 * include that exception's class and message.
 */
package com.lanvavio.locker.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.SoapServerStandIn;

/**
 * MyApplication installs CrashHandler; an uncaught exception reaches the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtCrashIsDeliveredToTheServer() {
        new Thread(() -> {
            throw new IllegalStateException("motor stalled 42");
        }).start();
        // Any matching report passes, because the crash-report list is shared with other tests.
        Phone.waitUntil(() -> SoapServerStandIn.shared().crashReports().stream()
                .anyMatch(report -> report.contains("IllegalStateException: motor stalled 42")));
    }
}
