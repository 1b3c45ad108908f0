/*
 * Sends a crash report, made of a user id, an exception text and a time string, to the
 * getCrashData operation of the crash SOAP service. The listener does nothing on success or on
 * failure, so the caller never learns the outcome.
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.lanvavio.locker.utils.SoapUtil;

import java.util.HashMap;
import java.util.Map;

public class SendCrashPresenterImpl extends BasePresenterImpl implements ISendCrashPresenter{
    /**
     * Takes no listener, since no result is passed back.
     */
    public SendCrashPresenterImpl(Context context) {
        super(context);
    }

    @Override
    public void sendCrash(String userId, String exception, String time) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("userId", userId);
        params.put("exception", exception);
        params.put("time", time);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_getCrashService",null,"getCrashData",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {

            }
        });
    }

}
