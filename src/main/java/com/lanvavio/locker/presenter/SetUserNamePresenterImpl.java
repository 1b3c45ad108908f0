/*
 * Renames the current user through the setNewName operation of the SOAP login service and reports
 * to an ISetUserName view. setUserName sends the id of the application's current user along with
 * the new name. On a success reply, the returned UserDto replaces the current user in memory, in
 * shared preferences and in the database before setNameSuccess is called.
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

public class SetUserNamePresenterImpl extends BasePresenterImpl
        implements ISetUserNamePresenter {

    /**
     * View that receives the result of each setUserName call; it is set once, in the constructor.
     */
    ISetUserName iSetUserName;

    public SetUserNamePresenterImpl(Context context, ISetUserName iSetUserName) {
        super(context);
        this.iSetUserName = iSetUserName;
    }

    public interface ISetUserName {

        void setNameSuccess();

        void setNameFail(String msg);

    }

    @Override
    public void setUserName(String userName) {
        final Gson gson = new Gson();
        Map<String, String> params = new HashMap<>();
        // The application's current user must already be set; it is read before the request is
        // sent and outside any try, so a null user throws to the caller.
        params.put("userId", MyApplication.getInstance().user.getId());
        params.put("newName", userName);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appLoginService", null, "setNewName",
                soapParams, new AbSoapListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // One try covers parsing, storage and both callbacks. Any exception here
                        // is printed and reported through setNameFail.
                        try {
                            ResultDto resultDto = gson.fromJson(content, ResultDto.class);
                            // Code "0" is success; a null reply makes getCode throw, and the catch
                            // below turns that into setNameFail.
                            if ("0".equals(resultDto.getCode())) {

                                UserDto user = gson.fromJson(resultDto.getData().get(0), UserDto.class);
                                // If the preferences or database write throws, the earlier writes
                                // stay in place while setNameFail is reported.
                                MyApplication.getInstance().user = user;
                                MyApplication.getInstance().sharedPreferenceConfig.setConfig(user);
                                MyApplication.getInstance().db.saveOrUpdate(user);
                                iSetUserName.setNameSuccess();
                            } else {
                                iSetUserName.setNameFail(resultDto.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            iSetUserName.setNameFail("修改失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // Only the three SoapUtil failure constants are mapped; other status codes
                        // produce no callback.
                        switch (statusCode) {
                            case SoapUtil.OTHER_FAILURE:
                                iSetUserName.setNameFail("修改失败");
                                break;

                            case SoapUtil.CONNECT_FAILURE:
                                iSetUserName.setNameFail("无法连接服务器");
                                break;

                            case SoapUtil.RESPONSE_FAILURE:
                                iSetUserName.setNameFail("服务器响应失败");
                                break;
                        }
                    }
                });
    }
}
