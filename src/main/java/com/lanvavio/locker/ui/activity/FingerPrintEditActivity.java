/*
 * Screen for one existing fingerprint that can rename it on the server or delete it from the lock
 * and then from the server. The name and index come from intent extras. Renaming runs from the
 * popup through editFingerName to the presenter's updateFinger. Deleting runs from OnClickDel to
 * the manager's delFingerList, then onDeleteFiger, then deleteFromServer. Both paths end in
 * success or fail, which tell them apart by type: 3 for delete and 4 for rename. The loading
 * popup, index and name field are shared between these steps.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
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
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.FingerRegisterPresenterImpl;
import com.lanvavio.locker.presenter.IFingerRegisterPresenter;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.ui.view.LoadingPopWindow;
import com.lanvavio.locker.ui.view.MyPopupWindow;

public class FingerPrintEditActivity extends BaseActivity implements MyBlueToothManager.FingerListListener, FingerRegisterPresenterImpl.IFingerRegister {

    @Bind(R.id.tv_finger_name)
    TextView tvFingerName;
    @Bind(R.id.iv_finger)
    ImageView ivFinger;
    /**
     * Finger index on the lock, read from the intent. It is used both for the lock request and in
     * the server ids.
     */
    int index;
    LoadingPopWindow loading;
    IFingerRegisterPresenter fingerRegisterPresenter;
    Button btnEdit;
    EditText etFingerName;
    MyPopupWindow popupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_finger_print);
        setTitle(MyApplication.getInstance().currentDeviceEntity.getName()+"的指纹");
        initDevice(true);
        initFingerInfo();
        setNavigation();
        initBlueTooth();
        // One presenter serves both the rename and the delete requests.
        fingerRegisterPresenter = new FingerRegisterPresenterImpl(this, this);

    }

    private void initFingerInfo(){
        // Both extras are required; a missing bundle or key throws. The cast unboxes an Integer,
        // so index must have been put as an int.
        tvFingerName.setText(getIntent().getExtras().get("finger_name").toString());
        index = (int)(getIntent().getExtras().get("index"));
    }

    private void initBlueTooth(){
        myBlueToothManager = MyBlueToothManager.getInstance();
        myBlueToothManager.setMyFingerListListener(this);
    }

    private void setNavigation(){
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FingerPrintEditActivity.this.finish();
            }
        });
    }

    @Override
    public void onGetFingerList(byte[] value) {

    }

    @Override
    public void onDeleteFiger() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server id is the serial with the index appended as text, e.g. serial "S1"
                // and index 3 give "S13". It is sent only after the lock confirmed its own
                // deletion.
                deleteFromServer(deviceEntity.getSn() + "" + index);
            }
        });
    }

    @Override
    public void onError(int ackNo, String errorStr) {

    }

    @Override
    public void onGetFingerListTimeout() {

    }

    @Override
    public void onDeleteTimeout() {

    }

    @Override
    public void onDeleteFaild() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loading is set in OnClickDel; the check covers a failure report arriving without
                // it.
                if (loading != null) loading.dismiss();
                Toast.makeText(FingerPrintEditActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @OnClick(R.id.finger_edit)
    void OnClickEdit(){
        rename();
    }

    @OnClick(R.id.finger_del)
    void OnClickDel(){
        // The loading popup stays up across both the lock and server steps and is dismissed in
        // onDeleteFaild, success or fail.
        loading = new LoadingPopWindow(this, R.layout.activity_edit_finger_print, null, null);
        myBlueToothManager.delFingerList(deviceEntity.getUuId(), index, index);
    }

    private void rename(){
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_edit_finger_print, null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_edit_finger, null);
        popupWindow = new MyPopupWindow(this, contentView);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        etFingerName = (EditText) contentView.findViewById(R.id.finger_name);
        // Prefills the popup with the current name so the user edits rather than retypes it.
        etFingerName.setText(tvFingerName.getText().toString());
        btnEdit = (Button) contentView.findViewById(R.id.edit_btn);
        etFingerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId ==R.id.edit_device_name ||actionId== EditorInfo.IME_ACTION_DONE){
                    editFingerName();
                    handled = true;
                }
                return handled;
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editFingerName();
            }
        });

    }

    private void editFingerName(){
        loading = new LoadingPopWindow(this, R.layout.activity_edit_finger_print, null, null);
        // index goes as a decimal string, the same form FingerPrintAddActivity uses when
        // registering.
        fingerRegisterPresenter.updateFinger(deviceEntity.getSn(), index+"", etFingerName.getText().toString());//修改
    }

    private void deleteFromServer(String fingerId){
        fingerRegisterPresenter.deleteFingerByFingerId(fingerId);//删除

    }

    @Override
    public void success(int type, JsonArray data) {
        // Assumes loading was set by editFingerName or OnClickDel before the request. Other types
        // only close it.
        loading.dismiss();
        switch (type){
            case 3://删除
                Toast.makeText(FingerPrintEditActivity.this, "删除"+tvFingerName.getText().toString()+"成功",Toast.LENGTH_LONG).show();
                finish();
                break;
            case 4://修改
                Toast.makeText(this, "指纹名称修改成功", Toast.LENGTH_LONG).show();
                // The label takes the popup's text, so the screen shows the new name without
                // reloading.
                tvFingerName.setText(etFingerName.getText().toString());
                if (popupWindow!=null){
                    popupWindow.dismiss();
                }
                break;
        }

    }

    @Override
    public void fail(int type, String msg) {
        // A delete failure still closes the screen, although by then the lock has already removed
        // the finger. A rename failure keeps the popup open for another try.
        loading.dismiss();
        switch (type){
            case 3://删除
                Toast.makeText(FingerPrintEditActivity.this, "删除"+tvFingerName.getText().toString()+"失败",Toast.LENGTH_LONG).show();
                finish();
                break;
            case 4://修改
                Toast.makeText(this, "指纹名称修改失败", Toast.LENGTH_LONG).show();
                break;
        }

    }
}
