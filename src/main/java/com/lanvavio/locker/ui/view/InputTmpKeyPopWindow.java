/*
 * Asks for an authorisation code in a centred popup and reports the outcome to
 * OnTmpKeyInputListener. Confirming by the button or by the keyboard's done action sends the typed
 * text, and any other dismissal sends an empty string. The popup reuses ids from a device-name
 * layout, so the hint, button text and colours are set in code. It is shown only after every view
 * and listener is in place.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.locker.R;

public class InputTmpKeyPopWindow {
    MyPopupWindow popupWindow;
    Context context;
    OnTmpKeyInputListener onTmpKeyInputListener;
    EditText etTmpKey;
    Button btnConfirm;

    public InputTmpKeyPopWindow(Context context, OnTmpKeyInputListener onTmpKeyInputListener) {
        this.context = context;
        this.onTmpKeyInputListener = onTmpKeyInputListener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_input_tmpkey, null);
        popupWindow = new MyPopupWindow((Activity) context, contentView);
        //第一个参数是父级View，用于获取window token
        View rootview = LayoutInflater.from(context).inflate(R.layout.popup_add_device_input, null);
        // Replaces the dismiss listener installed by MyPopupWindow. Every dismissal other than
        // inputTmpKey, such as an outside tap, reports "" to the listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // An empty field confirmed by the user also reports "", so the listener cannot
                // tell it from a cancel.
                onTmpKeyInputListener.onInputTmpKey("");
            }
        });
        LinearLayout bgLiner = (LinearLayout) contentView.findViewById(R.id.bg_layout);
        bgLiner.setBackgroundColor(ContextCompat.getColor(context,R.color.text_blue));
        etTmpKey = (EditText) contentView.findViewById(R.id.device_name);
        etTmpKey.setHint("请输入授权码");
        etTmpKey.setSelected(true);
        etTmpKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // The layout's custom action id and the standard done action both confirm; any
                // other action returns false and is left to default handling.
                if (id == R.id.edit_device_name || id == EditorInfo.IME_ACTION_DONE) {
                    inputTmpKey();
                    return true;
                }
                return false;
            }
        });
        btnConfirm = (Button) contentView.findViewById(R.id.edit_btn);
        btnConfirm.setText("确定");
        btnConfirm.setTextColor(ContextCompat.getColor(context,R.color.white));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputTmpKey();
            }
        });
        // Shown last, after the dismiss listener is installed, so every dismissal goes through the
        // empty-string report.
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * The dismiss listener is removed first, so the typed key is delivered once.
     */
    private void inputTmpKey() {
        if(popupWindow != null){
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        };
        // Called after the popup is gone, with whatever text was typed, including an empty string.
        onTmpKeyInputListener.onInputTmpKey(etTmpKey.getText().toString());
    }

    public interface OnTmpKeyInputListener {
        void onInputTmpKey(String key);
    }
}
