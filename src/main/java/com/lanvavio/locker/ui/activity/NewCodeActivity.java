/*
 * Lets the signed-in user change the login password, or set it for the first time. onCreate builds
 * the toolbar, then init creates the reset presenter and uses the stored password to decide
 * whether the old-password field is needed. setListener wires a shared text watcher and the
 * confirm button. The watcher turns the button on once the new password is non-empty and matches
 * the confirmation. A click encrypts the input with MD5Util and hands it to the presenter, which
 * answers through resetSuccess or resetFail.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.IResetPassPresenter;
import com.lanvavio.locker.presenter.ResetPassPresenterImpl;
import com.lanvavio.locker.utils.MD5Util;

public class NewCodeActivity extends BaseActivity implements ResetPassPresenterImpl.IResetPass {


    @Bind(R.id.old_pass)
    TextView oldPass;                                                                                          //旧密码
    @Bind(R.id.new_pass)
    EditText newPass;                                                                                          //新密码
    @Bind(R.id.new_pass_2)
    EditText newPass2;                                                                                         //确认密码
    @Bind(R.id.next)
    TextView nextBtn;                                                                                          //确认按钮
    IResetPassPresenter iResetPassPresenter;                                                              //重置密码p层
    /**
     * Set in init when the stored password equals "1". It hides the old-password field, skips that
     * field's check in the watcher and makes a click send the literal "1" as the old password.
     */
    boolean isNew=false;                                        //是否第一次设置密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        setNavigation();
        setTitle("修改密码");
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
        iResetPassPresenter=new ResetPassPresenterImpl(this,this);
        if(MyApplication.getInstance().user.getPassword().equals("1")){
            isNew=true;
            oldPass.setVisibility(View.GONE);
        }
        // The button starts disabled and gray, and only the watcher enables it.
        nextBtn.setEnabled(false);
        nextBtn.setBackground(getResources().getDrawable(R.drawable.selector_gray));
    }

    private void setListener() {
        // The same watcher listens to both new-password fields, so editing either one reruns the
        // whole check; edits to oldPass do not trigger it.
        newPass.addTextChangedListener(passwordWatcher);
        newPass2.addTextChangedListener(passwordWatcher);
        nextBtn.setOnClickListener(nextClick);
    }
    //下一步按钮监听
    View.OnClickListener nextClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isNew){
                // Example: with isNew set, typing abc sends resetPassword("1",
                // MD5Util.encrypt("abc")), so the old value goes through unencrypted.
                iResetPassPresenter.resetPassword("1", MD5Util.encrypt(newPass.getText().toString()));
            }else{
                iResetPassPresenter.resetPassword(MD5Util.encrypt(oldPass.getText().toString()), MD5Util.encrypt(newPass.getText().toString()));
            }
        }
    };
    TextWatcher passwordWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks run in the order old, new, match. A missing old password only shows an error
            // and returns, leaving the button's enabled state as it was.
            if(!isNew&&oldPass.getText().toString().equals("")){
                oldPass.setError("请输入旧密码");
                return;
            }
            if(newPass.getText().toString().equals("")){
                newPass.setError("不能为空");
                nextBtn.setEnabled(false);
                return;
            }
            if(!newPass.getText().toString().equals(newPass2.getText().toString())){
                newPass2.setError("两次输入不同");
                nextBtn.setEnabled(false);
            }else{
                nextBtn.setEnabled(true);
                newPass2.setError(null);
                newPass.setError(null);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.selector_blue_round));                 //设置按钮颜色
            }
        }
    };

    @Override
    public void resetSuccess() {
        Toast.makeText(this, "设置密码成功", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void resetFail(String error) {
        Toast.makeText(this,error, Toast.LENGTH_LONG).show();
        finish();
    }
}
