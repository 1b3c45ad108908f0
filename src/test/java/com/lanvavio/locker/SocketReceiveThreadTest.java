/*
 * Sends a message through SocketReceiveThread and waits until standard output shows the matching
 * acknowledgement line. Output goes into a buffer for the length of the wait, and the real console
 * is always restored.
 */
package com.lanvavio.locker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.Phone;
import thread.SocketReceiveThread;

/**
 * SocketReceiveThread reaches the stand-in's socket through the settings, sends its message and
 * prints the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketReceiveThreadTest {

    @Test
    public void sendsItsMessageAndPrintsTheAnswer() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            new SocketReceiveThread(MyApplication.getInstance(), "HELLO 860000000000001").start();
            Phone.waitUntil(() -> printed.toString().contains("ACK 21 HELLO 860000000000001"));
        } finally {
            // This runs in finally, so a wait that times out still gives later tests the real
            // console back.
            System.setOut(console);
        }
    }
}
