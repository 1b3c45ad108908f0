/*
 * Sends a new code for a user to the setNewPassword operation of the SOAP login service and
 * reports to an ISetNewCode view. setPassword and setNewCode send the same userId and newCode
 * parameters and map failures the same way; they differ only after a success reply. setPassword
 * parses the first data entry as a UserDto and replaces the application's current user, its
 * shared-preference copy and its database row before calling setSuccess. setNewCode parses the
 * same entry but stores nothing.
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.google.gson.Gson;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.dto.ResultDto;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.utils.SoapUtil;

import java.util.HashMap;
import java.util.Map;

public class SetNewCodePresenterImpl extends BasePresenterImpl
        implements ISetNewCodePresenter {

    /**
     * View notified by both methods of this class; it is set once, in the constructor.
     */
    ISetNewCode iSetNewCode;

    public SetNewCodePresenterImpl(Context context, ISetNewCode iSetNewCode) {
        super(context);
        this.iSetNewCode = iSetNewCode;
    }

    public interface ISetNewCode {

        void setSuccess();

        void setFail(String msg);

    }

    @Override
    public void setPassword(String id, String newCode) {
        final Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        // The server identifies the user by this userId value, which is taken from the id argument
        // as given.
        params.put("userId", id);
        params.put("newCode", newCode);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appLoginService", null, "setNewPassword",
                soapParams, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultDto resultDto = new ResultDto();
                        try {
                            // If parsing throws, the view gets a fixed message and the method
                            // returns, so the code check runs only on a parsed reply.
                            resultDto = gson.fromJson(content, ResultDto.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iSetNewCode.setFail("设置失败");
                            return;
                        }
                        // Code "0" is success; a null code or any other code forwards the server's
                        // message to setFail.
                        if ("0".equals(resultDto.getCode())) {
                            try {
                                // The first data entry carries the updated user; an empty data
                                // list or malformed JSON throws here and is reported through
                                // setFail.
                                UserDto user = gson.fromJson(resultDto.getData().get(0), UserDto.class);
                                // The in-memory user, the preferences and the database are written
                                // in this order; if a later write throws, the earlier ones have
                                // already taken effect when setFail is called.
                                MyApplication.getInstance().user = user;
                                MyApplication.getInstance().sharedPreferenceConfig.setConfig(user);
                                MyApplication.getInstance().db.saveOrUpdate(user);
                                iSetNewCode.setSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                                iSetNewCode.setFail("设置失败");
                            }
                        } else {
                            iSetNewCode.setFail(resultDto.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // Status codes other than the three SoapUtil constants fall through the
                        // switch without any callback.
                        switch (statusCode) {
                            case SoapUtil.OTHER_FAILURE:
                                iSetNewCode.setFail("设置失败");
                                break;

                            case SoapUtil.CONNECT_FAILURE:
                                iSetNewCode.setFail("无法连接服务器");
                                break;

                            case SoapUtil.RESPONSE_FAILURE:
                                iSetNewCode.setFail("服务器响应失败");
                                break;
                        }
                    }
                });
    }

    @Override
    public void setNewCode(String id, String newCode) {
        // Sends the same request as setPassword, to the same service and operation.
        final Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        params.put("userId", id);
        params.put("newCode", newCode);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appLoginService", null, "setNewPassword",
                soapParams, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ResultDto resultDto = new ResultDto();
                        try {
                            resultDto = gson.fromJson(content, ResultDto.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            iSetNewCode.setFail("设置失败");
                            return;
                        }
                        if ("0".equals(resultDto.getCode())) {
                            try {
                                // Parsing the first data entry makes an empty or malformed data
                                // list end in setFail; the parsed user is not kept, so the local
                                // user state stays as it was.
                                UserDto user = gson.fromJson(resultDto.getData().get(0), UserDto.class);
                                iSetNewCode.setSuccess();
                            } catch (Exception e) {
                                e.printStackTrace();
                                iSetNewCode.setFail("设置失败");
                            }
                        } else {
                            iSetNewCode.setFail(resultDto.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // Uses the same status mapping as setPassword; unmatched codes call
                        // nothing.
                        switch (statusCode) {
                            case SoapUtil.OTHER_FAILURE:
                                iSetNewCode.setFail("设置失败");
                                break;

                            case SoapUtil.CONNECT_FAILURE:
                                iSetNewCode.setFail("无法连接服务器");
                                break;

                            case SoapUtil.RESPONSE_FAILURE:
                                iSetNewCode.setFail("服务器响应失败");
                                break;
                        }
                    }
                });
    }
}
