/*
 * Keeps the password only in a hidden EditText and mirrors it into six TextView boxes. Every text
 * change, whether typed or made by setPassword or clearPassword, passes through one TextWatcher,
 * which redraws the boxes and then tells the listener. The listener hears onTextChanged on each
 * change and onInputFinish whenever the text reaches six characters. Tapping the row focuses the
 * hidden field and, unless disabled, asks for the soft keyboard.
 */
package com.lanvavio.locker.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.PasswordType;

/**
 * A row of six boxes showing a numeric password, masked unless made visible. Digits are typed into
 * a hidden field (the system keyboard opens on a tap unless setKeyBoard(false)) or set with
 * setPassword.
 */
public class MyGridPasswordView extends LinearLayout implements MyPasswordView {
    private static final int LENGTH = 6;
    private EditText inputView;
    /**
     * The boxes only show text; they never hold the password themselves.
     */
    private TextView[] boxes = new TextView[LENGTH];
    private boolean visible;
    private boolean keyBoard = true;
    private OnPasswordChangedListener listener;

    public MyGridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inputView = new EditText(context);
        // Caps the text at six characters; the filter also applies to text set through
        // setPassword, so longer input is cut to six.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        inputView.setCursorVisible(false);
        // Fully transparent, and with the 1 px width below it stays unseen while it can still take
        // focus and key input.
        inputView.setAlpha(0f);
        setPasswordType(PasswordType.NUMBER);
        // Added first, so it sits at the left edge before the boxes.
        addView(inputView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextColor(Color.BLACK);
            boxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            // Each box gets its own white background with a grey 2 px border.
            frame.setStroke(2, Color.GRAY);
            boxes[i].setBackground(frame);
            // Width 0 with weight 1 splits the remaining width equally among the six boxes.
            addView(boxes[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are redrawn even when no listener is set.
                showBoxes();
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                    // Typing the sixth digit fires onTextChanged("123456") and then
                    // onInputFinish("123456"); deleting one digit fires only
                    // onTextChanged("12345"). setPassword with six digits fires both as well.
                    if (s.length() == LENGTH) listener.onInputFinish(s.toString());
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is requested even when the keyboard is turned off, so digits can still
                // reach the field.
                inputView.requestFocus();
                if (keyBoard) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT only asks the input method to show; it is not forced.
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private void showBoxes() {
        String password = getPassWord();
        for (int i = 0; i < LENGTH; i++) {
            // Boxes past the text's length are blank; for example, "12" when masked shows two dots
            // and four empty boxes.
            if (i >= password.length()) boxes[i].setText("");
            else boxes[i].setText(visible ? String.valueOf(password.charAt(i)) : "●");
        }
    }

    /**
     * false: a tap shows no system keyboard (the caller feeds the digits).
     */
    public void setKeyBoard(boolean keyBoard) {
        this.keyBoard = keyBoard;
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        this.visible = visible;
        // Redrawn here because the text does not change, so the watcher would not fire.
        showBoxes();
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!visible);
    }

    @Override
    public void clearPassword() {
        // Empty text still passes through the watcher, so the listener hears onTextChanged("").
        inputView.setText("");
    }

    @Override
    public void setPassword(String password) {
        inputView.setText(password);
    }

    /**
     * NUMBER is the only type: digits only.
     */
    @Override
    public void setPasswordType(PasswordType passwordType) {
        // The argument is ignored; the field is always set to numeric password input.
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    public String getPassWord() {
        return inputView.getText().toString();
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }
}
