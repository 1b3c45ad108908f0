/*
 * Implemented by LoginOrRegisterPresenterImpl, which sends only the user id.
 */
package com.lanvavio.locker.presenter;

public interface ILoginOrRegisterPresenter {
    void loginOrRegister(String userID); //登录/注册
}
