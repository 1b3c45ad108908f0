package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.ui.view.card.DeviceCardItem;
import com.lidroid.xutils.exception.DbException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;
import java.util.List;

import standin.LockStandIn;
import standin.Phone;

/**
 * A bound lock on the home screen: seen nearby, connected, opened, and its records fetched when the talk ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LockConversationTest {
    private static final String USER = "13800000001";
    private final LockStandIn lock = new LockStandIn();

    @After
    public void leave() {
        lock.leaveRange();
    }

    @Test
    public void boundLockIsSeenConnectedOpenedAndHandsOverItsRecords() throws Exception {
        MyApplication app = MyApplication.getInstance();
        app.user = new Gson().fromJson("{\"id\":\"" + USER + "\",\"password\":\"x\"}", UserDto.class);
        lock.boundTo(USER);
        lock.putInRange();
        // frames only as the clock moves: the card's hint fades in an endless loop
        ShadowChoreographer.setPaused(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onWindowFocusChanged(true);

        Phone.idleFor(1500);
        assertEquals("在附近", text(BoundLock.card(main), R.id.card_device_state));

        BoundLock.card(main).actionBtn.performClick();
        Phone.waitUntil(() -> "已连接".equals(text(BoundLock.card(main), R.id.card_device_state)));

        BoundLock.card(main).actionBtn.performClick();
        Phone.waitUntil(() -> shadowOf(BoundLock.card(main).actionBtn.getDrawable()).getCreatedFromResId()
                == R.drawable.action_opened);
        assertEquals(Collections.singletonList(USER), lock.openings());

        // the log button ends the talk: the lock hands over its record of the opening
        main.findViewById(R.id.card_log_button).performClick();
        Phone.waitUntil(() -> openingLogged(app));
        assertEquals(0, lock.pendingRecords());

        // asked again, the lock has nothing more; the phone lets go and the lock locks again
        Phone.idleFor(1000);
        Phone.waitUntil(() -> !lock.isConnected());
        assertFalse(lock.isOpen());
    }

    private static boolean openingLogged(MyApplication app) {
        try {
            List<DeviceLogEntity> logs = app.db.findAll(DeviceLogEntity.class);
            return logs != null && logs.stream().anyMatch(
                    log -> log.getAction() == 1 && LockStandIn.SERIAL.equals(log.getDeviceId()));
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(DeviceCardItem card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
