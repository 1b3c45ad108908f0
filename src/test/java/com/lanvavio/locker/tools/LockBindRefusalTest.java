package com.lanvavio.locker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.model.entity.UserDto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LockStandIn;
import standin.Phone;

/**
 * The lock refuses a bind with a wrong code, and the manager reports it as the bind error 73.
 */
@RunWith(RobolectricTestRunner.class)
public class LockBindRefusalTest {
    private final LockStandIn lock = new LockStandIn();

    @After
    public void leave() {
        lock.leaveRange();
    }

    @Test
    public void aWrongBindCodeIsRefused() {
        MyApplication app = MyApplication.getInstance();
        app.user = new Gson().fromJson("{\"id\":\"13800000002\",\"password\":\"x\"}", UserDto.class);
        lock.putInRange();
        final List<Object[]> errors = new CopyOnWriteArrayList<>();
        final MyBlueToothManager[] manager = new MyBlueToothManager[1];
        // the add screen's part: once the lock answers the first sync, send the bind request
        Object screen = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{
                MyBlueToothManager.MyBMListener.class, MyBlueToothManager.SyncTimeListener.class,
                MyBlueToothManager.BindDeviceListener.class}, (proxy, method, args) -> {
            if (method.getName().equals("onSync") && errors.isEmpty()) {
                manager[0].bindDevice("654321", LockStandIn.SERIAL);
            } else if (method.getName().equals("onError")) {
                errors.add(args);
            }
            return null;
        });
        manager[0] = new MyBlueToothManager(app, (MyBlueToothManager.MyBMListener) screen);
        manager[0].setMySyncTimeListener((MyBlueToothManager.SyncTimeListener) screen);
        manager[0].setMyBindDeviceListener((MyBlueToothManager.BindDeviceListener) screen);

        manager[0].connect(LockStandIn.ADDRESS);
        Phone.waitUntil(() -> !errors.isEmpty());
        assertEquals(73, errors.get(0)[0]);
        assertEquals("绑定验证错误", errors.get(0)[1]);
        assertTrue(lock.phones().isEmpty());
    }
}
