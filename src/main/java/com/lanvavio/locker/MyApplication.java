/*
 * Application-wide state holder and startup routine. onCreate runs init, which reads device
 * identifiers, opens the local database, loads the preference and properties configs, records the
 * installed version, restores a saved user, and sets up crash handling and JPush. It then starts
 * the log upload and check threads. Presenters read its public fields (db, user, configEntity and
 * others) through getInstance. The init steps depend on their order: config must load before the
 * version check, user restore and push setup read it, and the version code must be read before it
 * is compared.
 */
package com.lanvavio.locker;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanvavio.locker.model.entity.ConfigEntity;
import com.lanvavio.locker.model.entity.DeviceEntity;
import com.lanvavio.locker.model.entity.DeviceLogEntity;
import com.lanvavio.locker.model.entity.UserDto;
import com.lanvavio.locker.tools.CrashHandler;
import com.lanvavio.locker.utils.LockPatternUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.config.IConfig;
import com.lidroid.xutils.util.config.PropertiesConfig;
import com.lidroid.xutils.util.config.SharedPreferenceConfig;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import thread.CheckLogRunner;
import thread.UpdateLogRunner;

public class MyApplication extends Application implements DbUtils.DbUpgradeListener {
    /**
     * Version code of the installed package, filled by initVersion; it stays 0 if the package
     * lookup fails.
     */
    public static int localVersion = 0;
    public static int serverVersion = 0;
    private static MyApplication instance;
    public static final String downPath = "Lock" + File.separator + "downPath" + File.separator;
    public static Boolean isUpdating = false;
    /**
     * Activities registered through addActivity, kept so killAll can finish them together.
     */
    private List<Activity> activityList = new LinkedList<>();
    public String IMEI;
    public String MAC;
    public ConfigEntity configEntity;
    public DeviceEntity currentDeviceEntity;
    public DbUtils db;
    public UserDto user;
    public Location location;
    public boolean isVerfied = false;
    public String rwId = "-1";
    public byte[] lastKey;
    private LockPatternUtils mLockPatternUtils;
    public IConfig sharedPreferenceConfig;
    public IConfig propertiesConfig;
    /**
     * Root folder "Lock" on external storage, ending in a separator so file names can be appended
     * directly.
     */
    public String localPath = Environment.getExternalStorageDirectory() + File.separator + "Lock" + File.separator;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        // instance is assigned only after init returns, and both threads start after that, so
        // every field set by init is filled before either thread runs.
        instance = this;
        //启动开锁记录上传与检查线程
        startThread();
    }

    public void init() {
        initPhoneInfo();
        initDB();
        initConfig();
        initVersion();
        initAppOnUpdate();
        initLockPatternUtils();
        initUser();
        initCrash();
        initJPush();
        System.out.println("初始化完成");
    }

    /**
     * Sets the JPush push window: enabled allows pushes on all seven day indexes 0 to 6 from hour
     * 0 to 23, while disabled passes an empty day set with hours 0 to 0, leaving no day on which
     * pushes are allowed.
     */
    public static void setJPushEnable(Context cxt, boolean enable) {
        if (enable) {
            Set<Integer> days = new HashSet<>();
            days.add(0);
            days.add(1);
            days.add(2);
            days.add(3);
            days.add(4);
            days.add(5);
            days.add(6);
            JPushInterface.setPushTime(cxt, days, 0, 23);
        } else {
            JPushInterface.setPushTime(cxt, new HashSet<Integer>(), 0, 0);
        }
    }

    private void initJPush() {
        JPushInterface.init(this);
        // configEntity must already be loaded by initConfig, since its notify flag decides the
        // push window.
        setJPushEnable(this, configEntity.isNotifyEnable());
    }

    /**
     * Each runner gets its own plain thread holding this application; the thread references are
     * not kept, so this class cannot stop them later.
     */
    private void startThread() {
        UpdateLogRunner update = new UpdateLogRunner(this);
        Thread updateThread = new Thread(update);
        updateThread.start();

        CheckLogRunner check = new CheckLogRunner(this);
        Thread checkThread = new Thread(check);
        checkThread.start();
    }

    private void initCrash() {
        CrashHandler.getInstance().init(getApplicationContext());
    }

    private void initVersion() {
        try {
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0);
            localVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initLockPatternUtils() {
        mLockPatternUtils = new LockPatternUtils(this);
    }

    /**
     * Restores the saved user from preferences, keeping it only when both id and password are
     * non-empty; otherwise user stays null, and code that reads user.getId() needs a logged-in
     * user first.
     */
    private void initUser() {
        UserDto u = sharedPreferenceConfig.getConfig(UserDto.class);
        if (!u.getId().equals("") && !u.getPassword().equals("")) {
            user = u;
        }
    }

    /**
     * Compares the stored version with localVersion. A stored 0 means first run, so the current
     * code is just saved; a stored 3 with an installed 5 calls onVersionUpdate and then saves 5.
     * An equal or lower installed code changes nothing.
     */
    private void initAppOnUpdate() {
        int version = sharedPreferenceConfig.getInt("appVersion", 0);
        if (version == 0) {
            sharedPreferenceConfig.setInt("appVersion", localVersion);
        } else if (localVersion > version) {
            onVersionUpdate();
            sharedPreferenceConfig.setInt("appVersion", localVersion);
        }
    }

    private void onVersionUpdate() {

    }

    /**
     * Reads the IMEI from the telephony service and the address of the Bluetooth adapter; MAC
     * stays null on a device without a Bluetooth adapter.
     */
    private void initPhoneInfo() {
        //获取IMEI
        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        this.IMEI = tm.getDeviceId();
        //获取MAC
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter != null) {
            this.MAC = mBluetoothAdapter.getAddress();
        }
    }

    /**
     * Returns the application instance assigned in onCreate.
     */
    public static MyApplication getInstance() {
        if (null == instance) {
            instance = new MyApplication();
        }
        return instance;
    }

    private void initDB() {
        // Opens "Lock.db" at schema version 2 with this class as upgrade listener, so an older
        // stored schema triggers onUpgrade.
        db = DbUtils.create(this, "Lock.db", 2, this);
    }

    private void initConfig() {
        sharedPreferenceConfig = SharedPreferenceConfig.getPreferenceConfig(this);
        sharedPreferenceConfig.loadConfig();
        propertiesConfig = PropertiesConfig.getPropertiesConfig(this);
        propertiesConfig.loadConfig();
        configEntity = propertiesConfig.getConfig(ConfigEntity.class);
    }

    /**
     * On a schema upgrade, shows the new version in a toast and drops the DeviceLogEntity table,
     * discarding every locally stored log row; a drop failure is only printed.
     */
    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        Toast.makeText(this, "数据库版本" + newVersion, Toast.LENGTH_LONG).show();
        try {
            db.dropTable(DeviceLogEntity.class);
            Toast.makeText(this, "更新开锁记录表", Toast.LENGTH_LONG).show();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void addActivity(int position, Activity activity) {
        activityList.add(position, activity);
    }

    /**
     * Removes one occurrence only, so an activity added twice stays listed once more.
     */
    public void removeActivity(Activity activity) {
        if (activityList.contains(activity)) {
            activityList.remove(activity);
        }
    }

    /**
     * Finishes every registered activity, then empties the list so finished activities are no
     * longer held.
     */
    public void killAll() {
        for (Activity activity : activityList) {
            activity.finish();
        }

        activityList.clear();
    }

    public LockPatternUtils getLockPatternUtils() {
        return mLockPatternUtils;
    }

    /**
     * Deletes a file or a directory tree depth first: children go before their directory because
     * File.delete fails on a non-empty directory. If listFiles returns null on an I/O error, the
     * children are skipped, and delete results are never checked.
     */
    public void deleteFolder(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        this.deleteFolder(files[i]);
                    }
                }
            }
            file.delete();
        }
    }
}
