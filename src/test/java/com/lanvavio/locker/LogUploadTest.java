package com.lanvavio.locker;

import android.os.Looper;

import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.utils.SoapUtil;
import com.lidroid.xutils.GsonUtils;
import com.lidroid.xutils.exception.DbException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The upload and check runners that MyApplication starts, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    /** A lock record as the app keeps it (ResUtil), in the upload state given. */
    private static DeviceLogEntity saveRecord(String sn, int uploadState) throws DbException {
        DeviceLogEntity log = new DeviceLogEntity();
        log.setDeviceId(sn);
        log.setActionTime(new Date(1765000000000L));
        log.setAction(0x01);
        log.setFingerId(sn + 1);
        log.setActionType(0);
        log.setUserId("13712340010");
        log.setUploadState(uploadState);
        MyApplication.getInstance().db.saveOrUpdate(log);
        return log;
    }

    private static boolean noLocalRecords() {
        try {
            List<DeviceLogEntity> logs = MyApplication.getInstance().db.findAll(DeviceLogEntity.class);
            return logs == null || logs.isEmpty();
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    private static String serverCheck(DeviceLogEntity log) {
        return ServerCalls.call("ws_DeviceLogService", "checkDeviceLog", "deviceLogJson", GsonUtils.toJson(log));
    }

    /**
     * Earlier phones' (earlier tests') log threads still run in this JVM, and the reply to an upload one of them
     * started deletes the uploaded row by its id in whatever database is current then: a test saves its record once
     * the calls in flight are answered.
     */
    @Before
    public void earlierPhonesCallsAreAnswered() {
        Phone.waitUntil(() -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(SoapUtil.class.getName() + "$")));
    }

    @Test
    public void savedRecordReachesTheServerAndLeavesThePhone() throws DbException {
        DeviceLogEntity log = saveRecord("200001", 0);
        Phone.waitUntil(LogUploadTest::noLocalRecords);
        assertTrue(serverCheck(log).contains("\"code\":\"0\""));
    }

    @Test
    public void recordTheServerLacksIsUploadedAgainAfterTheCheck() throws DbException {
        DeviceLogEntity log = saveRecord("200002", 2);
        assertTrue(serverCheck(log).contains("\"code\":\"-1\""));
        Phone.waitUntil(LogUploadTest::noLocalRecords);
        assertTrue(serverCheck(log).contains("\"code\":\"0\""));
    }
}
