/*
 * Shows gesture-password settings as a vertical list of two text rows. onCreate builds the list
 * and attaches GesturePwdSetAdapter with this activity as its item-click listener. Only the second
 * row acts: it opens UnlockGesturePasswordActivity with the TO_UPDATEPWD flag. onResume asks the
 * adapter to rebind each time the screen returns to the foreground.
 */
package com.lanvavio.locker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.adapter.BaseRecyclerAdapter;
import com.lanvavio.locker.ui.adapter.GesturePwdSetAdapter;
import com.lanvavio.locker.ui.view.ListViewDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码设置
 */

public class GesturePasswordSettingsActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    @Bind(R.id.gesturepwd_settings_list)
    RecyclerView recyclerView;

    private List<String> actionData;
    private GesturePwdSetAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password_settings);
        setTitle("手势密码");
        setNavigation();
        setRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so the adapter is already set here.
        adapter.notifyDataSetChanged();
    }

    private void setRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new ListViewDecoration());
        // initData adds the rows only after this list has been handed to the adapter; the
        // notifyDataSetChanged in onResume then asks the list to rebind.
        actionData = new ArrayList<String>();
        adapter = new GesturePwdSetAdapter(this, actionData);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        initData();
    }

    private void initData() {
        actionData.add("手势密码");
        actionData.add("修改手势密码");
    }

    private void setNavigation() {
        getToolbar().setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow simply finishes this screen, returning to whatever started it.
                finish();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position, Object model) {
        // Positions follow the order in initData: 0 is the gesture-password row and 1 is the
        // change-password row. Position 0 and any other position do nothing here.
        switch (position) {
            case 1: // 修改手势密码
                Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
                intent.putExtra("flag", UnlockGesturePasswordActivity.TO_UPDATEPWD);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Object model) {

    }
}
