/*
 * Registers, lists, deletes and renames fingerprints for a device through the fingerprint SOAP
 * service, and reports every outcome to one IFingerRegister listener. Each of the four methods
 * builds a parameter map, calls SoapUtil with its operation name, parses the JSON reply into a
 * ResultDto with the shared Gson, and then calls success or fail. The first callback argument is
 * an operation code that tells the listener which request answered: 1 register, 2 list, 3 delete,
 * 4 rename. Code "0" hands the reply's data array to success. Otherwise fail gets the server's
 * message, or a fixed message on a parse or transport failure.
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.lanvavio.locker.model.dto.ResultDto;
import com.lanvavio.locker.utils.SoapUtil;

import java.util.HashMap;
import java.util.Map;

public class FingerRegisterPresenterImpl extends BasePresenterImpl implements IFingerRegisterPresenter{
    Gson gson = new Gson();
    /**
     * Receives the results of all four operations, so it must tell them apart by the type code,
     * not by which method was called last.
     */
    IFingerRegister iFingerRegister;

    public FingerRegisterPresenterImpl(Context context, IFingerRegister iFingerRegister) {
        super(context);
        this.iFingerRegister = iFingerRegister;
    }

    /**
     * Type code 1; sends the device id with the finger's own id and its name.
     */
    @Override
    public void registerFinger(String deviceId, String fingerAloneId, String fingerName) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("deviceId", deviceId);
        params.put("fingerAloneId", fingerAloneId);
        params.put("fingerName", fingerName);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_fingerRegisterService",null,"registerFinger",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto result = new ResultDto();
                try {
                    result = gson.fromJson(content, ResultDto.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    iFingerRegister.fail(1, "注册失败");
                    return;
                }
                if("0".equals(result.getCode())){
                    // result.getData() is passed on without any check for null or empty.
                    iFingerRegister.success(1,result.getData());
                }else {
                    iFingerRegister.fail(1,result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                iFingerRegister.fail(1,"注册失败");
            }
        });
    }

    /**
     * Type code 2; only the device id is sent, and the reply's data array goes to success(2, ...).
     */
    @Override
    public void getFingerListByDeviceId(String deviceId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("deviceId", deviceId);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_fingerRegisterService",null,"getFingerListByDeviceId",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto result = new ResultDto();
                try {
                    result = gson.fromJson(content, ResultDto.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    iFingerRegister.fail(2, "获取失败");
                    return;
                }
                if("0".equals(result.getCode())){
                    iFingerRegister.success(2,result.getData());
                }else {
                    iFingerRegister.fail(2,result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                iFingerRegister.fail(2, "获取失败");
            }
        });
    }

    /**
     * Type code 3; the finger is addressed by its own id alone, with no device id.
     */
    @Override
    public void deleteFingerByFingerId(String fingerId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("fingerId", fingerId);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_fingerRegisterService",null,"deleteFingerByFingerId",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto result = new ResultDto();
                try {
                    result = gson.fromJson(content, ResultDto.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    iFingerRegister.fail(3, "删除失败");
                    return;
                }
                if("0".equals(result.getCode())){
                    iFingerRegister.success(3,result.getData());
                }else {
                    iFingerRegister.fail(3,result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                iFingerRegister.fail(3, "删除失败");
            }
        });
    }

    /**
     * Type code 4; the finger is found by device id and fingerAloneId, and the new name goes under
     * "newFingerName".
     */
    @Override
    public void updateFinger(String deviceId, String fingerAloneId, String newFingerName) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("deviceId", deviceId);
        params.put("fingerAloneId", fingerAloneId);
        params.put("newFingerName", newFingerName);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_fingerRegisterService",null,"updateFinger",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto result = new ResultDto();
                try {
                    result = gson.fromJson(content, ResultDto.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    iFingerRegister.fail(4, "重命名失败");
                    return;
                }
                // For example, a reply with code "0" ends in success(4, data), while code "1" with
                // message m ends in fail(4, m).
                if("0".equals(result.getCode())){
                    iFingerRegister.success(4,result.getData());
                }else {
                    iFingerRegister.fail(4,result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                iFingerRegister.fail(4, "重命名失败");
            }
        });
    }

    /**
     * type is 1 to 4, as set by the calling method; response is the reply's data array as parsed.
     */
    public interface IFingerRegister{
        void success(int type, JsonArray response);

        void fail(int type, String msg);
    }
}
