/*
 * Sends a verification SMS for a phone number through the SOAP SMS service and reports the outcome
 * to an IVerify view. sendMSG builds a parameter map from the number, the flag and the app name
 * and passes it to the SoapUtil instance from getInstance. The anonymous listener then turns a
 * parsed reply, or a known failure status, into a sendSuccess or sendFail call on that view.
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.dto.ResultDto;
import com.lanvavio.locker.utils.SoapUtil;

import java.util.HashMap;
import java.util.Map;

public class SendVerifyPresenterImpl extends BasePresenterImpl
        implements ISendVerifyPresenter {

    /**
     * View that receives the results of sendMSG; it is set once, in the constructor.
     */
    IVerify iVerify;

    public SendVerifyPresenterImpl(Context context, IVerify iVerify) {
        super(context);
        this.iVerify = iVerify;
    }

    public interface IVerify {

        void sendSuccess();

        void sendFail(String msg);
    }

    @Override
    public void sendMSG(String phoneNum, String flag) {
        final Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("userId", phoneNum);
        params.put("flag", flag);
        // The SMS title is the app_name string resource, resolved through the context inherited
        // from BasePresenterImpl.
        params.put("title", context.getString(R.string.app_name));
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_SMSService", null, "sendSMSWithTitle",
                soapParams, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultDto resultDto = new ResultDto();
                        try {
                            // If parsing throws, the view gets a fixed message and the method
                            // returns, so the code check below only runs on a parsed reply.
                            resultDto = gson.fromJson(content, ResultDto.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iVerify.sendFail("发送失败");
                            return;
                        }
                        // A server code of "0" means success; any other code, including a missing
                        // one, passes the server's own message to sendFail.
                        if ("0".equals(resultDto.getCode())) {
                            iVerify.sendSuccess();
                        } else {
                            iVerify.sendFail(resultDto.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // Only the three SoapUtil failure constants produce a callback; any other
                        // status code leaves the view uncalled.
                        switch (statusCode){
                            case SoapUtil.OTHER_FAILURE:
                                iVerify.sendFail("发送失败");
                                break;

                            case SoapUtil.CONNECT_FAILURE:
                                iVerify.sendFail("无法连接服务器");
                                break;

                            case SoapUtil.RESPONSE_FAILURE:
                                iVerify.sendFail("服务器响应失败");
                                break;
                        }
                    }
                });
    }



}
