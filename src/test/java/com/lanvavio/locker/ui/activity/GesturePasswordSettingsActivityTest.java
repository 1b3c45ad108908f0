/*
 * Covers the gesture password settings reached from profile row 3: turning the switch on with no
 * saved gesture, turning it off with one, and changing it. The settings helper logs in a new
 * account and may store a gesture first through the application's LockPatternUtils before opening
 * the screen. The tests draw digit strings on the guide and unlock screens, then check the hint
 * text and what LockPatternUtils holds.
 */
package com.lanvavio.locker.ui.activity;

import static com.lanvavio.locker.ui.activity.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.utils.LockPatternUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordSettingsActivityTest {
    private static final int LIST = R.id.gesturepwd_settings_list;

    /** Logged in, the profile's "手势密码" row; savedPattern (if any) is the gesture set before. */
    private static GesturePasswordSettingsActivity settings(String savedPattern) {
        UserProfileActivity profile = profile(logIn(newNumber()));
        // The gesture is stored after login but before the row is tapped, so the screen opens with
        // a gesture already saved.
        if (savedPattern != null) {
            patterns().saveLockPattern(savedPattern);
        }
        tapRow(profile, R.id.action_list, 3);
        return next(profile, GesturePasswordSettingsActivity.class);
    }

    private static LockPatternUtils patterns() {
        return MyApplication.getInstance().getLockPatternUtils();
    }

    @Test
    public void switchingOnSetsAGestureDrawnTwiceAlike() {
        GesturePasswordSettingsActivity settings = settings(null);
        // With no gesture saved, the change-gesture row is hidden.
        assertEquals(View.GONE, row(settings, LIST, 1).getVisibility());
        row(settings, LIST, 0).findViewById(R.id.settings_item_switch).performClick();
        GuideGesturePasswordActivity guide = next(settings, GuideGesturePasswordActivity.class);
        draw(guide, "0124");
        draw(guide, "0125");
        assertEquals("两次绘制不一致，请重新绘制", text(guide, R.id.gesture_hint));
        // A mismatched pair must store nothing, and the next two drawings are taken as a fresh
        // pair.
        assertFalse(patterns().savedPatternExists());
        draw(guide, "0124");
        draw(guide, "0124");
        assertTrue(guide.isFinishing());
        assertTrue(patterns().checkPattern("0124"));
    }

    @Test
    public void switchingOffTakesTheSavedGestureOnly() {
        GesturePasswordSettingsActivity settings = settings("0124");
        assertEquals(View.VISIBLE, row(settings, LIST, 1).getVisibility());
        row(settings, LIST, 0).findViewById(R.id.settings_item_switch).performClick();
        UnlockGesturePasswordActivity unlock = next(settings, UnlockGesturePasswordActivity.class);
        // A wrong drawing leaves the saved gesture in place; only the matching one finishes the
        // screen and removes it.
        draw(unlock, "0125");
        assertEquals("手势密码错误，请重新绘制", text(unlock, R.id.gesture_hint));
        assertTrue(patterns().savedPatternExists());
        draw(unlock, "0124");
        assertTrue(unlock.isFinishing());
        assertFalse(patterns().savedPatternExists());
    }

    @Test
    public void changingTheGestureAsksForTheOldOneThenANewOne() {
        GesturePasswordSettingsActivity settings = settings("0124");
        tapRow(settings, LIST, 1);
        UnlockGesturePasswordActivity unlock = next(settings, UnlockGesturePasswordActivity.class);
        draw(unlock, "0124");
        GuideGesturePasswordActivity guide = next(unlock, GuideGesturePasswordActivity.class);
        draw(guide, "3678");
        draw(guide, "3678");
        // Both checks are needed: the new gesture must match and the old one must not, which shows
        // it was replaced rather than added.
        assertTrue(patterns().checkPattern("3678"));
        assertFalse(patterns().checkPattern("0124"));
    }
}
