/*
 * Runs a two-step gesture set-up. firstPattern holds the first drawing. A matching second drawing
 * is saved through the application's LockPatternUtils and closes the screen, and a mismatch throws
 * both away so the user starts over from the first step.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.view.LockPatternView;

/**
 * Sets a new gesture password: draw it, draw it again the same, and it is saved.
 */
public class GuideGesturePasswordActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    TextView tvHint;
    LockPatternView lockPatternView;
    /**
     * The first drawing, kept until the second one confirms it.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        setTitle("设置手势密码");
        setNavigation();
        tvHint = (TextView) findViewById(R.id.gesture_hint);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        tvHint.setText("请绘制手势密码");
    }

    /**
     * The back arrow closes without saving, and a first drawing held in firstPattern goes with the
     * activity.
     */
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
        // The drawn string has already been passed in, so the grid is cleared at once to let the
        // next drawing start empty.
        lockPatternView.clearPattern();
        // Null means no first drawing yet. For example, "0124" then "0124" saves it, while "0124"
        // then "012" resets to the first step.
        if (firstPattern == null) {
            firstPattern = pattern;
            tvHint.setText("请再次绘制手势密码");
        } else if (firstPattern.equals(pattern)) {
            MyApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
            Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Back to null, so the next drawing counts as a new first one instead of being
            // compared again.
            firstPattern = null;
            tvHint.setText("两次绘制不一致，请重新绘制");
        }
    }
}
