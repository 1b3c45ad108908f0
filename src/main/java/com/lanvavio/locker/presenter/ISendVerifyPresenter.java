/*
 * Declares sendMSG taking a phone number and a type string.
 */
package com.lanvavio.locker.presenter;

public interface ISendVerifyPresenter {
    void sendMSG(String phoneNum, String type);
}
