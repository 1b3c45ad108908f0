package com.lanvavio.locker.presenter;

/**
 * Declares sendMSG taking only a phone number, unlike ISendVerifyPresenter.
 */
public interface IVerifyPresenter {
    void sendMSG(String phoneNum);
}
