/*
 * Sends Wi-Fi credentials for a device over Bluetooth and shows the last network set for it.
 * onCreate binds views, builds a popup list of nearby networks, registers this activity as the
 * Bluetooth manager's Wi-Fi listener and enables the connect button only while Bluetooth is
 * connected. Tapping the name field opens the popup and fills it from the current scan results,
 * and the adapter derives a security code for each row. Picking a row copies its SSID and code
 * into the form. Connect sends uuid, SSID, password and code, and the listener callbacks drive the
 * button's progress state, storing the SSID per device MAC on success.
 */
package com.lanvavio.locker.ui.activity;

import android.bluetooth.BluetoothProfile;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.tools.MyBlueToothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing the Wi-Fi listener lets MyBlueToothManager report the outcome of setWifiInfo back
 * to this screen.
 */
public class WIFIActivity extends BaseActivity implements MyBlueToothManager.WifiListener {
    @Bind(R.id.drop)
    EditText drop;
    @Bind(R.id.password)
    EditText password;
    @Bind(R.id.connect)
    CircularProgressButton btnConnect;
    @Bind(R.id.wifi_image)
    ImageView wifiImage;
    @Bind(R.id.tv_wifi_name)
    TextView tvWifiName;

    TextView reFresh;
    ListView listView;
    /**
     * Backs the popup adapter, and the item click handler indexes it by position, so it must only
     * change through getWIFIList, which notifies the adapter.
     */
    List<ScanResult> wifiInfoList;
    Adapter adapter;
    PopupWindow popupWindow;
    private WifiManager wifiManager;
    /**
     * Security code from the last picked row, 0 (open) to 5 (WPA2-PSK). If the user types a name
     * without picking a row, it stays -1 and that is what setWifiInfo receives.
     */
    private int secType = -1;
    /**
     * Cleared while a send is in progress and set when a send ends or a connection sync finishes;
     * only doAfterConnSync passes it to the button.
     */
    boolean btnEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_activity);
        ButterKnife.bind(this);
        setNavigation();
        setTitle("网关设置");
        // Must run before the name field can be tapped, since showPopView, getWIFIList and
        // setPopview use the popup, list and adapter created here.
        initPop();
        // Assigns myBlueToothManager, which the connect click handler calls, so it has to come
        // before any click.
        setBlueTooth();
        initDevice(true);
        setListener();
        initWifiInfo();
        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the popup first, then loads the current scan results and chooses between
                // the list and the refresh text by whether any arrived.
                showPopView(v);
                getWIFIList();
                setPopview();
            }
        });
    }

    private void setListener() {
        // If Bluetooth is not yet connected the button stays disabled until doAfterConnSync
        // enables it.
        if (MyBlueToothManager.getInstance().getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            btnConnect.setEnabled(true);
        } else {
            btnConnect.setEnabled(false);
        }
        // The code uses progress 50 for sending, 100 for success, -1 for failure and 0 to return
        // to idle.
        btnConnect.setIndeterminateProgressMode(true);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the SSID is checked; an empty password is sent as is.
                if (!TextUtils.isEmpty(drop.getText().toString())) {
                    myBlueToothManager.setWifiInfo(deviceEntity.getUuId(), drop.getText().toString(), password.getText().toString(), secType);
                    btnConnect.setProgress(50);
                    btnEnable = false;
                } else {
                    Toast.makeText(WIFIActivity.this, "请输入WIFI名称", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initWifiInfo() {
        String ssid = "";
        if (deviceEntity != null) {
            // The key is the device MAC followed by "SSID", so each device keeps its own last-set
            // name, written by setWifiSuccess. With no device the name stays empty.
            ssid = MyApplication.getInstance().sharedPreferenceConfig.getString(deviceEntity.getMac() + "SSID", "");
        }
        if (!TextUtils.isEmpty(ssid)) {
            setWifiImage(true);
            tvWifiName.setText(ssid);
            tvWifiName.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
        } else {
            tvWifiName.setText("未连接");
            tvWifiName.setTextColor(ContextCompat.getColor(this, R.color.black_half));
        }

    }

    private void setWifiSuccess() {
        setWifiImage(true);
        if (deviceEntity != null) {
            // Stored under the same key initWifiInfo reads, so the name is shown again when the
            // screen reopens. The text is read from the field when the success callback runs.
            MyApplication.getInstance().sharedPreferenceConfig.setString(deviceEntity.getMac() + "SSID", drop.getText().toString());
        }
        tvWifiName.setText(drop.getText().toString());
        tvWifiName.setTextColor(ContextCompat.getColor(this, R.color.text_blue));
    }

    private void setWifiImage(boolean isConnect) {
        if (isConnect) {
            wifiImage.setBackground(getResources().getDrawable(R.drawable.wifi_ok));
        } else {
            wifiImage.setBackground(getResources().getDrawable(R.drawable.wifi_no));
        }
    }

    private void setBlueTooth() {
        myBlueToothManager = MyBlueToothManager.getInstance();
        myBlueToothManager.setMyWifiListener(this);
    }

    private void initPop() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.wifi_list, null);
        // A non-null background together with outside touch lets a tap outside the focusable popup
        // dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        listView = (ListView) contentView.findViewById(R.id.wifi_list);
        reFresh = (TextView) contentView.findViewById(R.id.refresh);
        wifiInfoList = new ArrayList<ScanResult>();
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The security code comes from the row's holder, filled by setCipherType when the
                // row was drawn, while the SSID is read from the list by position. The password is
                // cleared because it belonged to the previous name.
                Adapter.ViewHolder holder = (Adapter.ViewHolder) view.getTag();
                secType = holder.secType;
                drop.setText(wifiInfoList.get(position).SSID);
                password.setText("");
                popupWindow.dismiss();
            }
        });
        setPopListener();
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

    private void setPopListener() {
        reFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWIFIList();
                setPopview();
            }
        });
    }

    private void getWIFIList() {
        // Switches Wi-Fi on if it is off but neither waits nor starts a scan, so it shows whatever
        // getScanResults holds now. Right after enabling that can be empty, and setPopview then
        // shows the refresh text instead of the list.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        wifiInfoList.clear();
        wifiInfoList.addAll(wifiManager.getScanResults());
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onWifiSet() {
        // The callback's calling thread is not known here, so all view updates are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WIFIActivity.this, "WIFI设置成功", Toast.LENGTH_LONG).show();
                btnConnect.setProgress(100);
                btnEnable = true;
                setWifiSuccess();
            }
        });
    }

    @Override
    public void onError(int errCode, final String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WIFIActivity.this, errMsg, Toast.LENGTH_LONG).show();
                // Shows the error state; resetBtnConnect returns the button to idle one second
                // later.
                btnConnect.setProgress(-1);
                resetBtnConnect();
            }
        });

    }

    @Override
    public void onWifiSetTimeOut() {
        // A timeout shows the same error state and reset as onError, but no message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnConnect.setProgress(-1);
                resetBtnConnect();
            }
        });
    }

    private void resetBtnConnect() {
        // Created inside the runOnUiThread callbacks, so the Handler uses the main looper and the
        // delayed reset also runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnEnable = true;
                btnConnect.setProgress(0);
            }
        }, 1000);
    }

    @Override
    protected void doAfterConnSync() {
        super.doAfterConnSync();
        // Enables the button once the base class has finished its connection sync, covering the
        // case where Bluetooth was not connected when setListener ran.
        btnEnable = true;
        btnConnect.setEnabled(btnEnable);

    }

    /**
     * Reads wifiInfoList directly, so the list changes only appear after notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wifiInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its child views are cached in the tag. Recycled rows
            // keep old values, so every field is rewritten below, and setCipherType resets the
            // code and text first.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WIFIActivity.this).inflate(R.layout.wifi_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imagewifi);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.level = (TextView) convertView.findViewById(R.id.level);
                holder.security = (TextView) convertView.findViewById(R.id.security);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(wifiInfoList.get(position).SSID);
            setCipherType(holder, wifiInfoList.get(position));
            // ScanResult.level is in dBm and negative, so a larger absolute value means a weaker
            // signal. For example, -80 gives 80 and the first icon, and -62 gives 62 and the
            // second. The bands are above 75, 51 to 75, 26 to 50, and 0 to 25.
            holder.level.setText("" + Math.abs(wifiInfoList.get(position).level));
            if (Math.abs(wifiInfoList.get(position).level) > 75) {
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi25));
            } else if (Math.abs(wifiInfoList.get(position).level) > 50) {
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi50));
            } else if (Math.abs(wifiInfoList.get(position).level) > 25) {
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi75));
            } else if (Math.abs(wifiInfoList.get(position).level) >= 0) {
                holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.wifi100));
            }
            return convertView;

        }

        public void setCipherType(ViewHolder holder, ScanResult scResult) {
            // An empty SSID or capabilities string leaves the holder as a new row: no text and
            // secType 0.
            holder.secType = 0;
            holder.security.setText("");
            if (TextUtils.isEmpty(scResult.SSID)) {
                return;
            }
            String capabilities = scResult.capabilities;
            if (TextUtils.isEmpty(capabilities)) {
                return;
            }
            // The order matters because these are substring tests and "WPA2-PSK" also contains
            // "WPA2" and "WPA". For example, "[WPA2-PSK-CCMP][ESS]" stops at code 5, and
            // "[WPA-PSK-TKIP][ESS]" fails both WPA2 tests and gets 3. Only all-upper or all-lower
            // spellings match.
            if (capabilities.contains("WPA2-PSK") || capabilities.contains("wpa2-psk")) {
                holder.secType = 5;
                holder.security.setText("WPA2-PSK加密");
            } else if (capabilities.contains("WPA2") || capabilities.contains("wpa2")) {
                holder.secType = 4;
                holder.security.setText("WPA2加密");
            } else if (capabilities.contains("WPA-PSK") || capabilities.contains("wpa-psk")) {
                holder.secType = 3;
                holder.security.setText("WPA-PSK加密");
            } else if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                holder.secType = 2;
                holder.security.setText("WPA加密");
            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                holder.security.setText("WEP加密");
                holder.secType = 1;
            } else {
                // Anything else, such as capabilities holding only "[ESS]", counts as open.
                holder.secType = 0;
                holder.security.setText("开放");
            }
        }

        /**
         * Caches a row's child views along with that row's security code, which the item click
         * handler reads back through the row's tag.
         */
        class ViewHolder {
            ImageView imageView;
            TextView name;
            TextView level;
            TextView security;
            int secType;
        }
    }


    private void setPopview() {
        // An empty scan hides the list and shows the refresh text, whose click scans again and
        // calls this method once more.
        if (wifiInfoList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            reFresh.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            reFresh.setVisibility(View.VISIBLE);
        }
    }


    private void showPopView(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Anchors the popup below the tapped field; its size was set to match the parent in
        // initPop.
        popupWindow.showAsDropDown(v);
    }
}
