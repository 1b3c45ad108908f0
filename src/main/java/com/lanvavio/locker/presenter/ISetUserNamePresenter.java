/*
 * Declares setUserName, which takes only the new name.
 */
package com.lanvavio.locker.presenter;

public interface ISetUserNamePresenter {
    void setUserName(String userName);
}
