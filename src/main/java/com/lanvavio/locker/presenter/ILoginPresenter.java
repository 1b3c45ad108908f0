/*
 * Implemented by LoginPresenterImpl, which can fall back to a locally stored password.
 */
package com.lanvavio.locker.presenter;

public interface ILoginPresenter {
    void login(String userId, String password);
}
