/*
 * Binds a device to a user, or removes that binding, by sending both ids to the device SOAP
 * service and turning its JSON reply into listener callbacks. Each public method builds a
 * parameter map, wraps it in AbSoapParams and calls SoapUtil. The anonymous listener then parses
 * the reply into a ResultDto with the shared Gson. A code of "0" counts as success, and any other
 * code passes the server's message on. A parse exception or a transport failure reports a fixed
 * message instead.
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

public class DevicePresenterImpl extends BasePresenterImpl implements IDevicePresenter{
    Gson gson = new Gson();
    IDeviceBind iDeviceBind;
    IDeviceDelete iDeviceDelete;

    /**
     * Leaves iDeviceDelete null, so an instance built this way may only be used for
     * bindUserDevice; a deleteUserDevice reply would reach a null listener.
     */
    public DevicePresenterImpl(Context context, IDeviceBind iDeviceBind) {
        super(context);
        this.iDeviceBind = iDeviceBind;
    }

    /**
     * Leaves iDeviceBind null, so an instance built this way may only be used for
     * deleteUserDevice.
     */
    public DevicePresenterImpl(Context context, IDeviceDelete iDeviceDelete) {
        super(context);
        this.iDeviceDelete = iDeviceDelete;
    }

    @Override
    public void bindUserDevice(String userId, String deviceId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("userid", userId);
        params.put("deviceid", deviceId);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appDeviceService",null,"bindUserDevice",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto result = new ResultDto();
                try {
                    // Any Gson exception ends the handler with a fixed message, so the code check
                    // below only runs on a parsed result.
                    result = gson.fromJson(content, ResultDto.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    iDeviceBind.bindFail("获取失败");
                    return;
                }
                // Putting the constant first means a null code counts as failure instead of
                // throwing.
                if("0".equals(result.getCode())){
                    iDeviceBind.bindSuccess();
                }else {
                    iDeviceBind.bindFail(result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                iDeviceBind.bindFail("注册失败");
            }
        });
    }

    @Override
    public void deleteUserDevice(String userId, String deviceId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("userid", userId);
        params.put("deviceid", deviceId);
        AbSoapParams soapParams = new AbSoapParams(params);
        SoapUtil.getInstance(context).call("ws_appDeviceService",null,"deleteUserDevice",soapParams,new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto result = new ResultDto();
                try {
                    result = gson.fromJson(content, ResultDto.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    iDeviceDelete.deleteFail("删除失败");
                    return;
                }
                if("0".equals(result.getCode())){
                    iDeviceDelete.deleteSuccess();
                }else {
                    iDeviceDelete.deleteFail(result.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Every transport failure gives the same fixed message as a parse failure,
                // whatever the status code.
                iDeviceDelete.deleteFail("删除失败");
            }
        });
    }

    /**
     * Callback for bindUserDevice; bindFail receives either the server's message or a fixed local
     * one.
     */
    public interface IDeviceBind{
        void bindSuccess();

        void bindFail(String msg);
    }

    public interface IDeviceDelete{
        void deleteSuccess();

        void deleteFail(String msg);
    }
}
