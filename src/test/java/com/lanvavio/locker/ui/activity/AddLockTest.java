/*
 * Walks the add-lock flow against LockStandIn and SoapServerStandIn, then checks what the lock,
 * the database, the push-tag preference and the home card hold. Each test opens the home screen
 * with a signed-in user and the lock in range. It goes through the device-type screen and the add
 * screen's popups. The helpers home, pickLock, bind and popup build on each other in that order,
 * because each reads the activity or popup the previous step left. The After method takes the lock
 * out of range before the next test.
 */
package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.qr_codescan.MipcaActivityCapture;
import com.google.gson.Gson;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.UserDeviceIMEIEntity;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.ui.view.card.DeviceCardItem;
import com.lanvavio.locker.utils.BluetoothLeClass;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.LockStandIn;
import standin.Phone;
import standin.SoapServerStandIn;

/**
 * Adding the stand-in lock from the home screen: scan, SMS verification, serial and bind code (typed or scanned),
 * the bind over Bluetooth and on the server, and the new card; a second phone needs the authorisation code.
 */
@RunWith(RobolectricTestRunner.class)
public class AddLockTest {
    /**
     * The signed-in account, and the number the lock is expected to record once the bind succeeds.
     */
    private static final String USER = "13800000011";
    private final LockStandIn lock = new LockStandIn();
    /**
     * Set by home(). pickLock and the tests pause, stop or restart it, so home() has to run first.
     */
    private ActivityController<MainActivity> home;

    @After
    public void leave() {
        lock.leaveRange();
    }

    @Test
    public void firstLockIsAddedWithSmsCodeSerialAndBindCodeThenOpened() throws Exception {
        MainActivity main = home(USER);
        View plus = main.findViewById(R.id.plus_device);
        // With no lock saved, the home screen shows the plus button and hides the card's bottom
        // bar.
        assertEquals(View.VISIBLE, plus.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.card_bottom_layout).getVisibility());

        DeviceAddActivity add = pickLock(plus::performClick);
        // the phone's first lock: the code texted to the user
        Phone.waitUntil(() -> SoapServerStandIn.shared().smsCode(USER, "3") != null);
        // The verification popup is found by R.id.verity. Its password field gets the same SMS
        // code the wait above read back.
        View verify = popup(R.id.verity);
        ((EditText) verify.findViewById(R.id.password)).setText(SoapServerStandIn.shared().smsCode(USER, "3"));
        verify.findViewById(R.id.verity).performClick();
        bind(add, LockStandIn.SERIAL, LockStandIn.BIND_CODE);
        // The add screen finishing is taken as the end of the bind. The lock then holds exactly
        // this one user.
        Phone.waitUntil(add::isFinishing);
        assertEquals(Collections.singletonList(USER), lock.phones());

        // Restarting the home controller reloads its devices, so the plus button is hidden and the
        // first card shows the new lock as connected.
        home.restart().start().resume();
        assertEquals(View.GONE, plus.getVisibility());
        DeviceCardItem card = BoundLock.card(main);
        assertEquals(LockStandIn.NAME, text(card, R.id.card_device_name));
        assertEquals("已连接", text(card, R.id.card_device_state));
        // its serial is now a push tag
        Phone.waitUntil(() -> LockStandIn.SERIAL.equals(MyApplication.getInstance().sharedPreferenceConfig.getString("JPushTags", "")));

        // keep it open after opening: the choice is saved with the lock
        ((Spinner) card.findViewById(R.id.sp_openLockTime)).setSelection(1);
        Phone.idleFor(100);
        // After the short idle, the spinner's second entry is stored as openTime 1 on the
        // DeviceEntity found by the lock's address.
        DeviceEntity saved = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class)
                .where("mac", "=", LockStandIn.ADDRESS));
        assertEquals(1, saved.getOpenTime());
        card.actionBtn.performClick();
        Phone.waitUntil(() -> icon(BoundLock.card(main)) == R.drawable.action_opened);
        assertEquals(Collections.singletonList(USER), lock.openings());
        // 3600 ms later the icon still shows opened and the lock is still open, as the keep-open
        // choice requires.
        Phone.idleFor(3600);
        assertEquals(R.drawable.action_opened, icon(BoundLock.card(main)));
        assertTrue(lock.isOpen());
    }

    @Test
    public void aSecondLockJoinsTheFirstOnesPushTag() throws Exception {
        // the phone already holds another lock, whose serial the home screen makes a push tag
        MyApplication app = MyApplication.getInstance();
        // A second lock and its phone link are saved directly. The home screen then counts it as
        // held by this phone, and its serial is already the only push tag.
        DeviceEntity first = new DeviceEntity();
        first.setMac("C0:FF:EE:00:00:02");
        first.setName("CT-Lock02");
        first.setSn("100000000000100002");
        first.setUuId("000102030405060708090A0B0C0D0E0F");
        first.setKey("000102030405060708090A0B0C0D0E0F");
        UserDeviceIMEIEntity link = new UserDeviceIMEIEntity();
        link.setMac(first.getMac());
        link.setImei(app.IMEI);
        link.setUserId(USER);
        app.db.saveOrUpdate(first);
        app.db.saveOrUpdate(link);
        DeviceAddActivity add = addFromMenu();
        assertEquals(Collections.singleton(first.getSn()), pushTags());

        bind(add, LockStandIn.SERIAL, LockStandIn.BIND_CODE);
        Phone.waitUntil(add::isFinishing);
        home.restart().start().resume();
        // The comparison ignores order, because pushTags splits the comma-separated preference
        // into a set.
        Set<String> both = new HashSet<>(Arrays.asList(first.getSn(), LockStandIn.SERIAL));
        Phone.waitUntil(() -> both.equals(pushTags()));
        // and they stay on the next return to the home screen
        home.pause().resume();
        Phone.idleFor(100);
        assertEquals(both, pushTags());
    }

    @Test
    public void serialAndCodeComeFromTheQrScan() throws Exception {
        DeviceAddActivity add = addFromMenu();
        View input = popup(R.id.device_sn);
        input.findViewById(R.id.iv_qr_code).performClick();
        // The QR button starts the scanner. Its intent is kept so the scanner's result can be
        // returned against it.
        Intent scan = shadowOf(add).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        ((EditText) scanner.findViewById(R.id.et_scan_result)).setText(
                "SN:" + LockStandIn.SERIAL + "|YZM:" + LockStandIn.BIND_CODE + "|KEY:0|BATCH:1");
        scanner.findViewById(R.id.btn_scan_done).performClick();
        // The scanner's result code and intent go back to the add screen as the result for that
        // intent. The serial field then shows the SN part of the scanned text.
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(LockStandIn.SERIAL, ((EditText) input.findViewById(R.id.device_sn)).getText().toString());

        // The bind code is not typed. The bind succeeding shows it was taken from the scanned YZM
        // part too.
        input.findViewById(R.id.bind_btn).performClick();
        Phone.waitUntil(add::isFinishing);
        assertEquals(Collections.singletonList(USER), lock.phones());
    }

    @Test
    public void theLockIsAddedWhileTheMainThreadIsBusyAsTheLinkComesUp() throws Exception {
        DeviceAddActivity add = addFromMenu();
        bind(add, LockStandIn.SERIAL, LockStandIn.BIND_CODE);
        Phone.waitUntil(() -> BluetoothLeClass.getConnectionState() == BluetoothProfile.STATE_CONNECTED);
        // This is a real sleep, not an idle, so the main looper does no work while the link is up
        // and the lock answers. The add still has to finish afterwards.
        Thread.sleep(600); // the lock answers the sync meanwhile
        Phone.waitUntil(add::isFinishing);
        assertEquals(Collections.singletonList(USER), lock.phones());
    }

    @Test
    public void aWrongBindCodeShowsTheLocksRefusal() throws Exception {
        DeviceAddActivity add = addFromMenu();
        // This code is not LockStandIn.BIND_CODE, so the lock refuses the bind.
        View input = bind(add, LockStandIn.SERIAL, "654321");
        Phone.waitUntil(() -> "绑定失败".equals(((TextView) input.findViewById(R.id.tv_progress)).getText().toString()));
        assertEquals("绑定验证错误", ShadowToast.getTextOfLatestToast());
        // A refused bind adds no phone to the lock and saves no DeviceEntity rows.
        assertTrue(lock.phones().isEmpty());
        assertTrue(MyApplication.getInstance().db.findAll(DeviceEntity.class).isEmpty());
    }

    @Test
    public void aSecondPhoneBindsWithTheAuthorisationCode() throws Exception {
        // the first phone bound the lock and shows a temporary code for it
        MyApplication app = MyApplication.getInstance();
        // The code is what SendTempCodeActivity.getTmpKey makes from the lock once it is bound to
        // the first phone's number.
        String code = SendTempCodeActivity.getTmpKey(lock.boundTo("13800000012"));
        // this phone is another one, with no lock yet
        app.db.dropTable(DeviceEntity.class);
        app.db.dropTable(UserDeviceIMEIEntity.class);
        app.IMEI = "860000000000002";
        app.MAC = "AA:BB:CC:DD:EE:02";
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(app.MAC);
        DeviceAddActivity add = addFromMenu();
        View input = bind(add, LockStandIn.SERIAL, LockStandIn.BIND_CODE);

        // Because the lock already has a phone, the add screen asks for the code in a popup
        // holding R.id.bg_layout.
        View ask = popup(R.id.bg_layout);
        ((EditText) ask.findViewById(R.id.device_name)).setText(code);
        ask.findViewById(R.id.edit_btn).performClick();
        Phone.waitUntil(add::isFinishing);
        // The earlier phone stays first in the lock's list, and this user follows it.
        assertEquals(Arrays.asList("13800000012", USER), lock.phones());
        // the code is delivered once: no stray bind timer ends in a timeout afterwards
        Thread.sleep(5500);
        // Idling after the 5500 ms sleep runs any bind timer due by then. The progress text must
        // not be the timeout message.
        Phone.idleFor(100);
        assertNotEquals("绑定超时", ((TextView) input.findViewById(R.id.tv_progress)).getText().toString());
    }

    /**
     * Puts a UserDto parsed from JSON on the application as the signed-in user, puts the lock in
     * range and builds the home screen, keeping its controller in home.
     */
    private MainActivity home(String user) {
        MyApplication.getInstance().user = new Gson().fromJson("{\"id\":\"" + user + "\",\"password\":\"x\"}", UserDto.class);
        lock.putInRange();
        ShadowChoreographer.setPaused(true); // the cards' endless hint fade would keep every idle busy
        home = Robolectric.buildActivity(MainActivity.class).setup();
        return home.get();
    }

    /** A user whose phone is verified picks the lock from the home screen's add menu. */
    private DeviceAddActivity addFromMenu() {
        // With isVerfied set, these tests go from tapping the lock straight to the serial popup
        // and skip the SMS step of the first test.
        MyApplication.getInstance().isVerfied = true;
        home(USER);
        return pickLock(() -> shadowOf(home.get()).clickMenuItem(R.id.menu_add));
    }

    /** From the home screen (openAdd) through the device type to the add screen, which lists the lock; it is tapped. */
    private DeviceAddActivity pickLock(Runnable openAdd) {
        openAdd.run();
        // Pausing and stopping home here is what lets the tests' later restart or resume run its
        // lifecycle again.
        home.pause().stop();
        AddDeviceActivity type = Robolectric.buildActivity(AddDeviceActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        type.findViewById(R.id.iv_type_lock).performClick();
        DeviceAddActivity add = Robolectric.buildActivity(DeviceAddActivity.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        add.onWindowFocusChanged(true);
        RecyclerView list = add.findViewById(R.id.device_list);
        // The flow idles for 1500 ms, then waits until exactly one device is listed. The 20 ms
        // idle lets that row be laid out before its child is read.
        Phone.idleFor(1500);
        Phone.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        Phone.idleFor(20);
        assertEquals(LockStandIn.NAME, ((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
        list.getChildAt(0).performClick();
        return add;
    }

    /**
     * Waits for the serial popup, fills in the serial and bind code, and taps bind. It returns the
     * popup so tests can read its progress text.
     */
    private static View bind(DeviceAddActivity add, String serial, String bindCode) {
        View input = popup(R.id.device_sn);
        ((EditText) input.findViewById(R.id.device_sn)).setText(serial);
        ((EditText) input.findViewById(R.id.device_yzm)).setText(bindCode);
        input.findViewById(R.id.bind_btn).performClick();
        return input;
    }

    /** The content of the popup now shown, once it is the one holding id. */
    private static View popup(int id) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Checking for the id, not just for any popup, skips a popup still showing from an earlier
        // step.
        Phone.waitUntil(() -> app.getLatestPopupWindow() != null
                && app.getLatestPopupWindow().getContentView().findViewById(id) != null);
        return app.getLatestPopupWindow().getContentView();
    }

    private static Set<String> pushTags() {
        // An unset or empty preference gives a set holding one empty string, not an empty set,
        // because splitting "" yields one element.
        return new HashSet<>(Arrays.asList(MyApplication.getInstance().sharedPreferenceConfig.getString("JPushTags", "").split(",")));
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int icon(DeviceCardItem card) {
        // Identifies the action button's state by the resource its drawable was created from, for
        // example R.drawable.action_opened.
        return shadowOf(card.actionBtn.getDrawable()).getCreatedFromResId();
    }
}
