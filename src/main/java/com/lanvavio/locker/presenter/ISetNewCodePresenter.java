/*
 * Declares setPassword by user id, and setNewCode by phone number and code.
 */
package com.lanvavio.locker.presenter;

public interface ISetNewCodePresenter {
    void setPassword(String userId, String newCode);

    void setNewCode(String phoneNum, String code);
}
