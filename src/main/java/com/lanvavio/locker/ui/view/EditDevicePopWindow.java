/*
 * Shows a centred popup, prefilled with a device's current name, as soon as it is constructed, and
 * saves the edited name back to the app database. Either the keyboard's done action or the edit
 * button calls editDeviceName. That method writes the entity, and it notifies the listener and
 * closes the popup only when the update succeeds.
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

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lidroid.xutils.exception.DbException;

public class EditDevicePopWindow {
    MyPopupWindow popupWindow;
    Context context;
    OnDeviceEditListener onDeviceEditListener;
    DeviceEntity deviceEntity;
    EditText etDeviceName;
    Button btnEdit;

    public EditDevicePopWindow(Context context, OnDeviceEditListener onDeviceEditListener, DeviceEntity deviceEntity) {
        this.context = context;
        this.onDeviceEditListener = onDeviceEditListener;
        this.deviceEntity = deviceEntity;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_edit_device, null);
        popupWindow = new MyPopupWindow((Activity) context, contentView);
        //第一个参数是父级View，用于获取window token
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_lock_control, null);
        // The popup is shown before its views are wired, so the listeners are attached to a window
        // that is already visible.
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        etDeviceName = (EditText) contentView.findViewById(R.id.device_name);
        etDeviceName.setText(deviceEntity.getName());
        etDeviceName.setSelected(true);
        btnEdit = (Button) contentView.findViewById(R.id.edit_btn);
        etDeviceName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // Accepts the layout's custom action id or the standard done action; returning
                // true consumes it, and any other action falls through to default handling.
                if (id == R.id.edit_device_name || id == EditorInfo.IME_ACTION_DONE) {
                    editDeviceName();
                    return true;
                }
                return false;
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDeviceName();
            }
        });
    }

    /**
     * The name is set on the passed-in entity before the update, so a DbException leaves that
     * object renamed in memory while the popup stays open and the listener is not told.
     */
    private void editDeviceName() {
        deviceEntity.setName(etDeviceName.getText().toString());
        try {
            MyApplication.getInstance().db.update(deviceEntity);
            onDeviceEditListener.onEdit();
            popupWindow.dismiss();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public interface OnDeviceEditListener {
        void onEdit();
    }
}
