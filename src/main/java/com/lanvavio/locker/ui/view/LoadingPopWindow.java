/*
 * Shows a loading popup with a title and reports how it ended. A 20 s timer and the public dismiss
 * method can both close it, and the shared isTimout flag tells the dismiss listener which one did:
 * onTimeOut for the timer, onDismiss otherwise. The popup is shown at the end of the constructor,
 * after the timer is posted.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvavio.locker.R;

public class LoadingPopWindow {
    MyPopupWindow popupWindow;
    View contentView;
    Context context;
    TextView tvTitle;
    /**
     * Milliseconds before the popup closes itself, so 20000 is 20 s.
     */
    private static final int TIME_OUT = 20000;
    LoadingPopListener loadingPopListener;
    public LoadingPopWindow(Context context, int rootRes, String title, LoadingPopListener listener) {
        this.context = context;
        loadingPopListener = listener;
        //第一个参数是父级View，用于获取window token
        final View rootview = LayoutInflater.from(context).inflate(rootRes, null);
        contentView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_loading_title);
        tvTitle.setText(isEmpty(title) ? "努力连接中" : title);
        popupWindow = new MyPopupWindow((Activity) context, contentView);
        // Overrides MyPopupWindow's defaults so that touches outside do not close the popup.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // Replacing MyPopupWindow's listener means the window alpha has to be restored here as
        // well.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.backgroundAlpha((Activity) context, 1.0f);
                if (loadingPopListener != null) {
                    if(isTimout){
                        loadingPopListener.onTimeOut();
                    }else{
                        loadingPopListener.onDismiss();
                    }
                }
            }
        });
        // The Handler binds to the constructing thread's Looper, so the constructor must run on a
        // thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTimout) {
                    isTimout = true;
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, TIME_OUT);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    boolean isTimout = false;

    public interface LoadingPopListener {
        void onDismiss();

        void onTimeOut();
    }

    /**
     * Clears isTimout before closing, so the listener reports onDismiss and not onTimeOut.
     */
    public void dismiss() {
        try {
            if (popupWindow != null) {
                isTimout = false;
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPopTitle(String str) {
        if (popupWindow != null) {
            tvTitle.setText(str);
        }
    }

    private boolean isEmpty(String str) {
        return "".equals(str) || str == null;
    }
}
