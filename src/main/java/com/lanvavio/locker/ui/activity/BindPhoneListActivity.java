/*
 * Shows the phones bound to a lock, read one record at a time over Bluetooth, and lets the user
 * delete one by swiping a row. The list is emptied and getPhoneList asks the lock again in several
 * cases: when the window gains focus, after doAfterConnSync, on a pull from the top, and after a
 * Bluetooth delete. Each onGetPhone callback adds at most one number. A delete goes to the server
 * through the device presenter first, and the same number is removed over Bluetooth only when
 * deleteSuccess arrives; readyToDelPhone carries the number between those steps. Callbacks that
 * change the list or views post that work to the UI thread.
 */
package com.lanvavio.locker.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.presenter.DevicePresenterImpl;
import com.lanvavio.locker.presenter.IDevicePresenter;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.tools.SendUtil;
import com.lanvavio.locker.ui.adapter.BaseSwipeAdapter;
import com.lanvavio.locker.ui.adapter.BindPhoneSwipeAdapter;
import com.lanvavio.locker.ui.view.ListViewDecoration;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BindPhoneListActivity extends BaseActivity implements MyBlueToothManager.PhoneListListener, DevicePresenterImpl.IDeviceDelete {

    @Bind(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Number of slots in indexs; the counter index goes back to 0 when it reaches this value, so
     * the 13th record reuses slot 0.
     */
    static int PHONE_LIMIT = 12;
    /**
     * Slot i holds the list size right after the record counted in slot i was added; for example,
     * three valid records in a row leave indexs[2] = 3.
     */
    private int[] indexs = new int[PHONE_LIMIT];
    /**
     * -1 means no record has arrived since the last clear; the first onGetPhone moves it to 0.
     */
    private int index = -1;
    /**
     * Phone numbers in display order, handed to BindPhoneSwipeAdapter in onCreate and read by the
     * menu click through the row's adapter position.
     */
    private List<String> mStrings;
    private Activity mContext;
    private LinearLayoutManager mLinearLayoutManager;
    // 拖拽排序监听。
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Swapping the data before notifyItemMoved keeps mStrings in the order shown, so a
            // later swipe delete reads the number of the row the user sees; returning true accepts
            // the move.
            int fromPosition = srcHolder.getAdapterPosition(), toPosition = targetHolder.getAdapterPosition();
            // Item数据交换。
            Collections.swap(mStrings, fromPosition, toPosition);
            // Item交换。
            mBindPhoneAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
        }
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Every row, whatever its viewType, gets a single right-side delete item whose width
        // equals the item_height dimension; no left menu is added.
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);

            // 添加右侧的，如果不添加，则右侧不会出现菜单。
            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                    .setBackground(R.drawable.selector_red)
                    .setImage(R.mipmap.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };

    private BaseSwipeAdapter.OnItemClickListener onItemClickListener = new BaseSwipeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position, Object model) {
        }

        @Override
        public void onItemLongClick(View v, int position, Object model) {

        }
    };
    /**
     * Because the right menu holds only the delete item, any menu click is handled as a delete of
     * that row's number.
     */
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        /**
         * Item的Menu菜单点击事件。
         *
         * @param menuBridge      用来关闭菜单，并给出下面三个值。
         * @param adapterPosition adapterPosition. 这个菜单所在的item在Adapter中position。
         * @param menuPosition    position. 这个菜单的position。比如你为某个Item创建了2个MenuItem，那么就有两个position，相对于Item左边或者右边的从0开始的position。
         * @param direction       如果是左侧Menu，值是：SwipeMenuRecyclerView.LEFT，如果是右侧Menu，值是：SwipeMenuRecyclerView.RIGHT.
         */
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int adapterPosition = menuBridge.getAdapterPosition();
            menuBridge.closeMenu();// 关闭被点击的菜单。

            // A row whose number equals the signed-in user's id is refused with a toast, so the
            // phone in use cannot be unbound from this screen.
            if (mStrings.get(adapterPosition).equals(MyApplication.getInstance().user.getId()))
                Toast.makeText(BindPhoneListActivity.this, "不能删除自己的手机", Toast.LENGTH_LONG).show();
            else {
                // The number is stored here because the Bluetooth removal starts only later, in
                // deleteSuccess, after the server answers.
                readyToDelPhone = mStrings.get(adapterPosition);
                delServer(readyToDelPhone);
            }
        }
    };
    private BindPhoneSwipeAdapter mBindPhoneAdapter;
    IDevicePresenter devicePresenter;

    /**
     * Builds the list and its adapter but reads nothing yet; the first read starts from
     * onWindowFocusChanged, doAfterConnSync or a top pull.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerlist);
        setNavigation();
        setTitle("管理手机");
        initBlueTooth();
        initDevice(true);
        setSwipyRefresh();

        devicePresenter = new DevicePresenterImpl(this, this);

        mContext = this;
        mStrings = new ArrayList<>();

        SwipeMenuRecyclerView swipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // 使用RecyclerView。
        swipeMenuRecyclerView.setLayoutManager(mLinearLayoutManager);// 布局管理器。
        swipeMenuRecyclerView.setHasFixedSize(true);// 如果Item够简单，高度是确定的，打开FixSize将提高性能。
        swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());// 设置Item默认动画，加也行，不加也行。
        swipeMenuRecyclerView.addItemDecoration(new ListViewDecoration());// 添加分割线。

        // 设置菜单创建器。
        swipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 设置菜单的点击事件。
        swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mBindPhoneAdapter = new BindPhoneSwipeAdapter(this, mStrings);
        mBindPhoneAdapter.setOnItemClickListener(onItemClickListener);
        swipeMenuRecyclerView.setAdapter(mBindPhoneAdapter);// 设置适配器。
        swipeMenuRecyclerView.setLongPressDragEnabled(true);// 拖拽排序，默认关闭。
        swipeMenuRecyclerView.setOnItemMoveListener(onItemMoveListener);// Item的拖拽/侧滑删除时，手指状态的监听。
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //界面获得焦点时读取手机列表
        if (hasFocus) {
            initData();
        }
    }

    private void setSwipyRefresh() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads; a pull from the bottom is ignored.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    clear();
                    mBindPhoneAdapter.notifyDataSetChanged();
                    myBlueToothManager.getPhoneList(deviceEntity.getUuId());
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                }
            }
        });
    }


    /**
     * Resets the list and the slot counter together, so the next onGetPhone starts at slot 0 with
     * an empty list; indexs is replaced by a fresh all-zero array.
     */
    private void clear() {
        mStrings.clear();
        mBindPhoneAdapter.notifyDataSetChanged();
        indexs = new int[PHONE_LIMIT];
        index = -1;
    }

    //清空列表后通过蓝牙重新读取绑定的手机
    private void initData() {
        clear();
        myBlueToothManager.getPhoneList(deviceEntity.getUuId());
        // The spinner stays on until a record reaches onGetPhone or error code 152 reaches
        // onError.
        swipyRefreshLayout.setRefreshing(true);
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

    private void initBlueTooth() {
        myBlueToothManager = MyBlueToothManager.getInstance();
        myBlueToothManager.setMyPhoneListListener(this);
    }

    private void delServer(String phone) {
        // The server delete identifies the lock by its serial number, while the Bluetooth calls in
        // this class use its UUID.
        devicePresenter.deleteUserDevice(phone, deviceEntity.getSn());
    }

    /**
     * 菜单点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onDeletePhone() {
        // After a Bluetooth removal the list is read again from the lock, so it shows the phones
        // that remain.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clear();
                initData();
            }
        });
        // This runs on the calling thread right after posting, so the pending number can be
        // cleared before the reload runs.
        readyToDelPhone = null;
    }

    @Override
    public void onDeleteFaild() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BindPhoneListActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
        });
        readyToDelPhone = null;
    }

    @Override
    public void onGetPhone(final byte[] value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // index moves on for every record, even one with no number, so slots follow the
                // order records arrive rather than list positions; for example, an empty first
                // record and a valid second one leave indexs[1] = 1.
                index++;
                if (index == PHONE_LIMIT)
                    index = 0;
                // Any record, empty or not, stops the refresh spinner.
                swipyRefreshLayout.setRefreshing(false);

                String num = getPhoneNum(value);
                if (num != null) {
                    mStrings.add(num);
                    mBindPhoneAdapter.notifyDataSetChanged();
                    indexs[index] = mStrings.size();
                }
            }
        });
    }

    /**
     * The message is always shown. Only code 152 also shows "获取失败" and stops the refresh
     * spinner.
     */
    @Override
    public void onError(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BindPhoneListActivity.this, message, Toast.LENGTH_LONG).show();
                switch (code) {
                    case 152:
                        Toast.makeText(BindPhoneListActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                        swipyRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        });
    }

    @Override
    public void onGetPhoneTimeout() {

    }

    @Override
    public void onDeleteTimeout() {
        // A timed-out Bluetooth removal only drops the pending number; the list is not reloaded.
        readyToDelPhone = null;
    }

    @Override
    protected void doAfterConnSync() {
        // The base doAfterConnSync work runs first, then the phone list is read again from the
        // lock.
        super.doAfterConnSync();
        initData();
    }


    /**
     * Copies the 11 bytes at offsets 4 to 14, drops every zero byte and decodes the rest with the
     * platform default charset, so value must hold at least 15 bytes. Eight digit bytes followed
     * by three zero bytes give an eight-character string. An all-zero field returns null, so an
     * empty record adds no row.
     */
    private String getPhoneNum(byte[] value) {
        byte[] phoneID = new byte[11];
        for (int i = 0; i < phoneID.length; i++) {
            phoneID[i] = value[i + 4];
        }
        byte[] newPhonID = new byte[0];
        for (byte b : phoneID) {
            if (b != 0)
                newPhonID = SendUtil.appandByte(newPhonID, b);
        }

        return newPhonID.length == 0 ? null : new String(newPhonID);
    }

    /**
     * Maps a row to a 1-based slot by finding the slot whose stored list size is adapterPosition +
     * 1; row 0 matches the slot holding 1, so a match in slot 0 returns 1. Returns -2 when no slot
     * matches; unused zero slots never match a valid row.
     */
    private int getIndexOfPhone(int adapterPosition) {
        for (int i = 0; i < indexs.length; i++) {
            if (indexs[i] == adapterPosition + 1)
                return i + 1;
        }
        return -2;
    }

    /**
     * 服务器删除成功后，再通过蓝牙删除
     */
    @Override
    public void deleteSuccess() {
        // Runs only after the server has accepted the delete. It sends the number stored by the
        // menu click, and onDeletePhone, onDeleteFaild or onDeleteTimeout clear it afterwards.
        myBlueToothManager.delPhoneList(deviceEntity.getUuId(), readyToDelPhone);
    }

    @Override
    public void deleteFail(String str) {
        // A server failure ends the delete before any Bluetooth step, and no message is shown.
        readyToDelPhone = null;
    }

    /**
     * Number waiting to be deleted between the menu click and the final result; null when no
     * delete is in progress.
     */
    String readyToDelPhone;
}
