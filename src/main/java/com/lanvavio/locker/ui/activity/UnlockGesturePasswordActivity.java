/*
 * Checks a drawn gesture against the saved one through the application's LockPatternUtils. A wrong
 * drawing keeps the screen open with an error hint and can be retried any number of times. A right
 * one either opens GuideGesturePasswordActivity to draw a new gesture or clears the saved lock,
 * and in both cases this screen then finishes.
 */
package com.lanvavio.locker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.view.LockPatternView;
import com.lanvavio.locker.utils.LockPatternUtils;

/**
 * Asks for the saved gesture password before the int extra "flag" lets it be removed (TO_DELPWD)
 * or replaced with a new one (TO_UPDATEPWD).
 */
public class UnlockGesturePasswordActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    public static final int TO_DELPWD = 1;
    public static final int TO_UPDATEPWD = 2;

    TextView tvHint;
    LockPatternView lockPatternView;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        setTitle("验证手势密码");
        setNavigation();
        // With no extra the default is TO_DELPWD, so launching without a flag removes the password
        // once it is checked.
        flag = getIntent().getIntExtra("flag", TO_DELPWD);
        tvHint = (TextView) findViewById(R.id.gesture_hint);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        tvHint.setText("请绘制原手势密码");
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPatternDetected(String pattern) {
        // Cleared first, so both the error and the success paths leave an empty grid.
        lockPatternView.clearPattern();
        LockPatternUtils lockPatternUtils = MyApplication.getInstance().getLockPatternUtils();
        if (!lockPatternUtils.checkPattern(pattern)) {
            tvHint.setText("手势密码错误，请重新绘制");
            return;
        }
        // Only 2 leads to replacement; any other value, such as 0 or 3, takes the clearing path.
        if (flag == TO_UPDATEPWD) {
            // The old gesture stays saved here. Only a confirmed new drawing on that screen
            // overwrites it, so backing out of it keeps the old one.
            startActivity(new Intent(this, GuideGesturePasswordActivity.class));
        } else {
            lockPatternUtils.clearLock();
            Toast.makeText(this, "手势密码已关闭", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
