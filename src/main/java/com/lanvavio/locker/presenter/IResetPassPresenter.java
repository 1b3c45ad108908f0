/*
 * Implemented by ResetPassPresenterImpl, which takes the user id from the current user.
 */
package com.lanvavio.locker.presenter;

public interface IResetPassPresenter {
    void resetPassword(String oldPassword, String newPassword);
}
