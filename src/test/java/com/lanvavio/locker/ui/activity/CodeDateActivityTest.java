package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.DatePicker;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.view.MyGridPasswordView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.Phone;

/**
 * The lock's keypad password with its expiry (settings row 2).
 */
@RunWith(RobolectricTestRunner.class)
public class CodeDateActivityTest {
    @Rule
    public final BoundLock bound = new BoundLock();

    @Test
    public void keypadPasswordIsSetOnTheLock() {
        CodeDateActivity screen = bound.open(2, CodeDateActivity.class);
        ((MyGridPasswordView) screen.findViewById(R.id.password)).setPassword("246810");
        // The expiry is today plus one month, so the date picker always gets a future date;
        // Calendar.add rolls the year over, so a run in December yields January of the next year.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(month.get(Calendar.YEAR),
                month.get(Calendar.MONTH), month.get(Calendar.DAY_OF_MONTH));
        shadowOf(screen).clickMenuItem(R.id.set_password);

        Phone.waitUntil(() -> "开锁密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("246810", bound.lock.password());
    }
}
