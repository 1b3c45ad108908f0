package com.lanvavio.locker.ui.activity;

import android.widget.EditText;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ServerCalls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.SoapServerStandIn;

import static com.lanvavio.locker.ui.activity.Account.PASSWORD;
import static com.lanvavio.locker.ui.activity.Account.loginScreen;
import static com.lanvavio.locker.ui.activity.Account.newNumber;
import static com.lanvavio.locker.ui.activity.Account.next;
import static com.lanvavio.locker.ui.activity.Account.smsCode;
import static com.lanvavio.locker.ui.activity.Account.tap;
import static com.lanvavio.locker.ui.activity.Account.type;
import static org.junit.Assert.assertEquals;

/**
 * Accounts against the server stand-in: SMS registration then password login, and the failure branches
 * (the server's refusal, the server down: failure 600).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {

    private final SoapServerStandIn server = SoapServerStandIn.shared();
    private boolean serverDown;

    @After
    public void serverBackUp() {
        if (serverDown) {
            server.start();
        }
    }

    private void stopServer() {
        server.stop();
        serverDown = true;
    }

    private static LoginActivity tapLogin(String number, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.username, number);
        type(login, R.id.password, password);
        tap(login, R.id.login_in);
        return login;
    }

    private static String refusal(LoginActivity login) {
        EditText password = login.findViewById(R.id.password);
        Phone.waitUntil(() -> password.getError() != null);
        return password.getError().toString();
    }

    @Test
    public void userRegisteredBySmsCodeLogsInWithThePasswordSetLater() {
        String number = newNumber();
        MsgCodeLoginActivity sms = Robolectric.setupActivity(MsgCodeLoginActivity.class);
        type(sms, R.id.phone_num, number);
        tap(sms, R.id.send);
        Phone.waitUntil(() -> smsCode(number, "1") != null);
        type(sms, R.id.password, smsCode(number, "1"));
        tap(sms, R.id.login_in);
        SetPasswordActivity first = next(sms, SetPasswordActivity.class);
        type(first, R.id.new_pass, PASSWORD);
        tap(first, R.id.done);
        next(first, MainActivity.class);

        MyApplication.getInstance().user = null;
        next(tapLogin(number, PASSWORD), MainActivity.class);
        assertEquals(number, MyApplication.getInstance().user.getId());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        String number = newNumber();
        ServerCalls.register(number, PASSWORD);
        assertEquals("密码错误", refusal(tapLogin(number, PASSWORD + "x")));
    }

    @Test
    public void knownUserLogsInLocallyWhileTheServerIsDown() {
        String number = newNumber();
        Account.logIn(number);
        stopServer();
        MyApplication.getInstance().user = null;
        next(tapLogin(number, PASSWORD), MainActivity.class);
        assertEquals(number, MyApplication.getInstance().user.getId());
    }

    @Test
    public void unknownUserIsRefusedWhileTheServerIsDown() {
        stopServer();
        assertEquals("登录失败", refusal(tapLogin(newNumber(), PASSWORD)));
    }
}
