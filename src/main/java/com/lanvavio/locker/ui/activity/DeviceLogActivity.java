/*
 * Shows one device's log entries grouped by calendar day in an expandable list with
 * pull-to-refresh. onCreate builds empty data lists and the adapter, then creates the presenter.
 * Each time the window gains focus, the view is emptied and the presenter is asked for the log of
 * the device's serial. The presenter answers through the listener callbacks: on success the
 * entries replace logDataList, setAdapterData regroups them in place, and every group is expanded;
 * on failure a toast shows the message. The adapter holds the same headerList and listGroup
 * objects, so these are only cleared and refilled here, never reassigned once created.
 */
package com.lanvavio.locker.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.Bind;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.dto.DeviceLogDto;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.presenter.DeviceLogPresenterImpl;
import com.lanvavio.locker.presenter.IDeviceLogPresenter;
import com.lanvavio.locker.ui.adapter.DeviceLogExpandListAdapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DeviceLogActivity extends BaseActivity implements DeviceLogPresenterImpl.DeviceLogListener {
    @Bind(R.id.device_list)
    ExpandableListView expandableListView;
    @Bind(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyRefreshLayout;

    private DeviceLogExpandListAdapter expanListAdapter;
    private IDeviceLogPresenter deviceLogPresenter;
    /**
     * Raw entries from the last successful fetch; setAdapterData derives headerList and listGroup
     * from it.
     */
    private List<DeviceLogDto> logDataList;
    /**
     * Distinct day keys in first-seen order; entry i names group i of listGroup.
     */
    private List<String> headerList;
    /**
     * Entries for each day, parallel to headerList by index.
     */
    private ArrayList<ArrayList<DeviceLogDto>> listGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_log);
        setNavigation();
        initListView();
        // Runs before setTitle and the refresh listener, which both read deviceEntity.
        initDevice(false);
        setTitle(deviceEntity.getName());
        setSwipyRefresh();
        // Created last; onWindowFocusChanged and the refresh listener reach it only after onCreate
        // has finished.
        deviceLogPresenter = new DeviceLogPresenterImpl(this, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reloads on every focus gain, for example after returning from another activity or
        // closing a dialog, not only on first display.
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

    private void setSwipyRefresh() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top refetches; the result arrives at onGetLogSuccess or
                // onGetLogFaild, which stop the spinner.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    deviceLogPresenter.getLog(deviceEntity.getSn());
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                }
            }
        });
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

    private void initListView() {
        // Must exist before setAdapterData reads its size; while it is empty, that call only
        // creates the empty headerList and listGroup that the adapter is built on.
        logDataList = new ArrayList<>();
        setAdapterData();
        expanListAdapter = new DeviceLogExpandListAdapter(this, listGroup, headerList);
        expandableListView.setAdapter(expanListAdapter);
        expandableListView.setDivider(null);
        expandableListView.setGroupIndicator(null);
    }

    private void setAdapterData() {
        // Only the part before the first space, the day, is kept as a group key, so entries from
        // the same day share one header whatever their time.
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
        if (logDataList.size() != 0) {
            // First pass collects each distinct day once; with entries on days A, B, A the headers
            // become [A, B].
            for (int i = 0; i < logDataList.size(); i++) {
                DeviceLogDto dto = logDataList.get(i);
                String time = dateFormat.format(dto.getActionTime()).split(" ")[0];
                if (!headerList.contains(time)) {
                    headerList.add(time);
                }
            }
            // Second pass rescans every entry for each header, so the cost is headers × entries;
            // the A, B, A example gives groups [[first, third], [second]], keeping the fetch order
            // inside each group.
            for (int i = 0; i < headerList.size(); i++) {
                ArrayList<DeviceLogDto> temList = new ArrayList<>();
                for (int j = 0; j < logDataList.size(); j++) {
                    DeviceLogDto dto = logDataList.get(j);
                    String time = dateFormat.format(dto.getActionTime()).split(" ")[0];
                    if (time.equals(headerList.get(i))) {
                        temList.add(dto);
                    }
                }
                listGroup.add(temList);
            }
        }
    }

    private void initData() {
        // The list is emptied and redrawn before the fetch so old entries do not stay visible
        // while the spinner runs.
        swipyRefreshLayout.setRefreshing(true);
        logDataList.clear();
        headerList.clear();
        listGroup.clear();
        expanListAdapter.notifyDataSetChanged();
        deviceLogPresenter.getLog(deviceEntity.getSn());
    }

    /**
     * Reads stored entities whose deviceId column equals the given serial through the
     * application's xUtils database; on DbException it prints the trace and returns an empty list
     * instead.
     */
    public List<DeviceLogEntity> getFromDB(String deviceSn) {
        List<DeviceLogEntity> deviceLogEntities;
        try {
            deviceLogEntities = MyApplication.getInstance().db
                    .findAll(Selector.from(DeviceLogEntity.class).where("deviceId", "=", deviceSn));
        } catch (DbException e) {
            e.printStackTrace();
            deviceLogEntities = new ArrayList<>();
        }
        return deviceLogEntities;
    }

        @Override
    public void onUploadSuccess() {
    }

    @Override
    public void onUploadFaild(String msg) {
    }

    @Override
    public void onGetLogSuccess(List<DeviceLogDto> deviceLogDtoList) {
        swipyRefreshLayout.setRefreshing(false);
        // The list is refilled rather than replaced because setAdapterData reads this same object.
        logDataList.clear();
        logDataList.addAll(deviceLogDtoList);
        setAdapterData();
        expanListAdapter.notifyDataSetChanged();
        // Every day group is opened after the adapter is notified, so all entries are visible
        // without tapping headers.
        for (int i = 0; i < expanListAdapter.getGroupCount(); i++){
            expandableListView.expandGroup(i);
        }
    }

    @Override
    public void onGetLogFaild(String msg) {
        swipyRefreshLayout.setRefreshing(false);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void doAfterLogUploaded() {
         super.doAfterLogUploaded();
        // After the base class finishes its upload handling, the log is fetched again so the newly
        // uploaded entries appear.
        deviceLogPresenter.getLog(deviceEntity.getSn());
    }
}
