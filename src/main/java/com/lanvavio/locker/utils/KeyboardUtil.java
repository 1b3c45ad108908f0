package com.lanvavio.locker.utils;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.lanvavio.locker.R;

/**
 * Digit keyboard inside a view that holds @id/keyboard_view. Every key goes to KeyDown: the digits
 * as their character codes, delete as -5 and hide as -3.
 */
public class KeyboardUtil implements KeyboardView.OnKeyboardActionListener {
    private KeyboardView keyboardView;
    private KeyDown keyDown;

    public KeyboardUtil(View view, Context context, KeyDown keyDown) {
        this.keyDown = keyDown;
        keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(new Keyboard(context, R.xml.number_keyboard));
        keyboardView.setOnKeyboardActionListener(this);
    }

    public KeyboardUtil showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        keyDown.keyDown(primaryCode, keyCodes);
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    public interface KeyDown {
        void keyDown(int primaryCode, int[] keyCodes);
    }
}
