/*
 * Walks the forgotten-password path from start to finish. It registers a fresh number on the
 * server and enters it on the login screen, then asks for an SMS code and types the code the
 * server issued. It sets a new password and finally logs in with it, reaching the main screen.
 */
package com.lanvavio.locker.ui.activity;

import static com.lanvavio.locker.ui.activity.Account.*;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ServerCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class ForgetCodeActivityTest {

    @Test
    public void aForgottenPasswordIsResetBySmsCodeAndLogsIn() {
        String number = newNumber();
        ServerCalls.register(number, PASSWORD);
        LoginActivity login = loginScreen();
        type(login, R.id.username, number);
        tap(login, R.id.tvForget);
        ForgetCodeActivity forget = next(login, ForgetCodeActivity.class);
        tap(forget, R.id.send);
        // The code comes from the server later, so the test waits until smsCode returns one for
        // this number with the argument "2", then asks again to type it.
        Phone.waitUntil(() -> smsCode(number, "2") != null);
        type(forget, R.id.password, smsCode(number, "2"));
        tap(forget, R.id.verity);
        SetNewCodeActivity setNew = next(forget, SetNewCodeActivity.class);
        type(setNew, R.id.new_pass, "renewed1");
        tap(setNew, R.id.done);
        Phone.waitUntil(setNew::isFinishing);

        type(login, R.id.password, "renewed1");
        tap(login, R.id.login_in);
        next(login, MainActivity.class);
    }
}
