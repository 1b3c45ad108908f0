package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.locker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;

/**
 * The lock's settings screen, reached from its card: rename the lock, delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class LockControlActivityTest {
    @Rule
    public final BoundLock bound = new BoundLock();

    @Test
    public void renamedLockShowsItsNewName() {
        LockControlActivity settings = bound.settings();
        shadowOf(settings).clickMenuItem(R.id.edit_device_name);
        View popup = BoundLock.popup();
        ((EditText) popup.findViewById(R.id.device_name)).setText("前门");
        popup.findViewById(R.id.edit_btn).performClick();

        assertEquals("前门", Account.text(settings, R.id.tv_toolbar));
        settings.finish();
        // The card is read only after the home activity pauses and resumes, so the check covers
        // the name as the card loads it again.
        bound.home.pause().resume();
        assertEquals("前门", ((TextView) bound.card().findViewById(R.id.card_device_name)).getText().toString());
    }

    @Test
    public void deletedLockForgetsThisPhoneAndItsCardIsGone() {
        LockControlActivity settings = bound.settings();
        Account.tap(settings, R.id.btn_delete_device);
        BoundLock.popup().findViewById(R.id.bottom_delete).performClick();

        Phone.waitUntil(settings::isFinishing);
        assertFalse(bound.lock.phones().contains(BoundLock.USER));
        bound.home.pause().resume();
        assertEquals(View.VISIBLE, bound.main.findViewById(R.id.plus_device).getVisibility());
    }
}
