/*
 * Shows a fixed two-row list of general settings, one for shake-to-unlock and one for receiving
 * notifications, in a vertical list with dividers. The rows are built once in onCreate and redrawn
 * in every onResume. Row clicks and long clicks are received here but do nothing.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.adapter.BaseRecyclerAdapter;
import com.lanvavio.locker.ui.adapter.CommSetAdapter;
import com.lanvavio.locker.ui.view.ListViewDecoration;

import java.util.ArrayList;
import java.util.List;

public class CommonSettingsActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    @Bind(R.id.gesturepwd_settings_list)
    RecyclerView recyclerView;

    private LinearLayoutManager mLayoutManager;

    private List<String> actionData;

    private CommSetAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password_settings);
        setTitle("通用设置");
        setNavigation();
        setRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新设置项显示
        adapter.notifyDataSetChanged();
    }

    private void setRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new ListViewDecoration()); //添加分割线
        actionData = new ArrayList<String>();
        // actionData is filled by initData after it is handed to the adapter, which is still
        // before the first layout pass.
        adapter = new CommSetAdapter(this, actionData);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        initData();
    }

    private void initData() {
        // The order of these rows sets the positions passed to the click callbacks: 0 is shake to
        // unlock, 1 is receive notifications.
        actionData.add("摇一摇解锁");
        actionData.add("接收通知");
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
    public void onItemClick(View v, int position, Object model) {

    }

    @Override
    public void onItemLongClick(View v, int position, Object model) {

    }

}
