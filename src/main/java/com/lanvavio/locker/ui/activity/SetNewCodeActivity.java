/*
 * Sets a new password for the user whose ID arrives in the launching intent's "userId" extra. A
 * tap on the done button starts the button's spinning state and passes the ID and the
 * MD5Util-encrypted password to the presenter. The presenter reports back through setSuccess or
 * setFail, and both update the button on the UI thread. After one second on a worker thread, they
 * either close the screen or return the button to idle.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.ISetNewCodePresenter;
import com.lanvavio.locker.presenter.SetNewCodePresenterImpl;
import com.lanvavio.locker.utils.MD5Util;

public class SetNewCodeActivity extends BaseActivity implements SetNewCodePresenterImpl.ISetNewCode {


    @Bind(R.id.new_pass)
    EditText newPass;                                                                                          //新密码

    @Bind(R.id.done)
    CircularProgressButton doneBtn;                                                                             //确认按钮
    ISetNewCodePresenter iSetNewCodePresenter;                                                              //重置密码p层
    /**
     * Null if the intent carries no "userId" extra; it is passed unchanged to the presenter.
     */
    String userId;                                        //用户ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_new_code);
        setNavigation();
        setTitle("设置新密码");
        init();
        setListener();
    }
    /**
     * 设置导航栏
     */
    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                finish();
            }
        });
    }

    private void init() {
        userId=getIntent().getStringExtra("userId");
        // Needed so that progress 50 shows a spinner rather than a partial bar.
        doneBtn.setIndeterminateProgressMode(true);
        iSetNewCodePresenter=new SetNewCodePresenterImpl(this,this);
    }

    private void setListener() {
        doneBtn.setOnClickListener(nextClick);
    }
    //下一步按钮监听
    View.OnClickListener nextClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button enters its working state before the request starts, and the presenter's
            // callback moves it on from there.
            doneBtn.setProgress(50);
            iSetNewCodePresenter.setNewCode(userId, MD5Util.encrypt(newPass.getText().toString()));
        }
    };

    @Override
    public void setSuccess() {
        // Wrapped in runOnUiThread so the presenter can call back from any thread. The button
        // shows done, then the activity finishes after a one-second sleep.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doneBtn.setProgress(100);
            }
        });
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    @Override
    public void setFail(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error text is set before progress -1 so that the error state displays it. A
                // second later a worker thread posts progress 0 to return the button to idle.
                doneBtn.setErrorText(error);
                doneBtn.setProgress(-1);
            }
        });
        new Thread(){
            @Override
            public void run() {
                try {
                    sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doneBtn.setProgress(0);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
