package com.lanvavio.locker.presenter;

public interface ISetNewCodePresenter {
    void setPassword(String oldCode, String newCode);

    void setNewCode(String phoneNum, String code);
}
