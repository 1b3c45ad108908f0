package com.lanvavio.locker.presenter;

/**
 * Takes the phone number, a flag string and the code received.
 */
public interface IVerifyByCodePresenter {
    void verifyByCode(String phoneNum, String flag, String mobileCode); //服务器短信验证接口
}
