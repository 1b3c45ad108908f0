/*
 * Lets the user rename themselves in a centred popup prefilled with the current name. The edit
 * button filters the input and hands a new, non-empty name to a SetUserNamePresenterImpl, which
 * reports back through setNameSuccess or setNameFail on this object. Success closes the popup and
 * tells the IChangeUserName callback; failure shows a toast and leaves the popup open for another
 * try.
 */
package com.lanvavio.locker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.ISetUserNamePresenter;
import com.lanvavio.locker.presenter.SetUserNamePresenterImpl;

public class EditUserNamePopWindow implements SetUserNamePresenterImpl.ISetUserName{
    MyPopupWindow popupWindow;
    Context context;
    IChangeUserName iChangeUserName;
    EditText etUserName;
    Button btnEdit;
    ISetUserNamePresenter iSetUserNamePresenter;
    public EditUserNamePopWindow(Context context,IChangeUserName iChangeUserName) {
        this.iChangeUserName = iChangeUserName;
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_user_name, null);
        popupWindow = new MyPopupWindow((Activity) context, contentView);
        //第一个参数是父级View，用于获取window token
        View rootview = LayoutInflater.from(context).inflate(R.layout.activity_lock_control, null);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        // Created after the popup is shown but before the button listener exists, so it is ready
        // by the first click.
        iSetUserNamePresenter = new SetUserNamePresenterImpl(context,this);
        etUserName = (EditText) contentView.findViewById(R.id.user_name);
        etUserName.setText(MyApplication.getInstance().user.getName());
        etUserName.setSelected(true);
        btnEdit = (Button) contentView.findViewById(R.id.edit_btn);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 String userName = etUserName.getText().toString();
                // Only an exactly empty string is refused, so "  " is sent on. An unchanged name
                // just closes the popup without calling the presenter.
                if("".equals(userName)){
                    Toast.makeText(context,"昵称不能为空",Toast.LENGTH_SHORT).show();
                }else if(userName.equals(MyApplication.getInstance().user.getName())){
                    popupWindow.dismiss();
                }else{
                    iSetUserNamePresenter.setUserName(userName);
                }
            }
        });
    }

    public interface IChangeUserName {
        void setUserName();
    }

    @Override
    public void setNameSuccess() {
        popupWindow.dismiss();
        iChangeUserName.setUserName();
    }

    @Override
    public void setNameFail(String error) {
        // The error text is not shown; the user sees the same retry message for every failure.
        Toast.makeText(context,"修改失败，请重试",Toast.LENGTH_SHORT).show();
    }
}
