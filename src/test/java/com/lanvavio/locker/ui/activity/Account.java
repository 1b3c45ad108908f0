package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ServerCalls;
import com.lanvavio.locker.ui.view.LockPatternView;

import org.robolectric.Robolectric;

import java.util.Random;

import standin.Phone;
import standin.SoapServerStandIn;

/**
 * What a user does on the account screens, step by step, for the account tests.
 */
final class Account {
    static final String PASSWORD = "secret1";

    private Account() {
    }

    /** A number no other test has registered on the shared server stand-in. */
    static String newNumber() {
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** The code the server stand-in texted to number. */
    static String smsCode(String number, String flag) {
        return SoapServerStandIn.shared().smsCode(number, flag);
    }

    /** Types into a field, which takes the focus as a tap would. */
    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits for the screen this one starts, checks which it is and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Phone.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** A server account (made through the app's SoapUtil), logged in from the login screen; ends on the home screen. */
    static MainActivity logIn(String number) {
        ServerCalls.register(number, PASSWORD);
        LoginActivity login = loginScreen();
        type(login, R.id.username, number);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login_in);
        return next(login, MainActivity.class);
    }

    /** Opens the drawer's header, which opens the profile, and lets the reveal finish. */
    static UserProfileActivity profile(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.vNavigation)).getHeaderView(0).performClick();
        Phone.idleFor(300);
        UserProfileActivity profile = next(main, UserProfileActivity.class);
        Phone.idleFor(500);
        return profile;
    }

    /** Taps row `row` of a settings list. */
    static void tapRow(Activity screen, int list, int row) {
        row(screen, list, row).performClick();
    }

    /** Draws a gesture through the cells (digits 0-8, row by row) of the 3x3 pattern. */
    static void draw(Activity screen, String cells) {
        LockPatternView view = screen.findViewById(R.id.lock_pattern);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int c = cells.charAt(i) - '0';
            float x = (view.getWidth() - 3 * cell) / 2 + (c % 3 + 0.5f) * cell;
            float y = (view.getHeight() - 3 * cell) / 2 + (c / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, action, x, y, 0));
            if (i == cells.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50 + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Row `row` of a settings list. */
    static View row(Activity screen, int list, int row) {
        return ((RecyclerView) screen.findViewById(list)).getLayoutManager().findViewByPosition(row);
    }
}
