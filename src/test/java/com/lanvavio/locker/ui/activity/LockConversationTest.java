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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        lock.reportBattery(50);
        lock.putInRange();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onWindowFocusChanged(true);

        Phone.idleFor(1500);
        assertEquals("在附近", text(card(main), R.id.card_device_state));

        card(main).actionBtn.performClick();
        Phone.waitUntil(() -> "已连接".equals(text(card(main), R.id.card_device_state)));

        card(main).actionBtn.performClick();
        Phone.waitUntil(() -> shadowOf(card(main).actionBtn.getDrawable()).getCreatedFromResId()
                == R.drawable.action_opened);
        assertEquals(Collections.singletonList(USER), lock.openings());

        main.findViewById(R.id.card_log_button).performClick();
        Phone.waitUntil(() -> lock.pendingRecords() == 0);
        List<DeviceLogEntity> logs = app.db.findAll(DeviceLogEntity.class);
        assertEquals(2, logs.size());
        DeviceLogEntity opening = logs.get(logs.get(0).getAction() == 1 ? 0 : 1);
        assertEquals(1, opening.getAction());
        assertEquals(LockStandIn.SERIAL, opening.getDeviceId());

        // the lock has nothing more: it says so and the phone lets go; the card shows the reported battery
        Phone.idleFor(1000);
        Phone.waitUntil(() -> !lock.isConnected());
        assertFalse(lock.isOpen());
        Phone.waitUntil(() -> "50%".equals(text(card(main), R.id.card_tv_battery)));
    }

    private static DeviceCardItem card(MainActivity main) {
        Phone.idleFor(20);
        return (DeviceCardItem) main.deviceCardView.viewPager.getChildAt(0);
    }

    private static String text(DeviceCardItem card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
