/*
 * Shows a device's messages grouped by calendar day in an expandable list with pull-to-refresh,
 * reusing the log screen's layout and menu. init builds empty lists and the adapter before the
 * presenter exists. Every focus gain and every pull from the top asks the presenter for the
 * messages of the device serial. onGetMsgSuccess refills msgDataList, regroups it into headerList
 * and listGroup in place and expands all groups, while onGetMsgFaild stops the spinner and shows a
 * toast. The adapter shares headerList and listGroup with this class, so they are cleared and
 * refilled rather than reassigned.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.Bind;

import com.lanvavio.locker.R;
import com.lanvavio.locker.model.dto.DeviceMsgDto;
import com.lanvavio.locker.presenter.DeviceMsgPresenterImpl;
import com.lanvavio.locker.ui.adapter.DeviceMsgExpandListAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DeviceMsgActivity extends BaseActivity implements DeviceMsgPresenterImpl.IDeviceMsg {
    @Bind(R.id.device_list)
    ExpandableListView expandableListView;
    @Bind(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyRefreshLayout;

    private DeviceMsgExpandListAdapter expanListAdapter;
    /**
     * Assigned at the end of onCreate; the callbacks that use it run only after that.
     */
    DeviceMsgPresenterImpl deviceMsgPresenter;
    private List<DeviceMsgDto> msgDataList;
    private List<String> headerList;
    private ArrayList<ArrayList<DeviceMsgDto>> listGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_log);
        setNavigation();
        init();
        // Called before setTitle and setSwipyRefresh, which read deviceEntity.
        initDevice(false);
        setTitle(deviceEntity.getName());
        setSwipyRefresh();
        deviceMsgPresenter = new DeviceMsgPresenterImpl(this, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Fires on each focus gain, so returning to this screen always reloads the messages from
        // scratch.
        if (hasFocus) {
            initData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search_log) {

            return true;
        }

        return super.onOptionsItemSelected(item);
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


    private void init() {
        // Must be non-null before setAdapterData checks its size; empty here, so the call just
        // creates the empty lists handed to the adapter.
        msgDataList = new ArrayList<>();
        setAdapterData();
        expanListAdapter = new DeviceMsgExpandListAdapter(this, listGroup, headerList);
        expandableListView.setAdapter(expanListAdapter);
        expandableListView.setDivider(null);
        expandableListView.setGroupIndicator(null);
    }

    private void setSwipyRefresh() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    deviceMsgPresenter.getDeviceMsg(deviceEntity.getSn());
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                }
            }
        });
    }

    private void initData() {
        // The spinner is turned on and the list emptied first, so no stale messages show during
        // the fetch.
        swipyRefreshLayout.setRefreshing(true);
        msgDataList.clear();
        headerList.clear();
        listGroup.clear();
        expanListAdapter.notifyDataSetChanged();
        deviceMsgPresenter.getDeviceMsg(deviceEntity.getSn());
    }

    private void setAdapterData() {
        // The day part before the first space becomes the group key; two messages on the same day
        // at different times land in one group.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:SS");
        if (headerList == null)
            headerList = new ArrayList<>();
        else
            headerList.clear();
        if (listGroup == null) {
            listGroup = new ArrayList<>();
        } else
            listGroup.clear();
        //按日期分组
        if (msgDataList.size() != 0) {
            // Distinct day keys are added in the order they first appear in msgDataList.
            for (int i = 0; i < msgDataList.size(); i++) {
                DeviceMsgDto dto = msgDataList.get(i);
                String time = dateFormat.format(dto.getActionTime()).split(" ")[0];
                if (!headerList.contains(time)) {
                    headerList.add(time);
                }
            }
            // For each key, all messages are scanned again, so groups follow header order and keep
            // fetch order inside; messages on days A, B, A give groups [[1st, 3rd], [2nd]].
            for (int i = 0; i < headerList.size(); i++) {
                ArrayList<DeviceMsgDto> temList = new ArrayList<>();
                for (int j = 0; j < msgDataList.size(); j++) {
                    DeviceMsgDto dto = msgDataList.get(j);
                    String time = dateFormat.format(dto.getActionTime()).split(" ")[0];
                    if (time.equals(headerList.get(i))) {
                        temList.add(dto);
                    }
                }
                listGroup.add(temList);
            }
        }
    }

    @Override
    public void onGetMsgSuccess(List<DeviceMsgDto> msgList) {
        swipyRefreshLayout.setRefreshing(false);
        // Contents are replaced in place because setAdapterData and the adapter work on the
        // existing list objects.
        msgDataList.clear();
        msgDataList.addAll(msgList);
        setAdapterData();
        expanListAdapter.notifyDataSetChanged();
        // Expands every group after notifying, so all days open at once.
        for (int i = 0; i < expanListAdapter.getGroupCount(); i++){
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public void onGetMsgFaild(String msg) {
        swipyRefreshLayout.setRefreshing(false);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
