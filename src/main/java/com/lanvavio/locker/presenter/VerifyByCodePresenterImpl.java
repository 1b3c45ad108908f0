/*
 * Checks an SMS verification code for a number through the veritySMS operation of the SOAP SMS
 * service and reports to an IVerifyByCode view. verifyByCode sends the number as userId, together
 * with the code and the flag. The listener maps a reply code of "0" to verifyByCodeSuccess. It
 * maps any other parsed reply, a parse error, a null reply or a known failure status to
 * verifyByCodeFail.
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvavio.locker.model.dto.ResultDto;
import com.lanvavio.locker.utils.SoapUtil;

import java.util.HashMap;
import java.util.Map;

public class VerifyByCodePresenterImpl extends BasePresenterImpl
        implements IVerifyByCodePresenter {

    /**
     * View that is set once by the constructor and called back from the listener below.
     */
    IVerifyByCode iVerifyByCode;

    public VerifyByCodePresenterImpl(Context context, IVerifyByCode iVerifyByCode) {
        super(context);
        this.iVerifyByCode = iVerifyByCode;
    }

    @Override
    public void verifyByCode(String num, String flag, String mobileCode) {
        final Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        // The number goes under the userId key, the same key SendVerifyPresenterImpl uses for the
        // phone number when it sends the SMS.
        params.put("userId",num);
        params.put("mobileCode",mobileCode);
        params.put("flag",flag);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_SMSService", null, "veritySMS",
                soapParams, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultDto resultDto = new ResultDto();
                        // A reply that Gson cannot parse, or an empty one, is reported as a failure
                        // and returns before the code check.
                        try {
                            resultDto = gson.fromJson(content, ResultDto.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iVerifyByCode.verifyByCodeFail("验证失败");
                            return;
                        }
                        // Gson returns null rather than throwing for empty input, so this check
                        // keeps getCode from being called on null.
                        if (resultDto == null) {
                            iVerifyByCode.verifyByCodeFail("验证失败");
                            return;
                        }
                        // Code "0" is success; a missing code goes to the failure branch with the
                        // server's message.
                        if ("0".equals(resultDto.getCode())) {
                            iVerifyByCode.verifyByCodeSuccess();
                        } else {
                            iVerifyByCode.verifyByCodeFail(resultDto.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // Status codes outside the three SoapUtil constants produce no callback.
                        switch (statusCode){
                            case SoapUtil.OTHER_FAILURE:
                                iVerifyByCode.verifyByCodeFail("验证失败");
                                break;

                            case SoapUtil.CONNECT_FAILURE:
                                iVerifyByCode.verifyByCodeFail("无法连接服务器");
                                break;

                            case SoapUtil.RESPONSE_FAILURE:
                                iVerifyByCode.verifyByCodeFail("服务器响应失败");
                                break;
                        }
                    }
                });
    }

    /**
     * Callback contract for verifyByCode: the listener reports success or failure through these
     * two methods.
     */
    public interface IVerifyByCode {

        void verifyByCodeSuccess();

        void verifyByCodeFail(String msg);

    }

}
