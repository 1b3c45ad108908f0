/*
 * Shows the fingerprints stored on a Bluetooth lock as a list that can be swiped and dragged, with
 * rename and delete in each row's swipe menu. Loading runs in two stages. The lock returns a slot
 * bitmap through onGetFingerList, and parseValue turns its set bits into rows and a slot table.
 * The presenter then supplies names, matched by the device serial followed by the slot number.
 * Deletion removes the slot on the lock first, removes the server record in onDeleteFiger, and
 * reloads on the server's type 3 answer; renaming goes only to the server and rewrites the row on
 * type 4. currentIndex and indexs carry a row position across these asynchronous steps so it can
 * be turned into a slot.
 */
package com.lanvavio.locker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.dto.FingerPrintDto;
import com.lanvavio.locker.presenter.FingerRegisterPresenterImpl;
import com.lanvavio.locker.presenter.IFingerRegisterPresenter;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.ui.adapter.BaseSwipeAdapter;
import com.lanvavio.locker.ui.adapter.FingerSwipeAdapter;
import com.lanvavio.locker.ui.view.ListViewDecoration;
import com.lanvavio.locker.ui.view.LoadingPopWindow;
import com.lanvavio.locker.ui.view.MyPopupWindow;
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

public class FingerPrintActivity extends BaseActivity implements MyBlueToothManager.FingerListListener, FingerRegisterPresenterImpl.IFingerRegister {
    @Bind(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyRefreshLayout;

    private Activity mContext;

    /**
     * Row texts shown by the adapter. parseValue fills it with slot numbers as strings, such as
     * "3". success or fail type 2 then replaces each entry with a display name, so the slot is
     * known only through indexs.
     */
    private List<String> mStrings;
    private FingerSwipeAdapter mFingerAdapter;

    private LinearLayoutManager mLinearLayoutManager;
    /**
     * 128 slots, one for each bit of the 16-byte bitmap that getFingerBytes extracts.
     */
    static int FINGER_LIMIT = 128;
    /**
     * Maps a slot to a list row: indexs[slot - 1] holds the 1-based list position of that slot's
     * finger, and 0 means the slot is empty. It is rebuilt by parseValue, reset by clear(), and
     * follows a dragged row.
     */
    private int[] indexs = new int[FINGER_LIMIT];
    IFingerRegisterPresenter fingerRegisterPresenter;
    EditText etFingerName;
    Button btnEdit;
    MyPopupWindow popupWindow;
    LoadingPopWindow loading;
    /**
     * Adapter position of the row whose swipe menu was last used. It is read by onDeleteFiger,
     * editFingerName and success type 4, and set back to -1 after the server answers.
     */
    int currentIndex = -1;

    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Both rows and their slots are swapped. Example: rows 0 and 1 hold slots 1 and 3
            // (indexs[0]=1, indexs[2]=2); after the swap indexs[0]=2 and indexs[2]=1.
            int fromPosition = srcHolder.getAdapterPosition(), toPosition = targetHolder.getAdapterPosition();
            Collections.swap(mStrings, fromPosition, toPosition);
            // Both slots must be looked up before either entry is written. Otherwise the second
            // lookup would find the position that was just stored.
            int fromSlot = getIndexOfFinger(fromPosition), toSlot = getIndexOfFinger(toPosition);
            indexs[fromSlot - 1] = toPosition + 1;
            indexs[toSlot - 1] = fromPosition + 1;
            mFingerAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {}
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Each button's width comes from the item_height dimension and its height fills the
            // row. Menu position 0 is edit and position 1 is delete, which is the order
            // menuItemClickListener switches on.
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem editItem = new SwipeMenuItem(mContext)
                    .setBackground(R.drawable.selector_green)
                    .setImage(R.mipmap.ic_action_edit)
                    .setText("修改")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(editItem);// 添加一个按钮到编辑菜单。

            SwipeMenuItem deleteItem = new SwipeMenuItem(mContext)
                    .setBackground(R.drawable.selector_red)
                    .setImage(R.mipmap.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到删除菜单。

        }
    };
    private BaseSwipeAdapter.OnItemClickListener onItemClickListener = new BaseSwipeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object model) {
            Intent intent = new Intent(FingerPrintActivity.this, FingerPrintEditActivity.class);
            // Passes the row's current text, its lock slot and the device MAC to the edit screen.
            intent.putExtra("finger_name", mStrings.get(position));
            intent.putExtra("index", getIndexOfFinger(position));
            intent.putExtra("mac", deviceEntity.getMac());
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(View view, int position, Object model) {

        }
    };
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            int adapterPosition = menuBridge.getAdapterPosition(), menuPosition = menuBridge.getPosition();
            menuBridge.closeMenu();

            // Saved here because the rename and delete results arrive later through callbacks that
            // need this row.
            currentIndex = adapterPosition;
            switch (menuPosition) {
                case 0:
                    rename();
                    break;
                case 1:
                    // The loading window is dismissed in onDeleteFaild() when the lock refuses, or
                    // in success() or fail() when the server answers type 3.
                    loading = new LoadingPopWindow(FingerPrintActivity.this, R.layout.activity_fingerlist, null, null);
                    // The row's slot is passed as both slot arguments. A successful lock delete
                    // continues in onDeleteFiger and a refused one in onDeleteFaild.
                    myBlueToothManager.delFingerList(deviceEntity.getUuId(),
                            getIndexOfFinger(adapterPosition),
                            getIndexOfFinger(adapterPosition));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerlist);
        setNavigation();
        setTitle("管理指纹");
        initBlueTooth();
        initDevice(true);
        setSwipyRefresh();
        // The presenter reports back through success and fail, with a type code that picks the
        // request: 2 for list, 3 for delete, 4 for edit.
        fingerRegisterPresenter = new FingerRegisterPresenterImpl(this, this);
        mContext = this;
        mStrings = new ArrayList<>();
        // 获取 SwipeRecyclerView。
        SwipeMenuRecyclerView swipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(this);
        //设置 RecyclerView 的布局管理器
        swipeMenuRecyclerView.setLayoutManager(mLinearLayoutManager);
        swipeMenuRecyclerView.setHasFixedSize(true);
        //设置为默认的动画效果
        swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置默认分割线
        swipeMenuRecyclerView.addItemDecoration(new ListViewDecoration());
        swipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mFingerAdapter = new FingerSwipeAdapter(this, mStrings);
        mFingerAdapter.setOnItemClickListener(onItemClickListener);
        swipeMenuRecyclerView.setAdapter(mFingerAdapter);           // 设置 Adapter。
        // Long-press drag reorders rows through onItemMoveListener, which keeps indexs in step
        // with the list.
        swipeMenuRecyclerView.setLongPressDragEnabled(true);         // 长按拖拽。

        swipeMenuRecyclerView.setOnItemMoveListener(onItemMoveListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on each resume, because the manager is the shared getInstance object and
        // holds the listener set last. Returning from another screen makes this activity the
        // receiver again.
        myBlueToothManager.setMyFingerListListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reloads the list from the lock each time the window gains focus, for example on first
        // display or on return from the add or edit screen.
        if (hasFocus) {
            initData();
        }
    }

    private void setSwipyRefresh() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads. A pull from the bottom does nothing.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //下拉刷新
                    clear();
                    myBlueToothManager.getFingerList(deviceEntity.getUuId());
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    //加载更多
                }
            }
        });
    }

    private void clear() {
        mStrings.clear();
        mFingerAdapter.notifyDataSetChanged();
        // A fresh zeroed array marks every slot empty, so leftover mappings cannot point at rows
        // that no longer exist.
        indexs = new int[FINGER_LIMIT];
    }

    private void initData() {
        clear();
        // The spinner stays on until onGetFingerList, onGetFingerListTimeout or onError with code
        // 0xb8 turns it off.
        myBlueToothManager.getFingerList(deviceEntity.getUuId());
        swipyRefreshLayout.setRefreshing(true);
    }

    private void initBlueTooth() {
        myBlueToothManager = MyBlueToothManager.getInstance();
        myBlueToothManager.setMyFingerListListener(this);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {//添加指纹
            Intent intent = new Intent(this, FingerPrintAddActivity.class);
            intent.putExtra("mac", deviceEntity.getMac());
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onDeleteFiger() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //删除记录
                deleteFromServer(deviceEntity.getSn() + getIndexOfFinger(currentIndex));
            }
        });
    }

    @Override
    public void onDeleteFaild() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loading is null if no delete was started from this screen, hence the check.
                if (loading != null) loading.dismiss();
                Toast.makeText(FingerPrintActivity.this, "删除失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onGetFingerList(final byte[] value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipyRefreshLayout.setRefreshing(false);
                // The spinner stops before parsing, because parsing goes on to start the server
                // name request.
                parseValue(getFingerBytes(value));
            }
        });
    }

    @Override
    public void onError(final int code, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FingerPrintActivity.this, message, Toast.LENGTH_LONG).show();
                // Every error shows its message. Code 0xb8 also shows a load-failure toast and
                // stops the refresh spinner.
                switch (code) {
                    case 0xb8:
                        Toast.makeText(FingerPrintActivity.this, "获取失败", Toast.LENGTH_LONG).show();
                        swipyRefreshLayout.setRefreshing(false);
                        break;
                }
            }
        });
    }

    @Override
    public void onGetFingerListTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipyRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDeleteTimeout() {
        //delete time out
    }

    @Override
    protected void doAfterConnSync() {
        super.doAfterConnSync();
        initData();
    }

    // The finger bitmap is the 16 bytes following a 4-byte header.
    private byte[] getFingerBytes(byte[] value) {
        // value must hold at least 20 bytes, or the copy throws ArrayIndexOutOfBoundsException.
        byte[] tmp = new byte[16];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = value[i + 4];
        }
        return tmp;
    }

    private void parseValue(byte[] value) {
        clear();
        int index = -1;
        // With the 16-byte bitmap this loop runs over 128 bits. index then equals i throughout,
        // and the reset to -1 is never reached.
        for (int i = 0; i < value.length * 8; i++) {
            index++;
            if (index == FINGER_LIMIT) index = -1;
            int offset = i % 8;
            // Bit i is bit (i % 8) of byte (i / 8), least significant first. Example: byte 0 =
            // 0x05 sets bits 0 and 2, which gives rows "1" and "3".
            int res = (value[i / 8] & (0x01 << offset));
            if (res != 0) {
                mStrings.add("" + (i + 1));
                // Stores the 1-based list position for this slot. For the 0x05 example,
                // indexs[0]=1 and indexs[2]=2.
                indexs[index] = mStrings.size();
            }
        }
        // Names are requested only after the rows exist, because success type 2 matches the server
        // entries against these slot-number rows.
        fingerRegisterPresenter.getFingerListByDeviceId(deviceEntity.getSn());
    }

    private int getIndexOfFinger(int adapterPosition) {
        for (int j = 0; j < indexs.length; j++) {
            // Reverse lookup through indexs. With indexs[2]=2, position 1 gives slot 3. It returns
            // -2 when no slot maps to the row.
            if (indexs[j] == adapterPosition + 1) return j + 1;
        }
        return -2;
    }

    private void rename() {
        // A freshly inflated copy of the activity layout serves only as the anchor view for
        // centering the popup.
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_fingerlist, null);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_edit_finger, null);
        popupWindow = new MyPopupWindow(this, contentView);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        etFingerName = (EditText) contentView.findViewById(R.id.finger_name);
        etFingerName.setText(mStrings.get(currentIndex));
        btnEdit = (Button) contentView.findViewById(R.id.edit_btn);
        // The keyboard action and the button both submit through editFingerName.
        etFingerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == R.id.edit_device_name || id == EditorInfo.IME_ACTION_DONE) {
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

    private void editFingerName() {
        // The loading window is dismissed in success or fail type 4.
        loading = new LoadingPopWindow(this, R.layout.activity_fingerlist, null, null);
        //修改
        fingerRegisterPresenter.updateFinger(deviceEntity.getSn(), "" + getIndexOfFinger(currentIndex), etFingerName.getText().toString());
    }

    private void deleteFromServer(String fingerId) {
        fingerRegisterPresenter.deleteFingerByFingerId(fingerId);
    }

    @Override
    public void success(int type, JsonArray data) {
        switch (type) {
            case 2:
                //get Finger List
                final List<FingerPrintDto> tmpFingerData = new Gson().fromJson(data, new TypeToken<List<FingerPrintDto>>() {
                }.getType());
                final List<String> tmpString = new ArrayList<String>();
                // Builds a new name list in row order. Each row gets the server name whose id is
                // the serial followed by that row's slot number, or else "指纹" followed by the
                // number.
                for (int i = 0; i < mStrings.size(); i++) {
                    for (int j = 0; j <= tmpFingerData.size(); j++) {
                        // Reaching j == size means no server entry matched, so the default label
                        // is used.
                        if (j == tmpFingerData.size()) tmpString.add("指纹" + mStrings.get(i));
                        else if ((deviceEntity.getSn() + mStrings.get(i)).equals(tmpFingerData.get(j).getId())) {
                            // A missing or empty server name also falls back to the default label.
                            if ("".equals(tmpFingerData.get(j).getName()) || tmpFingerData.get(j).getName() == null) {
                                tmpString.add("指纹" + mStrings.get(i));
                            } else {
                                // Each outer pass adds exactly one entry, so tmpString already
                                // holds i entries and inserting at i appends.
                                tmpString.add(i, tmpFingerData.get(j).getName());
                            }
                            break;
                        }
                    }

                }
                // Replaced in place because the adapter was built on this list object.
                mStrings.clear();
                mStrings.addAll(tmpString);
                mFingerAdapter.notifyDataSetChanged();
                break;
            case 3:
                //delete
                loading.dismiss();
                Toast.makeText(FingerPrintActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                // Both the success and failure paths reload from the lock, so the list shows what
                // the lock now holds.
                clear();
                initData();
                currentIndex = -1;
                break;
            case 4:
                //edit
                loading.dismiss();
                Toast.makeText(FingerPrintActivity.this, "指纹名称修改成功", Toast.LENGTH_LONG).show();
                // Inserting at currentIndex shifts the old name to currentIndex + 1, which is then
                // removed. Example: rows [a, b, c] with currentIndex 1 become [a, new, c].
                mStrings.add(currentIndex, etFingerName.getText().toString());
                mStrings.remove(currentIndex + 1);
                mFingerAdapter.notifyDataSetChanged();
                if (popupWindow != null) popupWindow.dismiss();
                currentIndex = -1;
                break;
        }
    }

    @Override
    public void fail(int type, String message) {
        switch (type) {
            case 2:
                //get Finger List
                List<String> tmpString = new ArrayList<String>();
                for (String name : mStrings) {
                    tmpString.add("指纹" + name);
                }
                mStrings.clear();
                mStrings.addAll(tmpString);
                mFingerAdapter.notifyDataSetChanged();
                break;
            case 3:
                //delete
                loading.dismiss();
                Toast.makeText(FingerPrintActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                clear();
                initData();
                currentIndex = -1;
                break;
            case 4:
                //edit
                loading.dismiss();
                break;
        }
    }
}
