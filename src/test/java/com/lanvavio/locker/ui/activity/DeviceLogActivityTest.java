package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanvavio.locker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.Phone;

/**
 * The lock's opening log and its messages, from the card: what the lock handed over, uploaded by the phone and
 * listed by day from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogActivityTest {
    @Rule
    public final BoundLock bound = new BoundLock();

    @Test
    public void openingsAndMessagesAreListedByDay() {
        bound.lock.reportBattery(50);
        bound.card().actionBtn.performClick();
        // The log screen is opened only after the lock reports open, so the opening can be among
        // its records.
        Phone.waitUntil(bound.lock::isOpen);
        Account.tap(bound.main, R.id.card_log_button);
        DeviceLogActivity log = Account.next(bound.main, DeviceLogActivity.class);
        log.onWindowFocusChanged(true);
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        // Either order is accepted because both records fall on today and the test does not fix
        // their order within the day; the message screen, by contrast, must list the battery
        // report alone.
        Phone.waitUntil(() -> rows(log).equals(Arrays.asList(today, "开锁", "电量50%"))
                || rows(log).equals(Arrays.asList(today, "电量50%", "开锁")));

        Account.tap(bound.main, R.id.card_warn_button);
        DeviceMsgActivity messages = Account.next(bound.main, DeviceMsgActivity.class);
        messages.onWindowFocusChanged(true);
        Phone.waitUntil(() -> rows(messages).equals(Arrays.asList(today, "电量50%")));
    }

    /** Each day, then what happened on it, as the list's rows show them. */
    private static List<String> rows(Activity screen) {
        ExpandableListView list = screen.findViewById(R.id.device_list);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < days.getGroupCount(); g++) {
            // Views are asked for with a null convertView, so each call builds a new row, and
            // children are read whether or not the list has them expanded on screen.
            rows.add(text(days.getGroupView(g, true, null, list), R.id.time_day));
            for (int c = 0; c < days.getChildrenCount(g); c++) {
                rows.add(text(days.getChildView(g, c, false, null, list), R.id.action));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
