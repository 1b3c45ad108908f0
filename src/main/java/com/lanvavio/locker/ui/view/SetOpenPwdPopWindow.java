/*
 * Collects a new unlock password in a centred popup and sends it, with the device's UUID, through
 * the shared MyBlueToothManager. The window registers itself as the manager's password listener at
 * construction. The manager later answers through onEditPwdSuccess, onEditPwdTimeOut or onError.
 * Success shows a toast and closes the popup, an error shows the manager's message and keeps the
 * popup open, and a timeout does nothing.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.tools.MyBlueToothManager;

public class SetOpenPwdPopWindow implements MyBlueToothManager.NewPasswordListener {
    MyPopupWindow popupWindow;
    Context context;
    DeviceEntity deviceEntity;
    EditText etPassword;
    Button btnSet;
    MyBlueToothManager myBlueToothManager = MyBlueToothManager.getInstance();

    public SetOpenPwdPopWindow(Context context, DeviceEntity deviceEntity) {
        // Registered first, before any request can be sent from this popup.
        myBlueToothManager.setMyNewPasswordListener(this);
        this.context = context;
        this.deviceEntity = deviceEntity;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_edit_device, null);
        popupWindow = new MyPopupWindow((Activity) context, contentView);
        //第一个参数是父级View，用于获取window token
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        etPassword = (EditText) contentView.findViewById(R.id.device_name);
        // Reuses the device-name layout, so the hint and button text are replaced in code.
        etPassword.setHint("新密码");
        etPassword.setSelected(true);
        btnSet = (Button) contentView.findViewById(R.id.edit_btn);
        btnSet.setText("确定");
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                if (id == R.id.edit_device_name || id == EditorInfo.IME_ACTION_DONE) {
                    setNewPassword();
                    return true;
                }
                return false;
            }
        });
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewPassword();
            }
        });
    }

    private void setNewPassword() {
        // The text is sent as typed, with no length or content check here; the popup stays open
        // until a callback closes it.
        myBlueToothManager.setNewPassword(deviceEntity.getUuId(), etPassword.getText().toString(), "");
    }

    /**
     * The toast and dismissal touch views, so they are posted to the UI thread rather than run on
     * whatever thread the manager calls back on.
     */
    @Override
    public void onEditPwdSuccess() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "开锁密码设置成功", Toast.LENGTH_LONG).show();
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void onEditPwdTimeOut() {
    }

    /**
     * The message goes to a toast on the UI thread; errorCode is not used.
     */
    @Override
    public void onError(int errorCode, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });

    }
}
