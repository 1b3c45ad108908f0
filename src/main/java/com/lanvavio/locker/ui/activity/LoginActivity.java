/*
 * Signs a user in with a name and password through the login presenter and answers its callbacks
 * by animating the CircularProgressButton. The login button and the password keyboard action both
 * go through attemptLogin, and a flag shared with the result callbacks blocks repeat requests. The
 * settings link opens a popup that edits the server address in the shared config, saves it and
 * broadcasts the change; the quick-login and forgot links hand the typed user name to other
 * screens.
 */
package com.lanvavio.locker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.ConfigEntity;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.presenter.ILoginPresenter;
import com.lanvavio.locker.presenter.LoginPresenterImpl;
import com.lanvavio.locker.ui.view.MyPopupWindow;
import com.lanvavio.locker.utils.MD5Util;

/**
 * Login activity
 */
public class LoginActivity extends AppCompatActivity implements LoginPresenterImpl.ILogin {


    private static final int REQUEST_READ_CONTACTS = 0;

    /**
     * A dummy user name and password.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[]{
            "user@mail.example", "111111"
    };

    /**
     * Gate against repeat requests: true at start, cleared once a request is sent, set again one
     * second after a result callback.
     */
    private boolean isLoginEnable;
    // UI references.
    @Bind(R.id.username)
    EditText mUsernameView;
    @Bind(R.id.password)
    EditText mPasswordView;
    @Bind(R.id.login_form)
    View mLoginFormView;
    @Bind(R.id.pass_quick_login)
    Button quickPass;
    @Bind(R.id.tvIpSettings)
    TextView tvSettings;
    @Bind(R.id.login_in)
    CircularProgressButton loginBtn;

    private ILoginPresenter loginPresenter;

    TextView.OnEditorActionListener passwordAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            // The R.id.login action id or the Done key submits; the event is reported as handled
            // even while a request is pending.
            if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                if (isLoginEnable) {
                    attemptLogin();
                }
                return true;
            }
            return false;
        }
    };

    View.OnKeyListener passwordKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Delete on the password field clears the whole password rather than one character,
            // and the key is consumed so the field does not also apply it.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                mPasswordView.setText("");
                return true;
            }

            return false;
        }
    };

    View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLoginEnable) {
                attemptLogin();
            }
        }
    };

    View.OnClickListener setClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the server settings popup centred over the layout's root view, prefilled from
            // the app's shared ConfigEntity, whose values the save button edits in place.
            View contentView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.popup_server_settings, null);
            final MyPopupWindow popupWindow = new MyPopupWindow(LoginActivity.this, contentView);
            popupWindow.showAtLocation(getRootView(LoginActivity.this), Gravity.CENTER, 0, 0);
            final ConfigEntity config = MyApplication.getInstance().configEntity;
            final EditText etIp = (EditText) contentView.findViewById(R.id.server_ip);
            final EditText etPort = (EditText) contentView.findViewById(R.id.server_port);
            final EditText etSocketPort = (EditText) contentView.findViewById(R.id.socket_port);
            etIp.setText(config.getServerIP());
            etPort.setText(config.getServerPort());
            etSocketPort.setText(String.valueOf(config.getSocketPort()));
            contentView.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty port keeps the one it had.
                    config.setServerIP(etIp.getText().toString());
                    // The IP above is taken as typed, even when empty.
                    if (etPort.length() > 0) {
                        config.setServerPort(etPort.getText().toString());
                    }
                    if (etSocketPort.length() > 0) {
                        config.setSocketPort(Integer.parseInt(etSocketPort.getText().toString()));
                    }
                    // The edited config is saved, then a "CHANGE_SETTINGS" broadcast with cmd 1
                    // announces it to any registered receiver.
                    MyApplication.getInstance().propertiesConfig.setConfig(config);
                    Intent intent = new Intent("CHANGE_SETTINGS");
                    intent.putExtra("cmd", 1);
                    sendBroadcast(intent);
                    popupWindow.dismiss();
                }
            });
        }
    };

    View.OnClickListener quickClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, MsgCodeLoginActivity.class);
            // Passes the typed user name on and finishes, so going back does not return to this
            // screen.
            intent.putExtra("userId", mUsernameView.getText().toString());
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        init();
        setListener();
    }

    /**
     * First child of the content frame, that is the inflated activity layout, used as the popup's
     * anchor.
     */
    private static View getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void init() {
        isLoginEnable = true;
        loginBtn.setIndeterminateProgressMode(true);
        loginPresenter = new LoginPresenterImpl(this, this);
        // Prefills the user name from the UserDto kept in shared preferences.
        UserDto userDto = MyApplication.getInstance().sharedPreferenceConfig.getConfig(UserDto.class);
        mUsernameView.setText(userDto.getId());
    }

    private void setListener() {
        quickPass.setOnClickListener(quickClick);
        mPasswordView.setOnEditorActionListener(passwordAction);
        mPasswordView.setOnKeyListener(passwordKey);
        loginBtn.setOnClickListener(loginClick);
        tvSettings.setOnClickListener(setClick);
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If a field is empty, the errors are presented and no actual login
     * attempt is made.
     */
    private void attemptLogin() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the focused view's window token.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        // Reset errors.
        mUsernameView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String username = mUsernameView.getText().toString();
        String password = mPasswordView.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a user name was entered.
        if (TextUtils.isEmpty(username)) {
            // Both fields are checked before returning; since the user name check runs last, it
            // takes the focus when both are empty, putting the cursor on the top field.
            mUsernameView.setError(getString(R.string.error_field_required));
            focusView = mUsernameView;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // With indeterminate mode set in init, 50 shows the button's spinning state until a
            // callback moves it to 100 or -1.
            loginBtn.setProgress(50);
            // The password is passed through MD5Util.encrypt before it reaches the presenter.
            loginPresenter.login(username, MD5Util.encrypt(password));
            // Cleared after the call, so button and keyboard submits are ignored until a callback
            // sets it back.
            isLoginEnable = false;
        }
    }

    private boolean isUserNameValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    @OnClick(R.id.tvForget)
    void OnClickForget() {
        // Opens the forgot-password screen with the typed user name, keeping this screen
        // underneath, unlike quickClick.
        Intent intent = new Intent(this, ForgetCodeActivity.class);
        intent.putExtra("userId", mUsernameView.getText().toString());
        startActivity(intent);
    }

    @Override
    public void loginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginBtn.setProgress(100);
            }
        });
        new Thread(){
            @Override
            public void run() {
                try {
                    // The one-second sleep keeps the completed state visible before MainActivity
                    // opens and this screen finishes.
                    sleep(1000);
                    isLoginEnable = true;
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void loginFail(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 shows the error state with the message as its text.
                loginBtn.setErrorText(message);
                loginBtn.setProgress(-1);
            }
        });
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                    isLoginEnable = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After the pause the button returns to idle (0) and submits are
                            // allowed again.
                            loginBtn.setProgress(0);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // The password is cleared and the message is shown on the field as well as on the button.
        mPasswordView.setText("");
        mPasswordView.setError(message);
        mPasswordView.requestFocus();
    }

    @Override
    public void loginByLocal() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginBtn.setProgress(100);
            }
        });
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                    isLoginEnable = true;
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
