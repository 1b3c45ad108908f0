/*
 * Changes the current user's password through the login service and refreshes the locally held
 * user from the reply. The user id comes from the application's current user, so a user must be
 * logged in before resetPassword is called. On code "0" the first data element replaces the
 * current user and is written to preferences and the database before resetSuccess. Any other code
 * passes the server's message to resetFail.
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

public class ResetPassPresenterImpl extends BasePresenterImpl implements IResetPassPresenter{
    IResetPass iResetPass;

    public ResetPassPresenterImpl(Context context, IResetPass iResetPass) {
        super(context);
        this.iResetPass = iResetPass;
    }

    @Override
    public void resetPassword(String oldPassword, String newPassword) {
        // Final so that the anonymous listener can use it.
        final Gson gson = new Gson();
        Map<String,String> params = new HashMap<String,String>();
        params.put("userID", MyApplication.getInstance().user.getId());
        params.put("oldPwd", oldPassword);
        params.put("newPwd", newPassword);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appLoginService",null,"resetPassword",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // A parse error, an empty data array or a database error all end in resetFail with
                // the fixed message, and by then the in-memory user may already be replaced.
                try {
                    ResultDto result = gson.fromJson(content,ResultDto.class);
                    if("0".equals(result.getCode())){
                        UserDto user = gson.fromJson(result.getData().get(0),UserDto.class);
                        MyApplication.getInstance().user = user;
                        MyApplication.getInstance().sharedPreferenceConfig.setConfig(user);
                        MyApplication.getInstance().db.saveOrUpdate(user);
                        iResetPass.resetSuccess();
                    }else {
                        iResetPass.resetFail(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iResetPass.resetFail("修改失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only these three status codes produce a callback; other codes report nothing to
                // the listener.
                switch (statusCode){
                    case SoapUtil.OTHER_FAILURE:
                        iResetPass.resetFail("修改失败");
                        break;
                    case SoapUtil.CONNECT_FAILURE:
                        iResetPass.resetFail("无法连接服务器");
                        break;
                    case SoapUtil.RESPONSE_FAILURE:
                        iResetPass.resetFail("服务器响应失败");
                        break;

                }
            }
        });
    }

    public interface IResetPass{
        void resetSuccess();

        void resetFail(String msg);
    }
}
