/*
 * Declares device log operations: getLog by device serial, and checkLog, updateLog and uploadLog
 * on one DeviceLogEntity.
 */
package com.lanvavio.locker.presenter;

import com.lanvavio.locker.model.entity.DeviceLogEntity;

public interface IDeviceLogPresenter {
	void getLog(String deviceSerial);
	void checkLog(DeviceLogEntity log);
	void updateLog(DeviceLogEntity log);
	void uploadLog(DeviceLogEntity log);//上传信息
}
