/*
 * Screen that enrolls a new fingerprint on the current lock over Bluetooth and then records it on
 * the server under a name the user types. onCreate registers the screen as the singleton manager's
 * new-finger listener and starts enrollment on the device's uuid. The manager's callbacks move the
 * fingerprint image through its stages, and onError can restart or abandon enrollment. When the
 * lock reports the new finger id, a name popup opens. Submitting it sends the serial, id and name
 * through FingerRegisterPresenterImpl, whose success or fail callback closes the loading popup.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.FingerRegisterPresenterImpl;
import com.lanvavio.locker.presenter.IFingerRegisterPresenter;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.ui.view.LoadingPopWindow;
import com.lanvavio.locker.ui.view.MyPopupWindow;

public class FingerPrintAddActivity extends BaseActivity implements MyBlueToothManager.NewFingerListener, FingerRegisterPresenterImpl.IFingerRegister{


    @Bind(R.id.tv_finger)
    TextView tvFinger;
    @Bind(R.id.tv_finger_hint)
    TextView tvHint;
    @Bind(R.id.iv_finger)
    ImageView ivFinger;
    @Bind(R.id.finger_success)
    Button btnSuccess;
    /**
     * Set on each name submission; success and fail dismiss whichever popup was created last.
     */
    LoadingPopWindow loading;

    /**
     * Name-entry popup for the newly enrolled finger; success closes it, fail leaves it open.
     */
    MyPopupWindow popupWindow;
    Button btnEdit;
    EditText etFingerName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger_print);
        setNavigation();
        setTitle("添加指纹");
        // Must precede registFinger below, because it assigns myBlueToothManager and registers
        // this listener before any enrollment callback can arrive.
        initBlueTooth();
        initDevice(true);
        tvFinger.setTextColor(ContextCompat.getColor(this, R.color.black));
        tvHint.setTextColor(ContextCompat.getColor(this, R.color.black));
        // Hidden until onCreateFingerPrint reports a finished enrollment.
        btnSuccess.setVisibility(View.GONE);
        myBlueToothManager.registFinger(deviceEntity.getUuId());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is a process-wide singleton holding this listener, so clearing it stops
        // callbacks into a destroyed activity.
        myBlueToothManager.setMyNewFingerListener(null);
    }

    private void initBlueTooth(){
        myBlueToothManager = MyBlueToothManager.getInstance();
        myBlueToothManager.setMyNewFingerListener(this);
    }

    private void setNavigation(){
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FingerPrintAddActivity.this.finish();
            }
        });

    }

    @Override
    public void wait4Finger() {
        // Manager callbacks are posted with runOnUiThread because views may only be changed on the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvFinger.setTextColor(ContextCompat.getColor(FingerPrintAddActivity.this, R.color.black));
                tvHint.setTextColor(ContextCompat.getColor(FingerPrintAddActivity.this, R.color.black));
            }
        });

    }

    @Override
    public void getImageSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivFinger.setImageResource(R.drawable.finger_less);
            }
        });
    }

    @Override
    public void createFingerModelSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivFinger.setImageResource(R.drawable.finger_more);
            }
        });
    }

    @Override
    public void onCreateFingerPrint(final int fingerID) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivFinger.setImageResource(R.drawable.finger_all);
                tvFinger.setText("完成");
                tvHint.setText("指纹已注册，您可以使用此指纹打开门锁");
                btnSuccess.setVisibility(View.VISIBLE);
                registFinger(fingerID);
            }
        });
    }

    @Override
    public void onError(final int ackNo, final String errorStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ackNo){
                    case 0xf1:
                        Toast.makeText(FingerPrintAddActivity.this, errorStr, Toast.LENGTH_LONG).show();
                        myBlueToothManager.registFinger(deviceEntity.getUuId());
                        break;

                    case 0xf2:
                        myBlueToothManager.registFinger(deviceEntity.getUuId());
                        ivFinger.setImageResource(R.drawable.finger_less);
                        break;

                    case 0xf3:
                        Toast.makeText(FingerPrintAddActivity.this, errorStr, Toast.LENGTH_LONG).show();
                        finish();
                        break;
                }
                // Runs after every case, including codes not listed, so the image always ends on
                // finger_empty.
                ivFinger.setImageResource(R.drawable.finger_empty);
            }
        });
    }

    @OnClick(R.id.finger_success)
    void OnClickSuccess(){
        finish();
    }

    /**
     * The inflated root is never attached; it only serves as the anchor view for showAtLocation.
     * Both the keyboard action and the button submit with the same index.
     */
    private void registFinger(final int index){
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_edit_finger_print, null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_edit_finger, null);
        popupWindow = new MyPopupWindow(this, contentView);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        etFingerName = (EditText) contentView.findViewById(R.id.finger_name);
        etFingerName.setHint("给新指纹起个名子吧");
        btnEdit = (Button) contentView.findViewById(R.id.edit_btn);
        etFingerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The IME action may arrive as the edit_device_name id or as DONE. Returning true
                // consumes it so the keyboard does nothing further.
                if (actionId ==R.id.edit_device_name ||actionId== EditorInfo.IME_ACTION_DONE){
                    registFingerName(index);
                    handled = true;
                }
                return handled;
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registFingerName(index);
            }
        });
    }

    /**
     * Each submission builds a fresh loading popup and a fresh presenter, and this activity
     * receives the result. The id is sent as a decimal string, e.g. 7 becomes "7".
     */
    private void registFingerName(int index){
        loading = new LoadingPopWindow(this, R.layout.activity_add_finger_print, null, null);
        IFingerRegisterPresenter fingerRegisterPresenter = new FingerRegisterPresenterImpl(this, this);
        fingerRegisterPresenter.registerFinger(deviceEntity.getSn(), index+"", etFingerName.getText().toString());
    }

    @Override
    public void success(int type, JsonArray data) {
        Toast.makeText(this, "指纹注册成功", Toast.LENGTH_LONG).show();
        loading.dismiss();
        if (popupWindow!=null){
            popupWindow.dismiss();
        }
        finish();
    }

    @Override
    public void fail(int type, String msg) {
        // The server's message is shown and only the loading popup is closed, so the name popup
        // stays open and the user can submit again.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        loading.dismiss();
    }
}
