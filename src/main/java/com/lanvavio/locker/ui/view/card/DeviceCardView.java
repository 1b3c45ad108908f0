/*
 * Drives the main screen's pager of lock cards. It loads the signed-in user's devices for this
 * IMEI from the database into lockDataList and builds one DeviceCardItem per device into the
 * parallel viewList. It then reacts to Bluetooth callbacks by updating connect state, rebuilding
 * cards and dismissing the loading popup. A lock opens from a card's button or a shake; if nothing
 * is connected, the current page's device is connected first and readyToOpen finishes the open
 * once the key sync arrives. MyApplication.currentDeviceEntity marks the connected lock, and a
 * single Timer ends the conversation after 6 s, or 5 minutes while the main screen is not in
 * front.
 */
package com.lanvavio.locker.ui.view.card;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.model.dto.DeviceLogDto;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.HisDeviceEntity;
import com.lanvavio.locker.presenter.DevicePowerPresenterImpl;
import com.lanvavio.locker.presenter.IDevicePowerPresenter;
import com.lanvavio.locker.tools.MyBlueToothManager;
import com.lanvavio.locker.tools.ResUtil;
import com.lanvavio.locker.tools.ShakeListener;
import com.lanvavio.locker.ui.activity.AddDeviceActivity;
import com.lanvavio.locker.ui.activity.DeviceLogActivity;
import com.lanvavio.locker.ui.activity.DeviceMsgActivity;
import com.lanvavio.locker.ui.activity.LockControlActivity;
import com.lanvavio.locker.ui.activity.MainActivity;
import com.lanvavio.locker.ui.view.LoadingPopWindow;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceCardView implements MyBlueToothManager.MyBMListener, MyBlueToothManager.LockActionListener,
        DeviceCardItem.OnCardItemClickListener, MyBlueToothManager.SyncTimeListener,
        DevicePowerPresenterImpl.IDevicePower {
    /**
     * The constructor casts this to Activity and other callbacks cast it to MainActivity to read
     * isFront, so it must be the MainActivity that holds the pager and the bottom buttons.
     */
    Context context;
    public ViewPager viewPager;
    /**
     * Kept in the same order as lockDataList: card i shows device i, so lockDataList.indexOf(...)
     * is used as an index into viewList throughout.
     */
    List<DeviceCardItem> viewList;
    CardViewPagerAdapter adapter;
    MyBlueToothManager myBlueToothManager;
    /**
     * Rebuilt from the database by initData; while a device is connected, the live
     * currentDeviceEntity object takes the place of its row here.
     */
    public List<DeviceEntity> lockDataList;
    public ShakeListener shakeListener;
    private Vibrator vibrator;
    LoadingPopWindow loading;
    RelativeLayout cardBottomLayout;
    private View leftBtn,midBtn,rightBtn;

    IDevicePowerPresenter devicePowerPresenter;
    ImageButton plusDeviceBtn;
    /**
     * Order matters: setListener needs the button lookups, initViewList needs the pager and the
     * Bluetooth manager from setBluetooth, and setShakeListener creates the vibrator that the open
     * callbacks use.
     */
    public DeviceCardView(Context context) {
        setBluetooth();
        this.context = context;
        viewPager =(ViewPager) ((Activity)context).findViewById(R.id.device_viewpager);
        cardBottomLayout = (RelativeLayout)((Activity)context).findViewById(R.id.card_bottom_layout);
        leftBtn = ((Activity)context).findViewById(R.id.card_warn_button);
        midBtn = ((Activity)context).findViewById(R.id.card_log_button);
        rightBtn = ((Activity)context).findViewById(R.id.card_settings_button);
        plusDeviceBtn = (ImageButton)((Activity)context).findViewById(R.id.plus_device);
        setListener();
        initViewList();
        setShakeListener();

        devicePowerPresenter = new DevicePowerPresenterImpl(context,this);
    }


    /**
     * A scanned address that matches a saved lock sets that lock to state 1 and rebuilds its card;
     * addresses of unknown devices are ignored.
     */
    @Override
    public void onScanResult(final BluetoothDevice device) {

        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                for(DeviceEntity deviceEntity:lockDataList){
                    if (device.getAddress().equals(deviceEntity.getMac())){
                        deviceEntity.setConnectState(1);
                        changeState(deviceEntity);
                        break;
                    }
                }
            }
        });

    }


    @Override
    public void onScanFailed(int errorcode) {

    }


    /**
     * 连接成功
     */
    private void onConnected(BluetoothGatt gatt,int lockState,byte[] newKey) {
        // Reached from onSync once a key other than the zero-filled one arrives, not from the
        // empty onConnected(gatt) callback. It finds the lock by MAC, marks it state 2, makes it
        // currentDeviceEntity, sets the card icon and stores the new key. A pending readyToOpen
        // request is carried out at once; otherwise shake is re-armed.
        BluetoothDevice device = gatt.getDevice();
        for(DeviceEntity deviceEntity:lockDataList){
            if (device.getAddress().equals(deviceEntity.getMac())){
                //更新设备连接状态
                deviceEntity.setConnectState(2);
                MyApplication.getInstance().currentDeviceEntity=deviceEntity;
                changeState(deviceEntity);
                setInitLockState(lockState);
                ResUtil.setNewKey(newKey,MyApplication.getInstance().currentDeviceEntity);
                if (readyToOpen){
                    connetAndOpenLock();
                    readyToOpen=false;
                }else{
                    setShakeListenerEnable(true);
                }
                // When the main screen is not in front, the manager keeps the connection and the
                // disconnect timer gets 300*1000 ms; in front, the link is ended 6 s later unless
                // something restarts the timer.
                if (!((MainActivity)context).isFront) {
                    myBlueToothManager.keepConn();
                    setTimerTask(CTRL_KEEPCONN_TIMEOUT);
                }else{
                    setTimerTask(KEEPCONN_TIMEOUT);
                }
                Toast.makeText(context, "连接设备:"+deviceEntity.getName() +"成功！", Toast.LENGTH_LONG).show();
                if (loading!=null){
                    loading.dismiss();
                }
                break;
            }
        }
    }

    private void setInitLockState(int lockState) {

        try {

            // Relies on viewList and lockDataList sharing order; if the current device is not in
            // the list, indexOf gives -1, get throws, and the catch prints it and leaves the icon
            // unchanged.
            DeviceCardItem deviceCardItem = viewList.get(lockDataList.indexOf(MyApplication.getInstance().currentDeviceEntity));
            // Only state 1 shows the opened icon; every other value shows locked.
            switch (lockState) {
                case 1:
                    //开锁
                    deviceCardItem.actionBtn.setImageResource(R.drawable.action_opened);
                    break;

                default:
                    //关锁
                    deviceCardItem.actionBtn.setImageResource(R.drawable.action_locked);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(BluetoothGatt gatt) {

    }

    @Override
    public void onConnTimeout(final String address) {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(context, address+"连接超时，请重试", Toast.LENGTH_LONG).show();
                if (loading!=null){
                    loading.dismiss();
                }
                reloadView();
                setShakeListenerEnable(true);
                myBlueToothManager.startScan();
            }
        });
    }

    @Override
    public void onDisconnect(BluetoothGatt gatt) {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(context, "设备已断开", Toast.LENGTH_LONG).show();
                if (MyApplication.getInstance().currentDeviceEntity!=null) {
                    MyApplication.getInstance().lastKey = MyApplication.getInstance().currentDeviceEntity.getNewKeyBytes();
                }
                MyApplication.getInstance().currentDeviceEntity=null;
                if (loading!=null){
                    loading.dismiss();
                }
                reloadView();
                setShakeListenerEnable(true);
                myBlueToothManager.startScan();
                // A pending readyToAdd request opens AddDeviceActivity only after the link is
                // gone; the flag is cleared first so one disconnect launches it once.
                if (readyToAdd) {
                    readyToAdd = false;
                    Intent intent = new Intent(context, AddDeviceActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onReceiveMsg(String msg) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void onOpen() {
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The open is shown only while the lock is still connected: the current card
                // switches to the opened icon and the phone vibrates for 300 ms, and
                // changeOpenState later re-enables the controls.
                if (myBlueToothManager.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                    DeviceCardItem deviceCardItem = viewList.get(lockDataList.indexOf(MyApplication.getInstance().currentDeviceEntity));
                    changeOpenState(deviceCardItem.actionBtn,MyApplication.getInstance().currentDeviceEntity.getOpenTime());
                    vibrator.vibrate(300);
                }
            }
        });
    }

    /**
     * 锁操作出错
     */
    @Override
    public void onError(final int code,final String message) {
        ((Activity)context).runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // Code 136 takes the same path as an open timeout, through onLockOpened, so the
                // action button and shake come back; other codes only show the message.
                switch (code) {
                    case 136: {
                        System.out.println("开锁失败");
                        onLockOpened();
                        break;
                    }
                    default:{
                        break;
                    }
                }

                // While the main screen is in front, each error restarts the 6 s countdown from
                // this moment.
                if (((MainActivity)context).isFront){
                    //重新计时keepconn超时
                    System.out.println("定时器中断");
                    setTimerTask(KEEPCONN_TIMEOUT);
                }
            }});
    }

    /**
     * 开锁超时
     */
    @Override
    public void onOpenTimeOut() {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                System.out.println("开锁超时");
                onLockOpened();
            }
        });
    }

    /**
     * 同步最新握手密钥
     */
    @Override
    public void onSync(final int lockState,final byte[] newKey,final BluetoothGatt gatt) {
        ((Activity)context).runOnUiThread(new Runnable(){

            @Override
            public void run() {


                if (ResUtil.compareBytes(newKey, new byte[9])) {
                    //返回的密钥全为0时同步时间
                    myBlueToothManager.syncTime();
                }else{
                    // Any other key completes the connection; the sync broadcast is sent after
                    // onConnected has set currentDeviceEntity and refreshed the card.
                    onConnected(gatt, lockState, newKey);
                    myBlueToothManager.sendConnSyncBroadcast();
                }

            }});
    }
    @Override
    public void onClickOpenBtn(final View v,final int openTime) {
        // A tap while not connected does nothing here. The button and shake stay disabled until
        // onLockOpened, which the open result, an error or a timeout reaches. openTime is cast to
        // a byte, so only its low 8 bits are sent.
        if (myBlueToothManager.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
            myBlueToothManager.openlock(MyApplication.getInstance().currentDeviceEntity.getUuId(), (byte)openTime);
            v.setEnabled(false);
            setShakeListenerEnable(false);
            System.out.println("开始开锁");

        }
    }

    @Override
    public void onLockOpened() {
        // Without a connected lock there is no card to re-enable, but vibration and shake are
        // still reset.
        if (MyApplication.getInstance().currentDeviceEntity!=null){
            DeviceCardItem deviceCardItem = viewList.get(lockDataList.indexOf(MyApplication.getInstance().currentDeviceEntity));
            deviceCardItem.actionBtn.setEnabled(true);
        }
        vibrator.cancel();

        setShakeListenerEnable(true);
    }

    @Override
    public void onClickConnBtn(View v,DeviceEntity deviceEntity) {
        // Shake stays off during the connect attempt; onConnected, onConnTimeout or onDisconnect
        // turns it back on.
        setShakeListenerEnable(false);
        Toast.makeText(context, "开始连接设备"+deviceEntity.getName(), Toast.LENGTH_LONG).show();
        if (deviceEntity!=null) {
            connectDevice(deviceEntity.getMac());
        }
    }

    private void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Pages are the DeviceCardItem views themselves, so instantiateItem adds the card to the pager
     * and isViewFromObject is an identity check.
     */
    public class CardViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
        @Override
        public void destroyItem(ViewGroup container, int position,Object object) {
            container.removeView((View)object);
        }
        /**
         * POSITION_NONE makes the pager destroy and re-instantiate every page on each
         * notifyDataSetChanged, which is what lets changeState and reloadView swap in new card
         * objects.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
    /**
     * Shows the opened icon now. After 3500 ms on a Handler of the calling thread, it puts back
     * the locked icon if the lock is still connected and openTime is 0. It then calls onLockOpened
     * in every case, which re-enables the card and shake.
     */
    public void changeOpenState(View v,final int openTime){
        final ImageButton button = (ImageButton) v;
        button.setImageResource(R.drawable.action_opened);

        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (myBlueToothManager.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                    if (openTime==0){
                        button.setImageResource(R.drawable.action_locked);
                        System.out.println("成功回锁");
                    }else{
                        System.out.println("长开不回锁");
                    }
                }
                onLockOpened();
            }
        }, 3500);
    }

    /**
     * Cards are matched by MAC and replaced with a freshly filled DeviceCardItem at the same
     * index. Adding at index pushes the old card to index+1, which is then removed, so order and
     * size stay the same. With no matching card the list is unchanged, but the adapter is still
     * notified.
     */
    public void changeState(DeviceEntity deviceEntity){
        for(DeviceCardItem cardItemView:viewList){
            if (deviceEntity.getMac().equals(cardItemView.getDeviceEntity().getMac())) {
                int index = viewList.indexOf(cardItemView);
                DeviceCardItem newCardItemView = new DeviceCardItem(context,this);
                newCardItemView.fillData(deviceEntity);
                viewList.add(index, newCardItemView);
                viewList.remove(index+1);
                break;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * The one pending disconnect timer; setTimerTask cancels it before scheduling, so only the
     * latest timeout can fire.
     */
    Timer mTimer;
    /**
     * 6000 ms is 6 s; the other timeout is 300*1000 = 300000 ms, 5 minutes.
     */
    private static final int KEEPCONN_TIMEOUT=6000;
    private static final int CTRL_KEEPCONN_TIMEOUT=300*1000;
    /**
     * A cancelled java.util.Timer cannot schedule again, so a new one is made each time. The task
     * runs on the Timer's own thread, so endConversation is posted back to the UI thread; it fires
     * once unless restarted.
     */
    private void setTimerTask(int time){
        if (mTimer!=null){
            mTimer.cancel();
            mTimer.purge();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        System.out.println("定时器时间到，开始断开");
                        myBlueToothManager.endConversation();
                    }
                });
            }
        },time);
    }

    /**
     * Set when an open is asked for before any connection exists; onConnected performs the open
     * and clears it.
     */
    boolean readyToOpen=false;
    public boolean readyToAdd = false;
    private void connectDevice(String mac){

        // Scanning stops before connecting; the timeout and disconnect paths restart it. The
        // current page's action button stays disabled until onLockOpened re-enables the connected
        // card. The popup is kept in the field so the connect callbacks can dismiss it.
        myBlueToothManager.stopScan();
        myBlueToothManager.connect(mac);
        DeviceCardItem nowItem = viewList.get(viewPager.getCurrentItem());
        nowItem.actionBtn.setEnabled(false);
        loading = new LoadingPopWindow(context, R.layout.activity_main, null, null);
    }

    private void setBluetooth() {
        myBlueToothManager = new MyBlueToothManager(MyApplication.getInstance(), this);
        myBlueToothManager.setMyLockActionListener(this);

    }

    private void setShakeListener(){
        // A shake vibrates and disables further shakes, so one shake makes one attempt, and then
        // opens the lock or connects first.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        shakeListener = new ShakeListener(context);
        shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                vibrator.vibrate(300);
                setShakeListenerEnable(false);
                connetAndOpenLock();
            }
        });
    }

    public void setShakeListenerEnable(boolean enable){
        if (shakeListener!=null) {
            // Starting needs all four: enable, the shake setting on, at least one card and the
            // main screen in front. When only the last is missing, the listener is left as it is
            // rather than stopped.
            if (enable&&MyApplication.getInstance().configEntity.isShakeEnable()) {
                if (!viewList.isEmpty()) {
                    if (((MainActivity)context).isFront) {
                        shakeListener.start();
                    }
                }else{
                    shakeListener.stop();
                }
            }else{
                shakeListener.stop();
            }
        }
    }

    private void connetAndOpenLock() {
        // When connected, it opens with the device's stored openTime; otherwise it connects to the
        // device on the current page and sets readyToOpen so that onConnected finishes the open.
        if (myBlueToothManager.getConnectionState() == BluetoothGatt.STATE_CONNECTED&&MyApplication.getInstance().currentDeviceEntity!=null) {
            myBlueToothManager.openlock(MyApplication.getInstance().currentDeviceEntity.getUuId(), (byte)MyApplication.getInstance().currentDeviceEntity.getOpenTime());
            DeviceCardItem deviceCardItem = viewList.get(lockDataList.indexOf(MyApplication.getInstance().currentDeviceEntity));
            System.out.println("开始开锁");
            deviceCardItem.actionBtn.setEnabled(false);
        }else{
            DeviceEntity deviceEntity = lockDataList.get(viewPager.getCurrentItem());
            Toast.makeText(context, "开始连接设备"+deviceEntity.getName(), Toast.LENGTH_LONG).show();
            if (deviceEntity!=null) {
                connectDevice(deviceEntity.getMac());
                readyToOpen = true;
            }
        }
    }

    private void setListener(){
        // All three buttons act on the current page's device. They sit in cardBottomLayout, which
        // setPlusBtn hides when there are no cards.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DeviceMsgActivity.class);
                intent.putExtra("mac",lockDataList.get(viewPager.getCurrentItem()).getMac());
                context.startActivity(intent);
            }
        });
        midBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log screen cancels the pending timer and ends the conversation at once, so
                // no later timeout fires behind it.
                if (mTimer!=null) {
                    mTimer.cancel();
                    mTimer.purge();
                }
                myBlueToothManager.endConversation();
                Intent intent = new Intent(context, DeviceLogActivity.class);
                intent.putExtra("mac",lockDataList.get(viewPager.getCurrentItem()).getMac());
                context.startActivity(intent);
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control screen extends the disconnect timer to 5 minutes before it opens.
                setTimerTask(CTRL_KEEPCONN_TIMEOUT);
                Intent intent = new Intent(context, LockControlActivity.class);
                intent.putExtra("mac", lockDataList.get(viewPager.getCurrentItem()).getMac());
                context.startActivity(intent);
            }
        });
    }

    private void saveHisDevice(DeviceEntity deviceEntity){
        // Copies mac, name, sn, password, uuId and state, but not key, open time or power, into a
        // HisDeviceEntity and saves or updates it; database errors are printed and ignored.
        HisDeviceEntity hisDeviceEntity = new HisDeviceEntity();
        hisDeviceEntity.setMac(deviceEntity.getMac());
        hisDeviceEntity.setName(deviceEntity.getName());
        hisDeviceEntity.setSn(deviceEntity.getSn());
        hisDeviceEntity.setPassword(deviceEntity.getPassword());
        hisDeviceEntity.setUuId(deviceEntity.getUuId());
        hisDeviceEntity.setState(deviceEntity.getState());
        try {
            MyApplication.getInstance().db.saveOrUpdate(hisDeviceEntity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initViewList(){
        // Runs once from the constructor. It attaches the adapter, asks the power presenter for
        // the battery level of each newly selected page by its sn, and then loads the devices and
        // builds their cards in the same order.
        viewList = new ArrayList<DeviceCardItem>();

        adapter = new CardViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                devicePowerPresenter.getDevicePower(lockDataList.get(position).getSn());
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initData();
        for(DeviceEntity deviceEntity:lockDataList){
            DeviceCardItem cardItemView = new DeviceCardItem(context,this);
            cardItemView.fillData(deviceEntity);
            viewList.add(cardItemView);
        }
        setPlusBtn();
    }


    public void setPlusBtn(){
        // With no cards, the Bluetooth link is dropped and only the add button shows; otherwise
        // the bottom buttons show.
        if (viewList.size()==0){
            myBlueToothManager.disConnect();
            plusDeviceBtn.setVisibility(View.VISIBLE);
            cardBottomLayout.setVisibility(View.GONE);

        }else{
            plusDeviceBtn.setVisibility(View.GONE);
            cardBottomLayout.setVisibility(View.VISIBLE);

        }
    }
    //更新列表
    private void initData(){
        // The list object is reused and cleared only after the query returns, so a failed query
        // keeps the previous devices.
        if (lockDataList==null) {
            lockDataList = new ArrayList<DeviceEntity>();
        }
        List<DbModel> tmpList;
        String sql;
        try {
            // Joins DEVICE to USER_DEVICE_IMEI on mac and keeps only rows for the signed-in user's
            // id and this phone's IMEI; the two placeholders are bound in that order.
            sql = "select t.* from DEVICE t, USER_DEVICE_IMEI m where t.mac = m.mac and m.userId = ? and m.imei = ?";

            SqlInfo sqlInfo = new SqlInfo(sql, MyApplication.getInstance().user.getId(), MyApplication.getInstance().IMEI);
            tmpList = MyApplication.getInstance().db.findDbModelAll(sqlInfo);
            lockDataList.clear();
            if (tmpList!=null) {
                for(DbModel dbModel : tmpList){
                    DeviceEntity entity = new DeviceEntity();
                    entity.setUuId(dbModel.getString("uuId"));
                    entity.setMac(dbModel.getString("mac"));
                    entity.setName(dbModel.getString("name"));
                    entity.setSn(dbModel.getString("sn"));
                    entity.setPassword(dbModel.getString("password"));
                    entity.setState(dbModel.getInt("state"));
                    entity.setOpenTime(dbModel.getInt("openTime"));
                    entity.setKey(dbModel.getString("key"));
                    entity.setPower(dbModel.getInt("power"));
                    lockDataList.add(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While a device is connected, this restarts the 6 s disconnect timer and swaps the live
        // currentDeviceEntity, given the row's open time and power, into the reloaded list in place
        // of the row with the same MAC. Its connect state and key then survive a reload, and
        // indexOf(currentDeviceEntity) finds it.
        if (MyApplication.getInstance().currentDeviceEntity!=null) {
            setTimerTask(KEEPCONN_TIMEOUT);
            for(DeviceEntity deviceEntity : lockDataList){
                if (deviceEntity.getMac().equals(MyApplication.getInstance().currentDeviceEntity.getMac())) {
                    MyApplication.getInstance().currentDeviceEntity.setOpenTime(deviceEntity.getOpenTime());
                    MyApplication.getInstance().currentDeviceEntity.setPower(deviceEntity.getPower());
                    int index = lockDataList.indexOf(deviceEntity);
                    lockDataList.add(index, MyApplication.getInstance().currentDeviceEntity);
                    lockDataList.remove(index+1);
                    break;
                }
            }
        }

    }

    //重新加载视图
    public void reloadView(){
        // Re-reads the devices and rebuilds every card. setPlusBtn runs after the rebuild, so an
        // empty result disconnects and shows the add button. When a device is connected, its page
        // is brought into view.
        initData();
        viewList.clear();
        for(DeviceEntity deviceEntity:lockDataList){
            DeviceCardItem cardItemView = new DeviceCardItem(context,this);
            cardItemView.fillData(deviceEntity);
            viewList.add(cardItemView);
        }
        notifyDataSetChanged();
        setPlusBtn();
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
            }
        },10000);
        if (viewList.size()>0&&MyApplication.getInstance().currentDeviceEntity!=null) {
            viewPager.setCurrentItem(lockDataList.indexOf(MyApplication.getInstance().currentDeviceEntity));
        }

    }

    @Override
    public void onOpenTimeChanged() {
        // Only the data is re-read: a connected device's currentDeviceEntity picks up the new open
        // time, which connetAndOpenLock uses for the next open; the cards are not rebuilt.
        initData();
    }

    public void getCurrentPower(){
        // Skips the request when there are no devices, since the current page would have nothing
        // to index.
        if (lockDataList.size()>0)
            devicePowerPresenter.getDevicePower(lockDataList.get(viewPager.getCurrentItem()).getSn());
    }

    @Override
    public void getDevicePowerSuccess(DeviceLogDto deviceLogDto) {
        // Cards are rebuilt only when the reading was a battery log newer than the stored one.
        if (isUpdatedPower(deviceLogDto)){
            reloadView();
        }

    }

    @Override
    public void getDevicePowerFail(String error) {

    }

    /**
     * Maps a battery log to a percentage in steps of ten; for example, action 229 gives (229 -
     * 224) * 10 = 50. The device found by sn = deviceId changes only when it has no power time yet
     * or the log's time compares later. An equal or older reading returns false, as do errors in
     * the lookup or save, which are printed.
     */
    public static boolean isUpdatedPower(DeviceLogDto deviceLog){
        final int action = Integer.parseInt(deviceLog.getAction());
        boolean result = false;
        // 动作码224~234表示电量0%~100%
        if (action >= 224 && action <= 234) {
            try {
                DeviceEntity device = MyApplication.getInstance().db.findFirst(Selector.from(DeviceEntity.class).where("sn", "=", deviceLog.getDeviceId()));
                if (device.getPowerTime() == null || deviceLog.getActionTime().compareTo(device.getPowerTime()) > 0) {
                    device.setPower((action - 224) * 10);
                    device.setPowerTime(deviceLog.getActionTime());
                    MyApplication.getInstance().db.saveOrUpdate(device);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
