/*
 * Runs password recovery: the user sends a code to a phone number, then submits the code with that
 * number, and on success the app opens SetNewCodeActivity carrying the number. Text watchers keep
 * verifyEnable in step with both fields, and the verify button acts only while that flag is set.
 * The send presenter answers through sendSuccess or sendFail, which start a countdown on the send
 * button or re-enable it. The verify presenter answers through verifyByCodeSuccess or
 * verifyByCodeFail, which update the progress button and continue after a one-second pause.
 * onCreate runs init before setListener, so the presenters and the timer exist before any listener
 * can fire.
 */
package com.lanvavio.locker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.ISendVerifyPresenter;
import com.lanvavio.locker.presenter.IVerifyByCodePresenter;
import com.lanvavio.locker.presenter.SendVerifyPresenterImpl;
import com.lanvavio.locker.presenter.VerifyByCodePresenterImpl;
import com.lanvavio.locker.tools.MainUtils;

/**
 * 忘记密码
 */

public class ForgetCodeActivity extends BaseActivity implements
        SendVerifyPresenterImpl.IVerify,
        VerifyByCodePresenterImpl.IVerifyByCode {
    /**
     * These fields are filled by the view binder once setContentView has run, and they are null
     * after unbind.
     */
    @Bind(R.id.phone_num)
    EditText phoneNum;
    @Bind(R.id.password)
    EditText passCode;
    @Bind(R.id.send)
    TextView sendBtn;
    /**
     * Length the code field must reach before verifying is allowed; any other length clears
     * verifyEnable.
     */
    private static final int PASSWORDLENGTH = 4;

    @Bind(R.id.verity)
    CircularProgressButton verityBtn;
    TimeCount timeCount;
    /**
     * Both values are in seconds; init multiplies them by 1000 for CountDownTimer, giving 60000 ms
     * in all with a tick every 1000 ms.
     */
    private static final int COUNTDOWN_TICK_SECONDS = 1;
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Gates verifyClick. The two text watchers set it, both verify callbacks set it again, and
     * verify() clears it so that repeated taps cannot resubmit.
     */
    private boolean verifyEnable;

    IVerifyByCodePresenter iVerifyByCodePresenter;
    ISendVerifyPresenter iSendVerifyPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pass);
        setNavigation();
        setTitle("密码找回");
        init();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timeCount is created in init, so this cancel depends on onCreate having reached init.
        // Cancelling stops later ticks and onFinish from touching sendBtn after the activity is
        // gone.
        timeCount.cancel();
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgetCodeActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on key down and sends the user to the login screen, the same as
        // the toolbar arrow, instead of the default back behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(ForgetCodeActivity.this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        phoneNum.setText(getIntent().getStringExtra("userId"));
        // The send button starts enabled only when the passed userId already passes
        // MainUtils.isPhoneNum.
        if (MainUtils.isPhoneNum(getIntent().getStringExtra("userId"))) {
            sendBtn.setEnabled(true);
        } else {
            sendBtn.setEnabled(false);
        }
        verifyEnable = false;
        iSendVerifyPresenter = new SendVerifyPresenterImpl(this, this);
        iVerifyByCodePresenter = new VerifyByCodePresenterImpl(this, this);
        verifyEnable = false;
        // With indeterminate mode on, verify() sets the button to 50 to show a spinner; the
        // callbacks later set 100 for success, -1 for error and 0 for idle.
        verityBtn.setIndeterminateProgressMode(true);
        // The send button stays locked for one minute after a successful send.
        timeCount = new TimeCount(COUNTDOWN_SECONDS * 1000, COUNTDOWN_TICK_SECONDS * 1000);
    }

    private void setListener() {
        sendBtn.setOnClickListener(sendClick);
        phoneNum.addTextChangedListener(phoneWatcher);
        passCode.addTextChangedListener(codeWatcher);
        verityBtn.setOnClickListener(verifyClick);
    }

    private void verify() {
        verityBtn.setProgress(50);
        // Passes the same "2" argument that send() passes to sendMSG.
        iVerifyByCodePresenter.verifyByCode(phoneNum.getText().toString(), "2", passCode.getText().toString());
        // Taps are ignored from here until a text watcher or a verify callback sets the flag
        // again.
        verifyEnable = false;
    }

    /**
     * send 点击监听
     */
    View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The number is checked again at click time, so an invalid number shows an error on
            // the phone field and nothing is sent.
            if (MainUtils.isPhoneNum(phoneNum.getText().toString())) {
                setPhoneNumError(null);
                send();
            } else {
                setPhoneNumError("请输入正确的手机号");
            }
        }
    };

    /**
     * login 点击监听
     */
    View.OnClickListener verifyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (verifyEnable) {
                verify();
            }
        }
    };

    /**
     * 手机号输入框 监听
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit clears the phone field error. The flag is then recomputed from both fields:
            // code "1234" with a valid number gives true, and code "123" gives false.
            setPhoneNumError(null);
            verifyEnable = passCode.length() == PASSWORDLENGTH && MainUtils.isPhoneNum(s.toString());
        }
    };

    /**
     * 验证码输入框 监听
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // At exactly four characters the flag becomes true only with a valid number; otherwise
            // it is left as it was. Any other length, such as 3 or 5, clears it.
            if (s.toString().length() == PASSWORDLENGTH) {
                // phoneWatcher applies the same rule when the phone number changes.
                if (MainUtils.isPhoneNum(phoneNum.getText().toString())) {
                    verifyEnable = true;
                }
            } else {
                verifyEnable = false;
            }
        }
    };

    private void send() {
        iSendVerifyPresenter.sendMSG(phoneNum.getText().toString(), "2");
        // The button stays disabled while the request is out. sendSuccess keeps it disabled
        // through the countdown, and sendFail enables it again.
        sendBtn.setEnabled(false);
    }

    @Override
    public void sendSuccess() {
        // Only the timer's onFinish restores the label and re-enables the button, so it stays
        // disabled for the full 60 seconds.
        timeCount.start();
    }

    @Override
    public void sendFail(String error) {
        // The presenter's error text is shown on the phone field, and the button is freed so the
        // user can retry at once.
        setPhoneNumError(error);
        sendBtn.setEnabled(true);
    }

    private void setPhoneNumError(String error) {
        phoneNum.setError(error);
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { //计时完毕时触发
            sendBtn.setText("发送验证码");
            sendBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            // Integer division of the remaining milliseconds: 59400 ms shows 59.
            sendBtn.setText("重新发送(" + millisUntilFinished / 1000 + ")");

        }
    }

    @Override
    public void verifyByCodeFail(final String error) {
        // runOnUiThread keeps these view updates on the main thread, whichever thread the
        // presenter calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verityBtn.setProgress(-1);
                verityBtn.setErrorText(error);
            }
        });
        // A background thread waits one second so the error state stays visible. It then allows
        // verifying again and returns the button to idle.
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    verifyEnable = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verityBtn.setProgress(100);
            }
        });
        // After a one-second pause that shows the success state, this thread starts
        // SetNewCodeActivity with the phone number as userId and finishes this screen.
        new Thread() {
            public void run() {
                try {
                    sleep(1000);
                    verifyEnable = true;
                    Intent intent = new Intent(ForgetCodeActivity.this, SetNewCodeActivity.class);
                    intent.putExtra("userId", phoneNum.getText().toString());
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
