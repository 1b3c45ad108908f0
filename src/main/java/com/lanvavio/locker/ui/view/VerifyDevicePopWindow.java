/*
 * Shows a popup where the signed-in user enters a four-character code before a Bluetooth device is
 * handed back to the caller. The constructor builds both presenters, shows the popup and at once
 * requests a code as if Send were tapped. A send reply either starts a 60-second countdown that
 * keeps Send disabled, or re-enables Send on failure. Verify taps pass only while verifyEnable is
 * set. A verify reply either shows the error for a second and re-arms, or marks the app verified,
 * reports the device through OnVerifyListener and closes the popup.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.ISendVerifyPresenter;
import com.lanvavio.locker.presenter.IVerifyByCodePresenter;
import com.lanvavio.locker.presenter.SendVerifyPresenterImpl;
import com.lanvavio.locker.presenter.VerifyByCodePresenterImpl;

public class VerifyDevicePopWindow implements SendVerifyPresenterImpl.IVerify, VerifyByCodePresenterImpl.IVerifyByCode {
    ISendVerifyPresenter iSendVerifyPresenter;
    IVerifyByCodePresenter iVerifyByCodePresenter;
    MyPopupWindow popupWindow;
    Context context;
    EditText passCode;
    TextView sendBtn;
    CircularProgressButton verityBtn;
    TimeCount timeCount;
    /**
     * Set by the text watcher when the field reaches PASSWORDLENGTH characters. verify() clears
     * it, so a second tap does nothing until a reply or a further edit sets it again.
     */
    private boolean verifyEnable = false;
    OnVerifyListener onVerifyListener;
    BluetoothDevice device;
    private static final int PASSWORDLENGTH = 4;
    private static final int COUNTDOWN_SECONDS = 60;
    private static final int COUNTDOWN_TICK_SECONDS = 1;

    public VerifyDevicePopWindow(Context context, OnVerifyListener onVerifyListener, BluetoothDevice device) {
        this.context = context;
        this.onVerifyListener = onVerifyListener;
        this.device = device;
        iSendVerifyPresenter = new SendVerifyPresenterImpl(context, this);
        iVerifyByCodePresenter = new VerifyByCodePresenterImpl(context, this);
        // The countdown runs 60000 ms in 1000 ms ticks. It is started only from sendSuccess, so
        // this one instance is reused for every resend.
        timeCount = new TimeCount(COUNTDOWN_SECONDS * 1000, COUNTDOWN_TICK_SECONDS * 1000);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_verify_device, null);
        // The context must be an Activity, because this wrapper and both verify reply handlers
        // cast it.
        popupWindow = new MyPopupWindow((Activity) context, contentView);
        // This layout is inflated only to supply the view passed to showAtLocation, which centers
        // the popup.
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_device_add, null);

        passCode = (EditText) contentView.findViewById(R.id.password);
        sendBtn = (TextView) contentView.findViewById(R.id.send);
        verityBtn = (CircularProgressButton) contentView.findViewById(R.id.verity);

        passCode.addTextChangedListener(codeWatcher);
        sendBtn.setOnClickListener(sendClick);
        verityBtn.setIndeterminateProgressMode(true);
        verityBtn.setOnClickListener(verityClick);

        // Requests the first code as soon as the popup opens, which also disables Send until a
        // reply arrives.
        sendClick.onClick(sendBtn);

        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            iSendVerifyPresenter.sendMSG(MyApplication.getInstance().user.getId(), "3");
            // Only sendFail or the countdown's onFinish turn Send back on, so no new request can
            // start while one is pending or during the 60 s wait.
            sendBtn.setEnabled(false);
        }
    };
    View.OnClickListener verityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (verifyEnable) {
                verify();
            }
        }
    };

    private void verify() {
        // Indeterminate mode was set in the constructor, so progress 50 shows the button's
        // spinning state. The reply handlers later use 100, -1 and 0 for done, error and idle.
        verityBtn.setProgress(50);
        iVerifyByCodePresenter.verifyByCode(MyApplication.getInstance().user.getId(), "3", passCode.getText().toString());
        verifyEnable = false;
    }

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The length must match exactly: "1234" enables verify, while "123" or "12345" disable
            // it. The characters themselves are not checked here.
            if (s.toString().length() == PASSWORDLENGTH) {
                verifyEnable = true;
            } else {
                verifyEnable = false;
            }
        }
    };

    public void dismiss() {
        // Cancelling stops pending onTick and onFinish calls from writing to the Send button after
        // the popup is gone.
        timeCount.cancel();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void sendSuccess() {
        timeCount.start();//发送成功才开始倒计时
    }

    @Override
    public void sendFail(String error) {
        // Send is re-enabled here because the countdown was never started, so onFinish will not do
        // it. The presenter's error text is not shown, only a fixed toast.
        sendBtn.setEnabled(true);
        Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void verifyByCodeFail(final String error) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verityBtn.setProgress(-1);
                verityBtn.setErrorText(error);
            }
        });
        // After 1 s the error is cleared back to idle and verification is allowed again if the
        // field still holds a whole code.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyEnable = passCode.getText().length() == PASSWORDLENGTH;
                            verityBtn.setProgress(0);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void verifyByCodeSuccess() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verityBtn.setProgress(100);
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    // The app-wide verified flag is set before the 1 s pause, so it is already
                    // true while the button shows its completed state.
                    MyApplication.getInstance().isVerfied = true;
                    sleep(1000);
                    verifyEnable = true;
                    // The listener runs on this background thread, before the popup closes.
                    // dismiss is then posted to the UI thread, which also cancels the countdown.
                    onVerifyListener.onVerify(device);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            sendBtn.setText("发送验证码");
            sendBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates, so 59400 ms remaining shows 59 and the label counts down
            // in whole seconds.
            sendBtn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Implemented by the caller. Once the code is accepted, it receives the same BluetoothDevice
     * that was given to the constructor.
     */
    public interface OnVerifyListener {
        void onVerify(BluetoothDevice device);
    }
}
