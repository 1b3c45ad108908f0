/*
 * Checks a user id and password with the login service, and falls back to the locally stored user
 * when the call fails. A reply with code "0" and a named user makes that user the application's
 * current user, writes it to preferences and the database, and triggers loginSuccess. On a
 * transport failure, the user with the same id is looked up in the local database and its stored
 * password is compared with the one entered. A match sets that user as current and triggers
 * loginByLocal.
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
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenterImpl extends BasePresenterImpl implements ILoginPresenter{
    ILogin iLogin;

    public LoginPresenterImpl(Context context, ILogin iLogin) {
        super(context);
        this.iLogin = iLogin;
    }

    @Override
    public void login(final String userId, final String password) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("userID", userId);
        params.put("password", password);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appLoginService",null,"loginByPwd",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The whole handler sits in one try, so a parse error or an empty data array
                // (get(0) throws) ends in loginFail with the fixed message.
                try {
                    Gson gson = new Gson();
                    ResultDto result = gson.fromJson(content,ResultDto.class);

                    if("0".equals(result.getCode())){
                        UserDto user = gson.fromJson(result.getData().get(0),UserDto.class);
                        if(user.getName() == null){
                            iLogin.loginFail("登录失败");
                        }else{
                            // The current user and preferences are set before saveOrUpdate, so if
                            // saving throws they stay set while loginFail is still reported.
                            MyApplication.getInstance().user = user;
                            MyApplication.getInstance().sharedPreferenceConfig.setConfig(user);
                            MyApplication.getInstance().db.saveOrUpdate(user);
                            iLogin.loginSuccess();
                        }
                    }else {
                        iLogin.loginFail(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iLogin.loginFail("登录失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                UserDto user = null;
                try {
                    // A lookup error leaves user null, which is handled the same as having no
                    // stored user.
                    user = MyApplication.getInstance().db.findFirst(Selector.from(UserDto.class).where("id","=",userId));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The three known failure codes share the offline check. For example, a connect
                // failure with a stored user whose password equals the entered one ends in
                // loginByLocal, while a mismatch ends in loginFail. Any other status code fails
                // without using the stored user.
                switch (statusCode){
                    case SoapUtil.OTHER_FAILURE:
                    case SoapUtil.CONNECT_FAILURE:
                    case SoapUtil.RESPONSE_FAILURE:
                        if(user == null){
                            iLogin.loginFail("登录失败");
                        }else if(user.getPassword().equals(password)){
                            MyApplication.getInstance().user = user;
                            MyApplication.getInstance().sharedPreferenceConfig.setConfig(user);
                            iLogin.loginByLocal();
                        }else{
                            iLogin.loginFail("用户名或密码错误");
                        }
                        break;
                    default:
                        iLogin.loginFail("登录失败");
                        break;
                }
            }
        });
    }

    public interface ILogin{
        void loginSuccess();

        void loginByLocal();

        void loginFail(String msg);
    }
}
