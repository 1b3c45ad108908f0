/*
 * Fetches a device's message list for the current user from the SOAP service and hands the parsed
 * DTOs, or an error text, to the IDeviceMsg callback given at construction.
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.dto.DeviceMsgDto;
import com.lanvavio.locker.model.dto.ResultDto;
import com.lanvavio.locker.utils.SoapUtil;
import com.lidroid.xutils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceMsgPresenterImpl implements IDeviceMsgPresenter {
    Context context;
    IDeviceMsg iDeviceMsg;

    public DeviceMsgPresenterImpl(Context context, IDeviceMsg iDeviceMsg) {
        this.context = context;
        this.iDeviceMsg = iDeviceMsg;
    }

    @Override
    public void getDeviceMsg(String deviceId) {
        Map<String, String> params;
        params = new HashMap<>();

        // Same request shape as the log query: the user id from the shared application, the device
        // id, and an empty time range and flag.
        params.put("userid", MyApplication.getInstance().user.getId());
        params.put("deviceid", deviceId);
        params.put("starttime", "");
        params.put("endtime", "");
        params.put("flg", "");

        AbSoapParams soapParams = new AbSoapParams(params);

        SoapUtil.getInstance(context).call("ws_appDeviceService", null, "getDeviceMsg", soapParams, new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {

                // The response is first read as a ResultDto, and its code alone decides success,
                // so a code "0" response reaches onGetMsgSuccess without any check on how many
                // entries "data" holds.
                ResultDto resultDto = new Gson().fromJson(content, ResultDto.class);
                if ("0".equals(resultDto.getCode())) {

                    List<DeviceMsgDto> deviceMsgDtos = GsonUtils.fromJson2List(content, "data", new TypeToken<List<DeviceMsgDto>>() {
                    }, "yyyy-MM-dd HH:mm:ss");

                    iDeviceMsg.onGetMsgSuccess(deviceMsgDtos);

                } else {
                    iDeviceMsg.onGetMsgFaild(resultDto.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Every transport failure, whatever its status code, gives the same fixed message.
                iDeviceMsg.onGetMsgFaild("获取失败");
            }
        });

    }

    public interface IDeviceMsg {

        void onGetMsgSuccess(List<DeviceMsgDto> msgDtos);

        void onGetMsgFaild(String msg);
    }
}
