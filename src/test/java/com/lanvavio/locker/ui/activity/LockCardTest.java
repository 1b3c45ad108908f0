package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.ui.view.card.DeviceCardItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;
import java.util.List;

import standin.LockStandIn;
import standin.Phone;

/**
 * The home screen's card of a bound lock: an open the lock never answers, and opening by shaking the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LockCardTest {
    private static final String USER = "13800000021";
    private final LockStandIn lock = new LockStandIn();

    @After
    public void leave() {
        lock.leaveRange();
    }

    @Test
    public void anUnansweredOpenTimesOutAndFreesTheButton() throws Exception {
        MainActivity main = home();
        BoundLock.card(main).actionBtn.performClick();
        // The first tap only connects; waiting for the connected state makes the second tap an
        // open over a live link.
        Phone.waitUntil(() -> "已连接".equals(((TextView) BoundLock.card(main).findViewById(R.id.card_device_state)).getText().toString()));
        // from now on the lock hears nothing the phone writes
        List<BluetoothGatt> links = ((ShadowBluetoothDevice) Shadow.extract(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LockStandIn.ADDRESS))).getBluetoothGatts();
        // Only the newest GATT link is made to fail its writes, since the shadow device's list can
        // also hold earlier links.
        shadowOf(links.get(links.size() - 1)).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);

        ImageButton button = BoundLock.card(main).actionBtn;
        button.performClick();
        // The button is disabled while the open is pending. It must come back enabled after the
        // timeout with no opening recorded and the locked icon still shown.
        assertFalse(button.isEnabled());
        Phone.waitUntil(button::isEnabled);
        assertTrue(lock.openings().isEmpty());
        assertEquals(R.drawable.action_locked, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shakingThePhoneConnectsAndOpens() throws Exception {
        // Shake is switched on before MainActivity is built, and an accelerometer is added to the
        // shadow SensorManager so the card has a sensor to listen on.
        MyApplication.getInstance().configEntity.setShakeEnable(true);
        Context app = MyApplication.getInstance();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = home();
        assertTrue(shadowOf(sensors).hasListener(main.deviceCardView.shakeListener));

        // the phone lying still is no shake
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{0f, 0f, SensorManager.GRAVITY_EARTH}).setTimestamp(1).build());
        // Gravity alone on the z axis is a phone at rest, so half a second later the lock must
        // still not be connected.
        Phone.idleFor(500);
        assertFalse(lock.isConnected());

        // A strong x and y reading is taken as a shake. The listener is then unregistered, the
        // phone vibrates for 300 ms, and the lock records exactly one opening by this user.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{25f, 12f, SensorManager.GRAVITY_EARTH}).setTimestamp(2).build());
        assertFalse(shadowOf(sensors).hasListener(main.deviceCardView.shakeListener));
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Phone.waitUntil(() -> !lock.openings().isEmpty());
        assertEquals(Collections.singletonList(USER), lock.openings());
    }

    private MainActivity home() throws Exception {
        MyApplication.getInstance().user = new Gson().fromJson("{\"id\":\"" + USER + "\",\"password\":\"x\"}", UserDto.class);
        lock.boundTo(USER);
        lock.putInRange();
        ShadowChoreographer.setPaused(true); // the cards' endless hint fade would keep every idle busy
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

}
