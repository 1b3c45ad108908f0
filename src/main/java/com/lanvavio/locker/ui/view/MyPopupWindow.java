/*
 * A PopupWindow preset to wrap its content, take focus and close on outside touches, which dims
 * the host activity from construction until dismissal.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow {
    public MyPopupWindow(final Activity context, View contentView) {
        super(context);
        initView(context, contentView);
    }

    private void initView(final Activity context, View contentView) {
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        //点击外部popueWindow消失  
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Dimming happens here at construction, before showAtLocation is ever called.
        backgroundAlpha(context, 0.5f);
        // Callers that set their own dismiss listener replace this one and must reset the alpha
        // themselves.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window, so 0.5 makes the page behind the popup half
     * transparent and 1 restores it.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0  
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
}
