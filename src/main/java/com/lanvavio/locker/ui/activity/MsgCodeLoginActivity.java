/*
 * Logs a user in with a phone number and an SMS code. Tapping send checks the phone and asks
 * SendVerifyPresenterImpl for a code, and the button stays disabled until sendFail or until the
 * 60-second TimeCount finishes. Two text watchers set loginEnable from a four-character code plus
 * a valid phone number, and loginClick does nothing while it is false. Login runs in two steps:
 * verifyByCode, whose success callback calls loginOrRegister, whose result then drives the
 * progress button and the choice of next screen.
 */
package com.lanvavio.locker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.ILoginOrRegisterPresenter;
import com.lanvavio.locker.presenter.ISendVerifyPresenter;
import com.lanvavio.locker.presenter.IVerifyByCodePresenter;
import com.lanvavio.locker.presenter.LoginOrRegisterPresenterImpl;
import com.lanvavio.locker.presenter.SendVerifyPresenterImpl;
import com.lanvavio.locker.presenter.VerifyByCodePresenterImpl;
import com.lanvavio.locker.tools.MainUtils;

public class MsgCodeLoginActivity extends BaseActivity implements SendVerifyPresenterImpl.IVerify, VerifyByCodePresenterImpl.IVerifyByCode, LoginOrRegisterPresenterImpl.ILoginOrRegister {

    @Bind(R.id.phone_num)
    EditText phoneNum;
    @Bind(R.id.password)
    EditText passcode;
    @Bind(R.id.send)
    TextView sendBtn;
    @Bind(R.id.login_in)
    CircularProgressButton loginBtn;
    TimeCount timeCount;

    ILoginOrRegisterPresenter iLoginOrRegisterPresenter;
    ISendVerifyPresenter iSendVerifyPresenter;
    IVerifyByCodePresenter iVerifyByCodePresenter;

    /**
     * The gate read by loginClick. The watchers set it, login clears it while a request runs, and
     * the result threads set it true again after their delay.
     */
    private boolean loginEnable;
    /**
     * Required code length; both watchers compare against it.
     */
    private static final int PASSWORDLENGTH = 4;
    private static final int COUNTDOWN_SECONDS = 60;
    private static final int COUNTDOWN_TICK_SECONDS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_code_login);
        setNavigation();
        setTitle("手机号登录");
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
        // Cancelling stops a running countdown from calling onTick or onFinish on this screen's
        // views after the screen is destroyed.
        timeCount.cancel();
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MsgCodeLoginActivity.this, LoginActivity.class));
                overridePendingTransition(
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                );
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginActivity with the same slide animation as the toolbar arrow instead of
        // just closing; returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(MsgCodeLoginActivity.this, LoginActivity.class));
            overridePendingTransition(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right
            );
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        phoneNum.setText(getIntent().getStringExtra("userId"));
        // Each presenter gets this activity both as context and as the callback for its results.
        iLoginOrRegisterPresenter = new LoginOrRegisterPresenterImpl(this, this);
        iSendVerifyPresenter = new SendVerifyPresenterImpl(this, MsgCodeLoginActivity.this);
        iVerifyByCodePresenter = new VerifyByCodePresenterImpl(this, this);
        phoneNum.setText("");
        loginEnable = false;
        loginBtn.setIndeterminateProgressMode(true);
        // Both values are in seconds and are multiplied by 1000 here, giving a 60000 ms countdown
        // that ticks every 1000 ms.
        timeCount = new TimeCount(COUNTDOWN_SECONDS * 1000, COUNTDOWN_TICK_SECONDS * 1000);

    }

    private void setListener() {
        sendBtn.setOnClickListener(sendClick);
        phoneNum.addTextChangedListener(phoneWatcher);
        passcode.addTextChangedListener(codeWatcher);
        loginBtn.setOnClickListener(loginClick);
    }

    View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The phone is checked before sending; the error shown on the field is cleared by
            // phoneWatcher on the next edit.
            if (!MainUtils.isPhoneNum(phoneNum.getText().toString())) {
                setPhoneNumError("请输入正确的手机号");
            } else {
                setPhoneNumError(null);
                send();
            }
        }
    };

    private void send() {
        iSendVerifyPresenter.sendMSG(phoneNum.getText().toString(), "1");
        // The button stays disabled until sendFail enables it again, or until the countdown
        // started by sendSuccess finishes.
        sendBtn.setEnabled(false);
    }

    public void sendSuccess() {
        timeCount.start();
    }

    public void sendFail(String s) {
        setPhoneNumError(s);
        sendBtn.setEnabled(true);
    }

    private void setPhoneNumError(String string) {
        phoneNum.setError(string);
    }


    View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (loginEnable) {
                login();
            }
        }
    };

    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setPhoneNumError(null);
            // For example, code "1234" with a valid number gives true, and a three-character code
            // gives false whatever the phone.
            loginEnable = passcode.length() == PASSWORDLENGTH && MainUtils.isPhoneNum(s.toString());
        }
    };

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The phone must be valid too; phoneWatcher applies the same rule when the phone changes.
            if (s.toString().length() == PASSWORDLENGTH) {
                if (MainUtils.isPhoneNum(phoneNum.getText().toString())) {
                    loginEnable = true;
                }
            } else {
                loginEnable = false;
            }
        }
    };

    private void login() {
        // With indeterminate mode on, any value from 1 to 99 shows the spinning state. loginEnable
        // is cleared so that repeat taps are ignored until a result callback sets it again.
        loginBtn.setProgress(50);
        iVerifyByCodePresenter.verifyByCode(phoneNum.getText().toString(), "1", passcode.getText().toString());
        loginEnable = false;
    }


    public void verifyByCodeSuccess() {
        // Second step: once the code is verified, the login-or-register request goes out for the
        // same phone number.
        iLoginOrRegisterPresenter.loginOrRegister(phoneNum.getText().toString());
    }

    public void verifyByCodeFail(final String error) {
        // UI changes go through runOnUiThread so this works whichever thread the presenter calls
        // back on; a progress of -1 shows the error state with the text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginBtn.setProgress(-1);
                loginBtn.setErrorText(error);
            }
        });

        // After one second, a worker thread turns login back on and resets the button to its idle
        // state, 0.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    loginEnable = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginBtn.setProgress(0);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void loginOrRegisterSuccess(String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A progress of 100 shows the complete state; the screen changes one second later.
                loginBtn.setProgress(100);
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    loginEnable = true;

                    Intent intent;
                    // A stored password equal to "1" leads to SetPasswordActivity with the user's
                    // id; any other value opens MainActivity.
                    if (MyApplication.getInstance().user.getPassword().equals("1")) {
                        intent = new Intent(MsgCodeLoginActivity.this, SetPasswordActivity.class);
                        intent.putExtra("userId", MyApplication.getInstance().user.getId());
                    } else {
                        intent = new Intent(MsgCodeLoginActivity.this, MainActivity.class);
                    }
                    // isVerfied is set before the next screen starts, and finish then closes this
                    // one.
                    MyApplication.getInstance().isVerfied = true;
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    public void loginOrRegisterFail(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginBtn.setErrorText(error);
                loginBtn.setProgress(-1);
            }
        });

        // Same recovery as verifyByCodeFail, but with an 800 ms delay.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(800);
                    loginEnable = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginBtn.setProgress(0);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Drives the resend button text during the countdown. For example, 42300 ms left shows 42
     * through integer division; onFinish restores the label and enables sending again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendBtn.setText("发送验证码");
            sendBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendBtn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }

}
