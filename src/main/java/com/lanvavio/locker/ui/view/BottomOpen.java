/*
 * Builds the sheet once in the constructor and keeps it in popupWindow, so one instance can be
 * shown and dismissed repeatedly. Each button tap only forwards to the listener, and nothing here
 * hides the sheet on its own.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanvavio.locker.R;

/**
 * Bottom sheet with a delete and a cancel button. The listener decides what each does, and closes
 * the sheet itself with dismiss().
 */
public class BottomOpen {
    MyPopupWindow popupWindow;

    public BottomOpen(Activity context, final IBottomListener listener) {
        // Inflated with no parent, so the layout root's own layout_ attributes are ignored and the
        // width is set below instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_bottom_delete, null);
        popupWindow = new MyPopupWindow(context, contentView);
        // Spans the full screen width.
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        contentView.findViewById(R.id.bottom_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delete();
            }
        });
        contentView.findViewById(R.id.bottom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
            }
        });
    }

    public void show(Activity context) {
        // Anchored at the bottom of the activity's decor view with no offset, so that activity's
        // window must already be showing.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface IBottomListener {
        void delete();

        void cancel();
    }
}
