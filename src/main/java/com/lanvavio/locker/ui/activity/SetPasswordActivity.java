package com.lanvavio.locker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvavio.locker.utils.MD5Util;

/**
 * First password of an account made by SMS code (its stored password is "1"). Same screen as
 * SetNewCodeActivity, but it sets the password through setPassword, which also stores the returned
 * user, and then goes on to the main screen.
 */
public class SetPasswordActivity extends SetNewCodeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置密码");
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneBtn.setProgress(50);
                iSetNewCodePresenter.setPassword(userId, MD5Util.encrypt(newPass.getText().toString()));
            }
        });
    }

    @Override
    public void setSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
