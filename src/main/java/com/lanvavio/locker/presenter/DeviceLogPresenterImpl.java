/*
 * Talks to the device log SOAP services and keeps the local log table in step with them. getLog
 * fetches a device's log list for the current user, updateLog uploads one stored entry, and
 * checkLog asks whether the server already has it. A server code "0" makes both updateLog and
 * checkLog delete the local row; a failed upload marks it with state 2, and a "-1" answer to
 * checkLog resets it to 0. Results go to the DeviceLogListener given at construction, while the
 * database and user come from MyApplication.getInstance().
 */
package com.lanvavio.locker.presenter;

import ab.http.soap.AbSoapListener;
import ab.http.soap.AbSoapParams;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.dto.DeviceLogDto;
import com.lanvavio.locker.model.dto.ResultDto;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.utils.SoapUtil;
import com.lidroid.xutils.GsonUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLogPresenterImpl extends BasePresenterImpl implements IDeviceLogPresenter {

    DeviceLogListener deviceLogListener;
    Context mContext;

    public DeviceLogPresenterImpl(Context context, DeviceLogListener deviceLogListener) {
        super(context);
        this.deviceLogListener = deviceLogListener;
    }

    @Override
    public void uploadLog(DeviceLogEntity log) {

    }

    @Override
    public void getLog(String deviceId) {
        Map<String, String> params;
        params = new HashMap<>();

        // Needs a logged-in user, since the user id is read from the shared application; the time
        // range and flag are sent empty.
        params.put("userid", MyApplication.getInstance().user.getId());
        params.put("deviceid", deviceId);
        params.put("starttime", "");
        params.put("endtime", "");
        params.put("flg", "");

        AbSoapParams soapParams = new AbSoapParams(params);

        SoapUtil.getInstance(context).call("ws_appDeviceService", null, "getDeviceLog", soapParams, new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // The "data" array is parsed into DTOs with dates in "yyyy-MM-dd HH:mm:ss". An
                // empty list counts as failure, and the message is then parsed again from the same
                // response as a ResultDto.
                List<DeviceLogDto> deviceLogDtos = GsonUtils.fromJson2List(content, "data",
                        new TypeToken<List<DeviceLogDto>>() {
                        }, "yyyy-MM-dd HH:mm:ss");
                if (deviceLogDtos.size() > 0) {
                    deviceLogListener.onGetLogSuccess(deviceLogDtos);

                } else {
                    deviceLogListener.onGetLogFaild(GsonUtils.fromJson(content, ResultDto.class).getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Only the three known SoapUtil codes reach the listener; any other status code
                // ends without a callback.
                switch (statusCode) {
                    case SoapUtil.OTHER_FAILURE:
                        deviceLogListener.onGetLogFaild("其他错误");
                        break;
                    case SoapUtil.CONNECT_FAILURE:
                        deviceLogListener.onGetLogFaild("无法连接服务器");
                        break;
                    case SoapUtil.RESPONSE_FAILURE:
                        deviceLogListener.onGetLogFaild("服务器响应失败");
                        break;
                }
            }
        });
    }

    /**
     * Uploads one locally stored entry as JSON in the "deviceLogJson" parameter; the local row is
     * deleted only after the server answers code "0".
     */
    @Override
    public void updateLog(final DeviceLogEntity log) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceLogJson", GsonUtils.toJson(log));

        AbSoapParams soapParams = new AbSoapParams(params);

        SoapUtil.getInstance(context).call("ws_DeviceLogService", null, "setDeviceLog", soapParams, new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto resultDto = GsonUtils.fromJson(content, ResultDto.class);
                if (resultDto != null) {
                    if ("0".equals(resultDto.getCode())) {
                        try {
                            // Deleting by id removes the uploaded row so it is not sent again; if
                            // the delete throws, the row is marked state 2 and neither listener
                            // method is called.
                            MyApplication.getInstance().db.deleteById(DeviceLogEntity.class, log.getId());
                            System.out.println(log.getDeviceId() + "/" + log.getActionTime() + " 记录上传成功");
                            deviceLogListener.onUploadSuccess();
                        } catch (DbException e) {
                            setUploadState(log, 2);
                            e.printStackTrace();
                        }
                    } else {
                        // A non-"0" code marks the row with state 2 and reports a generic failure
                        // message, as does an unparsable response below.
                        setUploadState(log, 2);
                        System.out.println(log.getDeviceId() + "/" + log.getActionTime() + " 记录上传失败");
                        deviceLogListener.onUploadFaild("记录上传失败");
                    }
                } else {
                    setUploadState(log, 2);
                    System.out.println(log.getDeviceId() + "/" + log.getActionTime() + " 记录上传失败");
                    deviceLogListener.onUploadFaild("记录上传失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A transport failure also marks state 2; the specific error text is only printed,
                // and the listener always receives the same generic message.
                setUploadState(log, 2);
                String errMsg = "";
                switch (statusCode) {
                    case SoapUtil.OTHER_FAILURE:
                        errMsg = "其他错误";
                        break;
                    case SoapUtil.CONNECT_FAILURE:
                        errMsg = "无法连接服务器";
                        break;
                    case SoapUtil.RESPONSE_FAILURE:
                        errMsg = "服务器响应失败";
                        break;
                }
                System.out.println(errMsg);
                deviceLogListener.onUploadFaild("记录上传失败");
            }
        });
    }

    /**
     * Sets the state on the entity and writes the whole entity with saveOrUpdate, which inserts it
     * if no row with its id exists; a database error is only printed.
     */
    private void setUploadState(DeviceLogEntity log, int state) {
        log.setUploadState(state);
        try {
            MyApplication.getInstance().db.saveOrUpdate(log);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether this entry is already stored. No listener methods are called; the
     * result only changes the local table and the console output.
     */
    @Override
    public void checkLog(final DeviceLogEntity log) {
        Map<String, String> params = new HashMap<>();

        params.put("deviceLogJson", GsonUtils.toJson(log));

        AbSoapParams soapParams = new AbSoapParams(params);

        SoapUtil.getInstance(context).call("ws_DeviceLogService", null, "checkDeviceLog", soapParams, new AbSoapListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ResultDto resultDto = GsonUtils.fromJson(content, ResultDto.class);
                if (resultDto != null) {
                    if ("0".equals(resultDto.getCode())) {
                        try {
                            // Code "0" means the server already holds the entry, so the local copy
                            // is deleted.
                            MyApplication.getInstance().db.deleteById(DeviceLogEntity.class, log.getId());
                            System.out.println(log.getDeviceId() + "/" + log.getActionTime() + " 记录已存在");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else if ("-1".equals(resultDto.getCode())) {
                        try {
                            // Code "-1" means the server lacks the entry: uploadState goes back to
                            // 0, and only that column is updated, so the row's other stored fields
                            // stay as they were.
                            log.setUploadState(0);
                            MyApplication.getInstance().db.update(log, "uploadState");
                            System.out.println(log.getDeviceId() + "/" + log.getActionTime() + " 记录不存在，重新上传");

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other code is only logged, and the row keeps its current state.
                        System.out.println(log.getDeviceId() + "/" + log.getActionTime() + " 记录检查失败");
                    }
                } else {
                    System.out.println(log.getDeviceId() + "/" + log.getActionTime() + " 记录检查失败");
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A transport failure prints the mapped message and leaves the row unchanged.
                String errMsg = "";
                switch (statusCode) {
                    case SoapUtil.OTHER_FAILURE:
                        errMsg = "其他错误";
                        break;
                    case SoapUtil.CONNECT_FAILURE:
                        errMsg = "无法连接服务器";
                        break;
                    case SoapUtil.RESPONSE_FAILURE:
                        errMsg = "服务器响应失败";
                        break;
                }
                System.out.println(errMsg);
            }
        });
    }

    /**
     * Callbacks for getLog and updateLog results; checkLog uses none of them.
     */
    public interface DeviceLogListener {

        void onGetLogSuccess(List<DeviceLogDto> logs);

        void onGetLogFaild(String msg);

        void onUploadSuccess();

        void onUploadFaild(String msg);
    }
}
