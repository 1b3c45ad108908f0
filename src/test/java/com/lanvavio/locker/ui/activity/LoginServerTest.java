/*
 * Runs the login screens against SoapServerStandIn, one server that every test gets through
 * shared(), and checks where each login ends. A test that stops that server marks it through
 * stopServer, and serverBackUp starts it again after the test so the next test finds it running.
 * The settings test also starts a second server, which is stopped there. Most tests take one path:
 * tapLogin fills the form and taps, then refusal waits for the password field's error.
 */
package com.lanvavio.locker.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ServerCalls;
import com.lanvavio.locker.model.entity.ConfigEntity;
import com.lidroid.xutils.util.config.PropertiesConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts against the server stand-in: SMS registration then password login, the failure branches
 * (the server's refusal, the server down: failure 600), and the login screen's server settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {

    private final SoapServerStandIn server = SoapServerStandIn.shared();
    /**
     * Set only by stopServer; it tells serverBackUp that the shared server must be started again.
     */
    private boolean serverDown;
    /**
     * Non-null only in the settings test, and stopped in serverBackUp, which JUnit runs even when
     * a test fails.
     */
    private SoapServerStandIn otherServer;

    @After
    public void serverBackUp() {
        if (serverDown) {
            server.start();
        }
        if (otherServer != null) {
            otherServer.stop();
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

    private static EditText field(View popup, int id) {
        return popup.findViewById(id);
    }

    private static String refusal(LoginActivity login) {
        EditText password = login.findViewById(R.id.password);
        // The error appears only once the login attempt has an answer, so the text is read after
        // the wait sees it set.
        Phone.waitUntil(() -> password.getError() != null);
        return password.getError().toString();
    }

    @Test
    public void userRegisteredBySmsCodeLogsInWithThePasswordSetLater() {
        String number = newNumber();
        MsgCodeLoginActivity sms = Robolectric.setupActivity(MsgCodeLoginActivity.class);
        type(sms, R.id.phone_num, number);
        tap(sms, R.id.send);
        // smsCode gives null until a code exists for this number, so the code is typed only after
        // the send has finished.
        Phone.waitUntil(() -> smsCode(number, "1") != null);
        type(sms, R.id.password, smsCode(number, "1"));
        tap(sms, R.id.login_in);
        SetPasswordActivity first = next(sms, SetPasswordActivity.class);
        type(first, R.id.new_pass, PASSWORD);
        tap(first, R.id.done);
        next(first, MainActivity.class);

        // Clearing the current user makes the final check prove that the password login set it,
        // not the earlier SMS login.
        MyApplication.getInstance().user = null;
        next(tapLogin(number, PASSWORD), MainActivity.class);
        assertEquals(number, MyApplication.getInstance().user.getId());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        String number = newNumber();
        // The account is registered directly through ServerCalls, so only the login screen's
        // handling of a refused password is exercised.
        ServerCalls.register(number, PASSWORD);
        assertEquals("密码错误", refusal(tapLogin(number, PASSWORD + "x")));
    }

    @Test
    public void knownUserLogsInLocallyWhileTheServerIsDown() {
        String number = newNumber();
        Account.logIn(number);
        stopServer();
        // The user is cleared after the server stops, so reaching MainActivity and the id check
        // can only come from the login made while it is down.
        MyApplication.getInstance().user = null;
        next(tapLogin(number, PASSWORD), MainActivity.class);
        assertEquals(number, MyApplication.getInstance().user.getId());
    }

    @Test
    public void unknownUserIsRefusedWhileTheServerIsDown() {
        stopServer();
        assertEquals("登录失败", refusal(tapLogin(newNumber(), PASSWORD)));
    }

    @Test
    public void serverSettingsPointTheNextLoginAtAnotherServerAndAreSaved() {
        tap(loginScreen(), R.id.tvIpSettings);
        // The settings popup opens prefilled with the loopback host and both ports of the shared
        // server.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("127.0.0.1", field(popup, R.id.server_ip).getText().toString());
        assertEquals(String.valueOf(server.getHttpPort()), field(popup, R.id.server_port).getText().toString());
        assertEquals(String.valueOf(server.getSocketPort()), field(popup, R.id.socket_port).getText().toString());

        // Built with 0 for both ports; the ports it listens on are read back after start().
        otherServer = new SoapServerStandIn(0, 0);
        otherServer.start();
        field(popup, R.id.server_port).setText(String.valueOf(otherServer.getHttpPort()));
        field(popup, R.id.socket_port).setText(String.valueOf(otherServer.getSocketPort()));
        popup.findViewById(R.id.edit_btn).performClick();

        // the old server is down and the number is new, so reaching the home screen means the login went there
        stopServer();
        String number = newNumber();
        ServerCalls.register(number, PASSWORD);
        next(tapLogin(number, PASSWORD), MainActivity.class);

        PropertiesConfig file = PropertiesConfig.getPropertiesConfig(RuntimeEnvironment.getApplication());
        file.loadConfig();
        // The saved settings are read fresh from the properties file to show the new ports were
        // written out, not only held in memory. getServerPort compares as a String and
        // getSocketPort as a number, which is why only the first expectation uses String.valueOf.
        ConfigEntity restarted = file.getConfig(ConfigEntity.class);
        assertEquals(String.valueOf(otherServer.getHttpPort()), restarted.getServerPort());
        assertEquals(otherServer.getSocketPort(), restarted.getSocketPort());
    }
}
