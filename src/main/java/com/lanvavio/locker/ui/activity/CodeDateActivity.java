/*
 * Lets the user set a lock's unlock password along with an expiry day chosen on a date picker that
 * cannot move before today. The menu action reads the password grid and the picked date, sends
 * both over Bluetooth with the device UUID, and shows a loading popup. The NewPasswordListener
 * callbacks close that popup on the UI thread and report success, error or timeout. After a
 * success the screen finishes half a second later.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvavio.locker.R;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.ui.view.LoadingPopWindow;
import com.lanvavio.locker.ui.view.MyGridPasswordView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CodeDateActivity extends BaseActivity implements MyBlueToothManager.NewPasswordListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.date_picker)
    DatePicker datePicker;

    @Bind(R.id.password)
    MyGridPasswordView passwordView;

    /**
     * Calendar taken at creation; used only to start the picker on today's date.
     */
    private Calendar cal;
    /**
     * Popup opened by setPassword; it is null until the first send, so each callback checks it
     * before dismissing.
     */
    LoadingPopWindow loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_date_activity);
        ButterKnife.bind(this);
        setNavigation();
        setTitle("修改开锁密码");
        initBlueTooth();
        initDevice(true);
        cal = Calendar.getInstance();
        setDatePicker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.password_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.set_password) {
            setPassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initBlueTooth() {
        myBlueToothManager = MyBlueToothManager.getInstance();
        myBlueToothManager.setMyNewPasswordListener(this);
    }

    /**
     * Builds the end time as two-digit year, month, day and a fixed 23-59-59, so the password
     * lasts to the last second of the picked day. DatePicker months are zero-based, so month index
     * 2 is sent as 3; neither month nor day is zero-padded.
     */
    private void setPassword() {
        String password = passwordView.getPassWord();
        String year = String.valueOf(datePicker.getYear());
        // substring(2, 4) keeps the last two digits of a four-digit year.
        year = year.substring(2, 4);
        String endTime = year + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth() + "-23-59-59";
        myBlueToothManager.setNewPassword(deviceEntity.getUuId(), password, endTime);
        // The popup opens after the request is sent and stays until onEditPwdSuccess, onError or
        // onEditPwdTimeOut dismisses it.
        loading = new LoadingPopWindow(this, R.layout.code_date_activity, "设置开锁密码", null);
    }

    private void setNavigation() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setDatePicker() {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A day before today snaps back to today; passing this keeps the same listener
                // attached after init.
                if (isDateBefore(view)) {
                    Calendar mCalendar = Calendar.getInstance();
                    view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                            mCalendar.get(Calendar.DAY_OF_MONTH), this);
                }
            }

            // Sets the picked day to 00:00:00 and compares it with the current moment, so today
            // also counts as earlier and is reset to today, which leaves the shown date unchanged.
            private boolean isDateBefore(DatePicker tempView) {
                Calendar mCalendar = Calendar.getInstance();
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(tempView.getYear(), tempView.getMonth(),
                        tempView.getDayOfMonth(), 0, 0, 0);
                return tempCalendar.before(mCalendar);
            }
        });
    }

    @Override
    public void onEditPwdSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CodeDateActivity.this, "开锁密码设置成功", Toast.LENGTH_LONG).show();
                if (loading != null)
                    loading.dismiss();
                // finish runs on the Timer's thread after 500 ms, and the timer is then cancelled
                // so its thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        finish();
                        timer.cancel();
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onError(int code, final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null)
                    loading.dismiss();
                Toast.makeText(CodeDateActivity.this, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onEditPwdTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null)
                    loading.dismiss();
                Toast.makeText(CodeDateActivity.this, "设置开锁密码超时，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }
}
