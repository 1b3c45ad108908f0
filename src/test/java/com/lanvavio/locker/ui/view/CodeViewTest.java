/*
 * Shows a CodeView over ExpanActivity and finds its KeyboardView in the same window. The test
 * types on it by sending touch events, then checks that digits fill gpvPasswordType and that the
 * delete key removes the last one.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.activity.ExpanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodeViewTest {

    /** Taps the key with this label as a finger would: down and up at its centre. */
    private static void tap(KeyboardView keyboardView, String label) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (label.equals(key.label.toString())) {
                // Touches land at the key's centre in view coordinates, so padding is added to the
                // key's position: a key at x 0 with width 100 and left padding 10 gives x 60.
                float x = keyboardView.getPaddingLeft() + key.x + key.width / 2f;
                float y = keyboardView.getPaddingTop() + key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down event at the same point, a short press
                // that the keyboard takes as one tap.
                keyboardView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void keyboardTypesDigitsIntoTheBoxesAndDeletes() {
        Activity activity = Robolectric.buildActivity(ExpanActivity.class).setup().get();
        CodeView codeView = new CodeView(activity, R.layout.activity_third);
        codeView.showView();
        // Runs pending main-looper work, so whatever showView queued has happened before the
        // keyboard is looked up.
        shadowOf(getMainLooper()).idle();
        KeyboardView keyboardView = (KeyboardView) codeView.gpvPasswordType.getRootView().findViewById(R.id.keyboard_view);

        tap(keyboardView, "1");
        tap(keyboardView, "2");
        tap(keyboardView, "3");
        assertEquals("123", codeView.gpvPasswordType.getPassWord());
        tap(keyboardView, "删除");
        assertEquals("12", codeView.gpvPasswordType.getPassWord());
    }
}
