/*
 * Checks the profile screen reached from MainActivity after logging in a new number. It covers the
 * screen's contents after the opening reveal, the nickname popup from the first action row, and
 * logging out. Results are read from the views, from MyApplication's user and from the saved
 * config.
 */
package com.lanvavio.locker.ui.activity;

import static com.lanvavio.locker.ui.activity.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.UserDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @Test
    public void theDrawerHeaderOpensTheProfileShowingIdAndNameAfterTheReveal() {
        String number = newNumber();
        MainActivity main = logIn(number);
        assertEquals(number, text(main, R.id.tv_username));
        UserProfileActivity profile = profile(main);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.vUserProfileRoot).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(number, text(profile, R.id.tv_user_id));
        // With no nickname set, the name line shows the same number as the id.
        assertEquals(number, text(profile, R.id.tv_user_name));
    }

    @Test
    public void changesTheNickname() {
        UserProfileActivity profile = profile(logIn(newNumber()));
        tapRow(profile, R.id.action_list, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.user_name)).setText("小王");
        popup.getContentView().findViewById(R.id.edit_btn).performClick();
        // The name line changes only after the nickname is saved, so the wait comes before the
        // checks that the popup closed and the user was renamed.
        Phone.waitUntil(() -> "小王".equals(text(profile, R.id.tv_user_name)));
        assertFalse(popup.isShowing());
        assertEquals("小王", MyApplication.getInstance().user.getName());
    }

    @Test
    public void logsOutToTheLoginScreen() {
        String number = newNumber();
        MainActivity main = logIn(number);
        UserProfileActivity profile = profile(main);
        tap(profile, R.id.btn_logout);
        LoginActivity login = next(profile, LoginActivity.class);
        assertNull(MyApplication.getInstance().user);
        // Logging out finishes the home screen as well as the profile, so no screen of the old
        // account stays behind the login screen.
        assertTrue(main.isFinishing() && profile.isFinishing());
        assertEquals(number, text(login, R.id.username));
        // The number stays filled in on the login screen, while the saved password is emptied.
        assertEquals("", MyApplication.getInstance().sharedPreferenceConfig.getConfig(UserDto.class).getPassword());
    }
}
