/*
 * Drives the login screen under Robolectric with both fields left empty, then checks that each
 * field shows its own error text and that no other activity was started.
 */
package com.lanvavio.locker.ui.activity;

import static com.lanvavio.locker.ui.activity.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lanvavio.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in with id and password, and a refused password, are in LoginServerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        LoginActivity login = loginScreen();
        type(login, R.id.username, "");
        type(login, R.id.password, "");
        tap(login, R.id.login_in);
        assertEquals(login.getString(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertEquals(login.getString(R.string.error_invalid_password),
                ((EditText) login.findViewById(R.id.password)).getError().toString());
        // A null next started activity means the tap with empty fields left the user on the login
        // screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
