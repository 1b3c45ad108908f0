/*
 * Exercises the SMS-code screen, reached from the login screen's quick-login link. sendCode walks
 * there, sends a code and waits until one exists for the number. Each test then types a code and
 * taps login: a number that already has a password lands on MainActivity, and a wrong code leaves
 * the screen with an error on its button.
 */
package com.lanvavio.locker.ui.activity;

import static com.lanvavio.locker.ui.activity.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ServerCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/**
 * A new number registering by SMS code and setting its first password is in LoginServerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCodeLoginActivityTest {

    /** From the login screen to the SMS screen; sends a code to number. */
    private static MsgCodeLoginActivity sendCode(String number) {
        LoginActivity login = loginScreen();
        tap(login, R.id.pass_quick_login);
        MsgCodeLoginActivity sms = next(login, MsgCodeLoginActivity.class);
        type(sms, R.id.phone_num, number);
        tap(sms, R.id.send);
        Phone.waitUntil(() -> smsCode(number, "1") != null);
        return sms;
    }

    @Test
    public void aNumberWithAPasswordGoesStraightToTheHomeScreen() {
        String number = newNumber();
        ServerCalls.register(number, PASSWORD);
        MsgCodeLoginActivity sms = sendCode(number);
        type(sms, R.id.password, smsCode(number, "1"));
        tap(sms, R.id.login_in);
        next(sms, MainActivity.class);
    }

    @Test
    public void aWrongCodeIsRefused() {
        String number = newNumber();
        MsgCodeLoginActivity sms = sendCode(number);
        // Picks a code that differs from the one sent: whichever of the two fixed strings is not
        // equal to it.
        type(sms, R.id.password, smsCode(number, "1").equals("0000") ? "1111" : "0000");
        tap(sms, R.id.login_in);
        CircularProgressButton button = sms.findViewById(R.id.login_in);
        // The button reports its error as progress -1, so the wait ends only after the refusal has
        // arrived.
        Phone.waitUntil(() -> button.getProgress() == -1);
        assertEquals("验证码错误", button.getErrorText());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }
}
