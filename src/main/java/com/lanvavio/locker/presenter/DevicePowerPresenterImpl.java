/*
 * Queries the power reading of one device from the SOAP service. The reply arrives as a list of
 * log DTOs, the first entry goes to the IDevicePower callback, and error texts go to its fail
 * method.
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvavio.locker.model.dto.DeviceLogDto;
import com.lanvavio.locker.model.dto.ResultDto;
import com.lanvavio.locker.utils.SoapUtil;
import com.lidroid.xutils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePowerPresenterImpl implements IDevicePowerPresenter {

    Context context;
    IDevicePower iDevicePower;

    public DevicePowerPresenterImpl(Context context, IDevicePower iDevicePower) {
        this.context = context;
        this.iDevicePower = iDevicePower;
    }

    @Override
    public void getDevicePower(String deviceId) {
        Map<String, String> params;
        params = new HashMap<>();

        // Only the device id is sent; unlike the log and message queries, no user id is read, so
        // no restored user is needed here.
        params.put("deviceid", deviceId);

        AbSoapParams soapParams = new AbSoapParams(params);

        SoapUtil.getInstance(context).call("ws_appDeviceService", null, "getDevicePower", soapParams, new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {

                ResultDto resultDto = new Gson().fromJson(content, ResultDto.class);
                // Success needs both code "0" and at least one entry. A reply with three entries
                // passes only entry 0, and an empty list is reported as failure with the message
                // parsed again from the response.
                if ("0".equals(resultDto.getCode())) {

                    List<DeviceLogDto> deviceLogDtos = GsonUtils.fromJson2List(content, "data", new TypeToken<List<DeviceLogDto>>() {
                    }, "yyyy-MM-dd HH:mm:ss");

                    if (deviceLogDtos.size() > 0) {
                        iDevicePower.getDevicePowerSuccess(deviceLogDtos.get(0));
                    } else {
                        iDevicePower.getDevicePowerFail(GsonUtils.fromJson(content, ResultDto.class).getMsg());
                    }

                } else {
                    iDevicePower.getDevicePowerFail(resultDto.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Any transport failure, whatever its status code, gives the same fixed message.
                iDevicePower.getDevicePowerFail("获取失败");
            }
        });
    }

    public interface IDevicePower {
        void getDevicePowerSuccess(DeviceLogDto deviceLogDto);

        void getDevicePowerFail(String msg);
    }
}
