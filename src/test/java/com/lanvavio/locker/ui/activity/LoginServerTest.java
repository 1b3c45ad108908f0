package com.lanvavio.locker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dd.CircularProgressButton;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts against the server stand-in: SMS registration, password login, and the failure branches.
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

    /** Taps into the field (Robolectric keeps the focused view in its activity shadow) and types. */
    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    private static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        Phone.waitUntil(() -> (next[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Types id and password on the login screen and taps the button; returns the screen. */
    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_in).performClick();
        return login;
    }

    private static void waitForLoggedIn(LoginActivity login, String phone) {
        CircularProgressButton button = (CircularProgressButton) login.findViewById(R.id.login_in);
        Phone.waitUntil(() -> button.getProgress() == 100);
        assertEquals(phone, MyApplication.getInstance().user.getId());
    }

    private static String refusal(LoginActivity login) {
        EditText password = (EditText) login.findViewById(R.id.password);
        Phone.waitUntil(() -> password.getError() != null);
        return password.getError().toString();
    }

    @Test
    public void userRegisteredBySmsCodeLogsInWithThePasswordSetLater() {
        String phone = "13900000001";
        MsgCodeLoginActivity sms = Robolectric.setupActivity(MsgCodeLoginActivity.class);
        type(sms, R.id.phone_num, phone);
        sms.findViewById(R.id.send).performClick();
        Phone.waitUntil(() -> server.smsCode(phone, "1") != null);
        type(sms, R.id.password, server.smsCode(phone, "1"));
        sms.findViewById(R.id.login_in).performClick();

        Intent setPassword = nextStarted();
        assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        SetPasswordActivity first = Robolectric.buildActivity(SetPasswordActivity.class, setPassword).setup().get();
        type(first, R.id.new_pass, "door2026");
        first.findViewById(R.id.done).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        MyApplication.getInstance().user = null;
        waitForLoggedIn(logIn(phone, "door2026"), phone);
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        ServerCalls.register("13900000002", "door2026");
        assertEquals("密码错误", refusal(logIn("13900000002", "door2027")));
    }

    @Test
    public void knownUserLogsInLocallyWhileTheServerIsDown() {
        ServerCalls.signIn("13900000003", "door2026");
        server.stop();
        serverDown = true;
        MyApplication.getInstance().user = null;
        waitForLoggedIn(logIn("13900000003", "door2026"), "13900000003");
    }

    @Test
    public void unknownUserIsRefusedWhileTheServerIsDown() {
        server.stop();
        serverDown = true;
        assertEquals("登录失败", refusal(logIn("13900000004", "door2026")));
    }
}
