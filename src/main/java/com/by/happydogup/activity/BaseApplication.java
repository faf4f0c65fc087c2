/*
 * Process-wide application object that in onCreate sets up the BLE manager, crash reporting and
 * analytics, the greenDAO database and the Bluetooth adapter, then serves as a holder of shared
 * state. Screens reach it through getInstance() to read or write connection flags, the current BLE
 * device and its MAC, playback and category values, and the DAO session. It also keeps the
 * activities passed to addActivity so exit() can finish them, broadcast
 * "com.by.ble.action.disconnect" to this app and end the process.
 */
package com.by.happydogup.activity;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.by.happydogup.bean.DaoMaster;
import com.by.happydogup.bean.DaoSession;
import com.by.happydogup.service.BleService;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Set in onCreate, so getInstance() returns null before that runs.
     */
    private static BaseApplication instance;

    //列表
    private List<Activity> activityList;

    private int isServiceStart;

    /**
     * Public as well as wrapped by a getter and setter, so it can change without going through
     * setPlayLocalMusic.
     */
    public boolean isPlayLocalMusic;
    private int playPosition;

    private int categoryId;
    private String categoryName;
    private boolean isProgramePlay;


    private String curMusic;

    private BluetoothDevice mDevice;
    /**
     * Public, so assigning it directly bypasses setBleDevice and leaves mDeviceMac as it was.
     */
    public BleDevice mBleDevice;
    private BluetoothAdapter mBluetoothAdapter;


    private boolean isConnect;


    /**
     * curBluetoothName is compared with connected device names in getConnectedDevice, and
     * connectname holds the last name seen there.
     */
    private String curBluetoothName;
    private String connectname;

    //版本
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public void setCurBluetoothName(String curBluetoothName) {
        this.curBluetoothName = curBluetoothName;
    }

    public String getCurMusic() {
        return curMusic;
    }

    public void setmDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public BluetoothDevice getmDevice() {
        return mDevice;
    }

    public void setCurMusic(String curMusic) {
        this.curMusic = curMusic;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isProgramePlay() {
        return isProgramePlay;
    }

    public void setProgramePlay(boolean programePlay) {
        isProgramePlay = programePlay;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setPlayLocalMusic(boolean playLocalMusic) {
        isPlayLocalMusic = playLocalMusic;
    }

    public boolean isPlayLocalMusic() {
        return isPlayLocalMusic;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initBleManager();
        /***** Bugly ******/
        CrashReport.initCrashReport(getApplicationContext());
        /***** Umeng ******/
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // activityList and instance are only set here, so addActivity and getInstance rely on
        // onCreate having run, which Android does before creating any activity.
        activityList = new ArrayList<>();
        instance = this;
        //第一次开启服务
        setIsServiceStart(0);
        // Opens the database on the main thread during startup, and getDaoSession returns null
        // until this completes.
        setDatabase();

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Without Bluetooth the manager may be null and mBluetoothAdapter then stays null, which
        // getConnectedDevice checks.
        if (bluetoothManager != null)
            mBluetoothAdapter = bluetoothManager.getAdapter();

        ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);


    }

    /**
     * Sets up the BleManager singleton: init(this) comes first, then logging, reconnect and
     * timeout settings on the same instance, then a scan rule with auto-connect and a 10000 scan
     * timeout.
     */
    private void initBleManager() {
        //蓝牙连接管理工具类--init()
        BleManager.getInstance().init(this);
        BleManager.getInstance()
                .enableLog(true)
                //允许最多重连次数
                .setReConnectCount(0, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        //扫描规则
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(true)
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 获得a2dp耳机与蓝牙的连接
     */
    private void getConnectedDevice() {
        if (mBluetoothAdapter != null) {
            int flaga2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int flagheadset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int flagHealth = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            // a2dp stays -1 unless one of the three profiles, checked in A2DP, headset, health
            // order, reports STATE_CONNECTED. A value of -1 leads to stopping BleService below.
            int a2dp = -1;
            if (flaga2dp == BluetoothProfile.STATE_CONNECTED) {
                a2dp = flaga2dp;
            } else if (flagheadset == BluetoothProfile.STATE_CONNECTED) {
                a2dp = flagheadset;
            } else if (flagHealth == BluetoothProfile.STATE_CONNECTED) {
                a2dp = flagHealth;
            }


            if (a2dp != -1) {
                BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceDisconnected(int profile) {

                    }

                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {

                        List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                        if (mDevices != null && mDevices.size() > 0) {
                            // Each connected device's name is recorded. If a remembered name
                            // exists and differs, for example remembered "A" and connected "B",
                            // the name is cleared, isConnect drops to false and BleService is
                            // stopped. A null curBluetoothName never stops it.
                            for (BluetoothDevice device : mDevices) {

                                connectname = device.getName();

                                if (curBluetoothName != null && !curBluetoothName.equals(connectname)) {
                                    curBluetoothName = null;
                                    isConnect = false;
                                    Log.d("haha", "onDestroy:" + "onServiceConnected ： application调用服务销毁");
                                    Intent stopIntent = new Intent(BaseApplication.this.getApplicationContext(), BleService.class);
                                    BaseApplication.this.stopService(stopIntent);

                                }
                            }
                        }

                    }
                };
                // The listener above runs later, once the proxy binds.
                mBluetoothAdapter.getProfileProxy(getApplicationContext(), serviceListener, a2dp);

            } else {
                // With no connected profile the service is stopped at once.
                Log.d("haha", "onDestroy: application调用服务销毁");
                Intent stopIntent = new Intent(this.getApplicationContext(), BleService.class);
                this.stopService(stopIntent);
            }
        }
    }

    ////获取进程的名称


    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // For example, pid 1234 opens /proc/1234/cmdline, and readLine returns text up to the
            // first newline or the end of the file.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim() removes every char up to U+0020, which includes trailing NUL separators.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The reader is closed on both paths, and a close error is only printed.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }


    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setIsServiceStart(int isServiceStart) {
        this.isServiceStart = isServiceStart;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private DaoMaster.DevOpenHelper mHelper;
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;


    //获取数据库
    private void setDatabase() {
        mHelper = new DaoMaster.DevOpenHelper(this, "happydog", null);
        // The session works on this one writable connection for the life of the process, and
        // nothing here closes it.
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();

    }

    //获取session用来执行数据库
    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * 添加Activity到列表
     */
    public void addActivity(Activity activity) {

        // Nothing here removes entries, so the list keeps every added activity until the process
        // ends.
        activityList.add(activity);
    }


    // 遍历所有Activity并finish
    public void exit() {
        // Finishes each non-null activity and then broadcasts the disconnect action to this app
        // only. System.exit(0) in finally ends the process even if a finish or the broadcast
        // throws.
        try {
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }

            Intent intent = new Intent("com.by.ble.action.disconnect");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }


    private String mDeviceMac;

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
    }

    /**
     * bleConnected is a flag separate from isConnect, and getConnectedDevice clears only
     * isConnect.
     */
    private boolean bleConnected;

    public void setBleConnected(boolean connected) {
        bleConnected = connected;
    }

    public boolean getBleConnected() {
        return bleConnected;
    }

    /**
     * Also copies the device MAC into mDeviceMac. Passing null clears mBleDevice but keeps the
     * previous MAC.
     */
    public void setBleDevice(BleDevice bleDevice) {
        mBleDevice = bleDevice;
        if (bleDevice != null)
            setDeviceMac(bleDevice.getMac());
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    /**
     * mDeviceMac follows setBleDevice, while mBluetoothMac changes only through setBluetoothMac.
     */
    private String mBluetoothMac;

    public void setBluetoothMac(String bluetoothMac) {
        this.mBluetoothMac = bluetoothMac;
    }

    public String getBluetoothMac() {
        return mBluetoothMac;
    }

}
