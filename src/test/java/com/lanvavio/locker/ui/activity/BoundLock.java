package com.lanvavio.locker.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.ui.view.card.DeviceCardItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

import standin.LockStandIn;
import standin.Phone;

/**
 * Where the lock's own screens start (a rule of the lock-screen tests): the user's lock, bound and in range, connected
 * from its card on the home screen before each test; the phone leaves its range after it.
 */
final class BoundLock extends ExternalResource {
    static final String USER = "13800000001";
    final LockStandIn lock = new LockStandIn();
    private final String[] otherPhones;
    ActivityController<MainActivity> home;
    MainActivity main;

    /** otherPhones: numbers the lock also holds, bound before this user's. */
    BoundLock(String... otherPhones) {
        this.otherPhones = otherPhones;
    }

    @Override
    protected void before() throws Exception {
        ShadowChoreographer.setPaused(true); // the card's endless hint fade would keep every idle busy
        MyApplication.getInstance().user = new Gson().fromJson("{\"id\":\"" + USER + "\",\"password\":\"x\"}", UserDto.class);
        for (String phone : otherPhones) {
            lock.boundTo(phone);
        }
        lock.boundTo(USER);
        lock.putInRange();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        main.onWindowFocusChanged(true);
        Phone.idleFor(1500);
        card().actionBtn.performClick();
        Phone.waitUntil(() -> "已连接".equals(((TextView) card().findViewById(R.id.card_device_state)).getText().toString()));
    }

    @Override
    protected void after() {
        lock.leaveRange();
    }

    DeviceCardItem card() {
        return card(main);
    }

    /** The home screen's first lock card. */
    static DeviceCardItem card(MainActivity main) {
        Phone.idleFor(20);
        return (DeviceCardItem) main.deviceCardView.viewPager.getChildAt(0);
    }

    /** The card's settings button: the lock's settings screen. */
    LockControlActivity settings() {
        Account.tap(main, R.id.card_settings_button);
        return Account.next(main, LockControlActivity.class);
    }

    /** Row `row` of the lock's settings, opened. */
    <T extends Activity> T open(int row, Class<T> screen) {
        LockControlActivity settings = settings();
        frame(settings);
        Account.tapRow(settings, R.id.action_list, row);
        return Account.next(settings, screen);
    }

    /** Lays the screen out, as a frame would (the host's Choreographer only runs frames when asked). */
    static void frame(Activity screen) {
        Phone.idleFor(20);
        View root = screen.getWindow().getDecorView();
        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
    }

    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** The texts (tv_title) of a swipe list's rows, in order. */
    static List<String> rows(Activity screen) {
        frame(screen);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            rows.add(row == null ? null : ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return rows;
    }

    /** Opens row's right swipe menu and taps its item. */
    static void swipeMenu(Activity screen, int row, int item) {
        frame(screen);
        SwipeMenuRecyclerView recycler = screen.findViewById(R.id.recycler_view);
        recycler.smoothOpenRightMenu(row);
        Phone.idleFor(500);
        SwipeMenuLayout layout = (SwipeMenuLayout) recycler.getLayoutManager().findViewByPosition(row);
        layout.computeScroll();
        ((ViewGroup) layout.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(item).performClick();
    }
}
