package com.lanvavio.locker;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import com.lanvavio.locker.presenter.LoginPresenterImpl;
import com.lanvavio.locker.utils.MD5Util;
import com.lanvavio.locker.utils.SoapUtil;

import java.util.HashMap;
import java.util.Map;

import standin.Phone;

/**
 * Test support: a SOAP call to the server stand-in through the app's SoapUtil, waited for; and a
 * user made on the server and signed in through the app's LoginPresenterImpl.
 */
public final class ServerCalls {

    /** The method's answer, or "failure <code>". keyValues: name, value, name, value... */
    public static String call(String service, String method, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final String[] answer = new String[1];
        SoapUtil.getInstance(MyApplication.getInstance()).call(service, null, method, new AbSoapParams(params), new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                answer[0] = content;
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                answer[0] = "failure " + statusCode;
            }
        });
        Phone.waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** A server user with this password (as the app sends it: MD5). */
    public static void register(String phone, String password) {
        call("ws_appLoginService", "loginOrRegister", "userID", phone);
        call("ws_appLoginService", "setNewPassword", "userId", phone, "newCode", MD5Util.encrypt(password));
    }

    /** Registered, then logged in the way LoginActivity does it. */
    public static void signIn(String phone, String password) {
        register(phone, password);
        MyApplication.getInstance().user = null;
        new LoginPresenterImpl(MyApplication.getInstance(), new LoginPresenterImpl.ILogin() {
            public void loginSuccess() {
            }

            public void loginByLocal() {
            }

            public void loginFail(String msg) {
                throw new AssertionError(msg);
            }
        }).login(phone, MD5Util.encrypt(password));
        Phone.waitUntil(() -> MyApplication.getInstance().user != null);
    }
}
