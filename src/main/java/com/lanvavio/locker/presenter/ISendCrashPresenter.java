/*
 * Implemented by SendCrashPresenterImpl, which ignores the service's reply.
 */
package com.lanvavio.locker.presenter;

public interface ISendCrashPresenter {
    void sendCrash(String userId, String exception, String time);
}
