/*
 * Checks how bound locks are stored and turned into home screen cards. bind() saves a DeviceEntity
 * and a UserDeviceIMEIEntity that links its MAC to this phone's IMEI and the current user.
 * MainActivity is then built and its DeviceCardView's lockDataList is read. The tests cover
 * duplicate binding, edits and battery records kept across a reload, deletion, a battery level
 * fetched from the server, and a database upgrade that drops the log table.
 */
package com.lanvavio.locker.ui.activity;

import com.google.gson.Gson;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.ServerCalls;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.model.entity.UserDeviceIMEIEntity;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.tools.ResUtil;
import com.lanvavio.locker.ui.view.card.DeviceCardView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.GsonUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Date;
import java.util.List;

import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A bound lock goes into the database and comes back as a card through DeviceCardView's own SQL.
 */
@RunWith(RobolectricTestRunner.class)
public class LockCardsStoreTest {
    private static final String MAC = "C0:FF:EE:00:00:01";

    /** What DeviceAddActivity.bindSuccess saves. */
    private static void bind(MyApplication app) throws Exception {
        DeviceEntity device = new DeviceEntity();
        device.setUuId("uuid-1");
        device.setName("Front door");
        device.setMac(MAC);
        device.setSn("100001");
        device.setKey("00112233445566778899AABBCCDDEEFF");
        // Both rows are written with saveOrUpdate, and binding the same lock twice must still give
        // one card.
        app.db.saveOrUpdate(device);
        UserDeviceIMEIEntity entity = new UserDeviceIMEIEntity();
        entity.setMac(MAC);
        entity.setImei(app.IMEI);
        entity.setUserId(app.user.getId());
        app.db.saveOrUpdate(entity);
    }

    @Test
    public void boundLockIsOneCardThatKeepsItsChangesUntilDeleted() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The user must be set before bind, which stores the user id on the link row.
        app.user = new Gson().fromJson("{\"id\":\"13800000001\",\"name\":\"Li\",\"password\":\"x\"}", UserDto.class);
        bind(app);
        bind(app); // binding the same lock again
        DeviceCardView cards = Robolectric.buildActivity(MainActivity.class).create().start().resume().get().deviceCardView;

        assertEquals(1, cards.lockDataList.size());
        DeviceEntity card = cards.lockDataList.get(0);
        assertEquals("Front door", card.getName());
        assertEquals("100001", card.getSn());
        assertEquals("uuid-1", card.getUuId());
        assertEquals("00112233445566778899AABBCCDDEEFF", card.getKey());

        // the rebuilt card is saved back, as the open-time spinner does
        card.setOpenTime(2);
        app.db.saveOrUpdate(card);
        // a battery record from the lock (0xE5 = 50 %) is stored once, with its time
        DeviceLogEntity battery = new DeviceLogEntity();
        battery.setDeviceId("100001");
        battery.setAction(0xE5);
        battery.setActionTime(new Date(1_700_000_000_000L));
        // isUpdatedPower is true only on the first call for this record; the false on the second
        // call shows the record is not stored again.
        assertTrue(ResUtil.isUpdatedPower(battery));
        assertFalse(ResUtil.isUpdatedPower(battery));

        // reloadView rebuilds lockDataList from the database, so the open time and battery level
        // checked next must come from storage.
        cards.reloadView();
        assertEquals(1, cards.lockDataList.size());
        assertEquals(2, cards.lockDataList.get(0).getOpenTime());
        assertEquals(50, cards.lockDataList.get(0).getPower());

        // Deleting the device row is enough for the card to vanish on reload, even though bind's
        // link row is left in place.
        app.db.delete(cards.lockDataList.get(0));
        cards.reloadView();
        assertEquals(0, cards.lockDataList.size());
    }

    @Test
    public void theServersBatteryReportShowsOnTheCard() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.user = new Gson().fromJson("{\"id\":\"13800000002\",\"name\":\"Wang\",\"password\":\"x\"}", UserDto.class);
        bind(app);
        // a battery record (0xE7 = 70 %) that another phone uploaded for this lock
        DeviceLogEntity battery = new DeviceLogEntity();
        battery.setDeviceId("100001");
        battery.setAction(0xE7);
        battery.setActionTime(new Date());
        // The record reaches the card only through the server's log service, so the test waits
        // until the first card shows 70.
        ServerCalls.call("ws_DeviceLogService", "setDeviceLog", "deviceLogJson", GsonUtils.toJson(battery));
        ShadowChoreographer.setPaused(true); // the card's endless hint fade would keep every idle busy

        DeviceCardView cards = Robolectric.buildActivity(MainActivity.class).create().start().resume().get().deviceCardView;
        Phone.waitUntil(() -> cards.lockDataList.get(0).getPower() == 70);
    }

    @Test
    public void anOlderDatabaseLosesOnlyItsLogTable() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // A separate Old.db at version 1 gets one log and one device, and is then opened again as
        // version 2 with the application as the upgrade listener.
        DbUtils old = DbUtils.create(app, "Old.db", 1, app);
        DeviceLogEntity log = new DeviceLogEntity();
        log.setDeviceId("100001");
        old.saveOrUpdate(log);
        assertEquals(1, log.getId());
        DeviceEntity device = new DeviceEntity();
        device.setMac(MAC);
        old.saveOrUpdate(device);

        DbUtils upgraded = DbUtils.create(app, "Old.db", 2, app);
        List<DeviceLogEntity> logs = upgraded.findAll(DeviceLogEntity.class);
        // After the upgrade the log table is empty, while the device row can still be found by its
        // MAC.
        assertEquals(0, logs.size());
        assertNotNull(upgraded.findFirst(Selector.from(DeviceEntity.class).where("mac", "=", MAC)));
    }
}
