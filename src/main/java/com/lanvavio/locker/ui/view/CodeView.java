/*
 * Shows a numeric code pad in a dimmed, centred popup and keeps up to six typed characters.
 * KeyboardUtil reports each key to keyDown, which edits the pass string and then pushes the whole
 * string into the grid view, so pass alone decides what the grid shows. The constructor builds and
 * wires everything but does not show it; showView does. Closing by the button or by any other
 * dismissal restores the activity window to full opacity.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.jungly.gridpasswordview.PasswordType;
import com.lanvavio.locker.R;
import com.lanvavio.locker.utils.KeyboardUtil;

public class CodeView implements KeyboardUtil.KeyDown {
    View rootView;
    MyGridPasswordView gpvPasswordType;
    private Switch changeState;
    private MyPopupWindow mPopWindow;
    private ImageView closeBtn;
    KeyboardUtil keyboardUtil;
    Context context;

    public CodeView(Context context, int rootRes) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.code_in, null);
        findView(contentView);
        setListener();
        gpvPasswordType.setPasswordType(PasswordType.NUMBER);
        gpvPasswordType.setKeyBoard(false);
        // Registers this object as the key listener, so keys from the custom keyboard arrive in
        // keyDown.
        keyboardUtil = new KeyboardUtil(contentView, context, this).showKeyboard();
        mPopWindow = new MyPopupWindow((Activity) context, contentView);
        // Replaces MyPopupWindow's own dismiss listener, so the alpha reset has to be repeated
        // here.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopWindow.backgroundAlpha((Activity) context, 1.0f);
            }
        });
        //第一个参数是父级View，用于获取window token
        this.rootView = LayoutInflater.from(context).inflate(rootRes, null);
    }

    /**
     * Must follow the constructor, which sets rootView as its last step.
     */
    public void showView() {
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void findView(View view) {
        gpvPasswordType = (MyGridPasswordView) view.findViewById(R.id.gpv_passwordType);
        closeBtn = (ImageView) view.findViewById(R.id.close);
        changeState = (Switch) view.findViewById(R.id.changeState);
    }

    private void setListener() {
        changeState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gpvPasswordType.togglePasswordVisibility();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Typed characters, at most six; the grid is redrawn from this string after every key.
     */
    String pass = "";

    /**
     * Code -5 drops the last character, -3 changes nothing, and any other code is appended as its
     * char, so 49 adds "1". The grid is reset from pass in every case, even when nothing changed.
     */
    @Override
    public void keyDown(int primaryCode, int[] keyCodes) {
        switch (primaryCode) {
            case -3://隐藏
                break;
            case -5://删除
                delete();
                break;
            default:
                insert(primaryCode);
                break;
        }
        gpvPasswordType.setPassword(pass);
    }

    private void delete() {
        int length = pass.length();
        if (length > 0)
            pass = pass.substring(0, pass.length() - 1);
    }

    /**
     * A seventh key is ignored: from "123456", code 55 leaves pass unchanged.
     */
    private void insert(int primaryCode) {
        String str = Character.toString((char) primaryCode);
        int length = pass.length();
        // 最多6位
        if (length < 6)
            pass += str;
    }
}
