/*
 * Tests the change-password screen, opened from the profile's third action row (index 2) of a
 * freshly logged-in account. filledIn fills the three fields, and change taps done and waits for
 * the screen to finish. Each outcome is read from the latest toast and from the stored password of
 * MyApplication's user, compared with MD5Util.encrypt of the expected plain password.
 */
package com.lanvavio.locker.ui.activity;

import static com.lanvavio.locker.ui.activity.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class NewCodeActivityTest {

    /** From the profile's "修改密码" row: types the old password and the new one twice. */
    private static NewCodeActivity filledIn(String oldPassword) {
        UserProfileActivity profile = profile(logIn(newNumber()));
        tapRow(profile, R.id.action_list, 2);
        NewCodeActivity change = next(profile, NewCodeActivity.class);
        type(change, R.id.old_pass, oldPassword);
        type(change, R.id.new_pass, "changed1");
        type(change, R.id.new_pass_2, "changed1");
        return change;
    }

    /** Fills the form in and taps done. */
    private static NewCodeActivity change(String oldPassword) {
        NewCodeActivity change = filledIn(oldPassword);
        tap(change, R.id.next);
        // Both success and refusal end with the screen finishing, so this wait returns in each
        // test that calls change.
        Phone.waitUntil(change::isFinishing);
        // one screen, closed by the answer: it does not start itself again
        assertNull(shadowOf(change).getNextStartedActivity());
        return change;
    }

    @Test
    public void changesThePassword() {
        change(PASSWORD);
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5Util.encrypt("changed1"), MyApplication.getInstance().user.getPassword());
    }

    @Test
    public void editingTheNewPasswordAfterConfirmingItDisablesDone() {
        NewCodeActivity change = filledIn(PASSWORD);
        // Changing the first new password after both fields matched leaves them different, and
        // done is expected to turn off.
        type(change, R.id.new_pass, "changed2");
        assertFalse(change.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        change("not-it");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // The stored password still matches the original, so a refused change leaves the user's
        // password as it was.
        assertEquals(MD5Util.encrypt(PASSWORD), MyApplication.getInstance().user.getPassword());
    }
}
