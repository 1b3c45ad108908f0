/*
 * Logs in, or registers, a user by id through the login SOAP service and keeps the returned user
 * locally. When the reply has code "0", the first element of its data array is read as a UserDto.
 * A user with a name is saved to the database, made the application's current user and written to
 * shared preferences, and then success is reported. Any other code, a user without a name, or a
 * database error leads to loginOrRegisterFail.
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
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

public class LoginOrRegisterPresenterImpl extends BasePresenterImpl implements ILoginOrRegisterPresenter{
    ILoginOrRegister iLoginOrRegister;

    public LoginOrRegisterPresenterImpl(Context context, ILoginOrRegister iLoginOrRegister) {
        super(context);
        this.iLoginOrRegister = iLoginOrRegister;
    }

    @Override
    public void loginOrRegister(final String userID) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("userID", userID);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appLoginService",null,"loginOrRegister",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Gson gson = new Gson();
                ResultDto result = gson.fromJson(content,ResultDto.class);
                if("0".equals(result.getCode())){
                    // Only the first element of the data array is read.
                    UserDto user = gson.fromJson(result.getData().get(0),UserDto.class);
                    // A reply that parses but has no name is reported as a failure, so nothing is
                    // stored.
                    if(user.getName() == null){
                        iLoginOrRegister.loginOrRegisterFail("用户名或密码错误");
                    }else{
                        try {
                            // Saving comes first, so a DbException skips the in-memory and
                            // preference updates and reports the server's message through
                            // loginOrRegisterFail.
                            MyApplication.getInstance().db.saveOrUpdate(user);
                            MyApplication.getInstance().user = user;
                            MyApplication.getInstance().sharedPreferenceConfig.setConfig(user);
                            iLoginOrRegister.loginOrRegisterSuccess("登录成功");
                        } catch (DbException e) {
                            e.printStackTrace();
                            iLoginOrRegister.loginOrRegisterFail(result.getMsg());
                        }
                    }
                }else{
                    iLoginOrRegister.loginOrRegisterFail(result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only these three status codes produce a callback; any other code leaves the
                // listener without a reply.
                switch (statusCode){
                    case SoapUtil.OTHER_FAILURE:
                        iLoginOrRegister.loginOrRegisterFail("登录失败");
                        break;
                    case SoapUtil.CONNECT_FAILURE:
                        iLoginOrRegister.loginOrRegisterFail("无法连接服务器");
                        break;
                    case SoapUtil.RESPONSE_FAILURE:
                        iLoginOrRegister.loginOrRegisterFail("服务器响应失败");
                        break;
                }
            }
        });
    }

    public interface ILoginOrRegister{
        void loginOrRegisterSuccess(String msg);

        void loginOrRegisterFail(String msg);
    }
}
