/*
 * Background service that keeps one BLE device connected through the FastBle BleManager.
 * onStartCommand starts a Timer task that checks every 15 seconds. When nothing is connected and
 * rescan is true, the task posts message 1 to the Handler, which disconnects everything, clears
 * the stored device and scans. Scan results are matched against MAC addresses held by
 * BaseApplication and a match is connected; notifications from it are then rebroadcast and command
 * 0a01 is written. Other components send commands through permission-guarded broadcasts, and the
 * rescan flag, shared by the timer, scan and connection callbacks, decides when a new scan may
 * start.
 */
package com.by.happydogup.service;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.utils.CHexConver;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动服务后，自动连接蓝牙
 */
public class BleAutoConnectService extends Service {

    private String TAG = "BleAutoConnectService";
    /**
     * Service AE00 holds the write characteristic AE01 used by sendCmd and the notify
     * characteristic AE02 subscribed to in connect.
     */
    final String UUID_SERVICE = "0000AE00-0000-1000-8000-00805F9B34FB";
    final String UUID_WRITE = "0000AE01-0000-1000-8000-00805F9B34FB";
    final String UUID_NOTIFICATION = "0000AE02-0000-1000-8000-00805F9B34FB";
    /**
     * Guards runConnectTask so only one TimerTask is scheduled at a time; onStartCommand cancels
     * the old task and clears it first.
     */
    private boolean timerIsRun;
    private BroadcastReceiver broadcastReceiver;
    private BaseApplication mApplication = BaseApplication.getInstance();
    /**
     * The Handler is built on the main thread when the service is created, so the timer thread
     * posts here rather than scanning directly. Message 1 restarts scanning from a clean state;
     * message 2 writes 0a01 after a connection.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    BleManager.getInstance().disconnectAllDevice();
                    Log.e(TAG, "handleMessage: 重新扫描" );
                    mApplication.setBleDevice(null);
                    startScanAndConnectBle();
                    break;
                    case 2:
                        Log.e(TAG, "handleMessage: case 2" );
                        sendCmd("0a01");
                        break;
            }
        }
    };
    private TimerTask mTimerTask;
    private Timer mTimer = new Timer();
    /**
     * Holds the result of the latest MAC comparison in onScanning.
     */
    private boolean isPaired;
    /**
     * True while the timer may start a scan. It is set false when a scan starts or a connection
     * begins or succeeds, and true again when a scan finishes or a connection fails or drops.
     */
    private boolean rescan =true;

    private BleScanCallback mScanCallback = new BleScanCallback() {
        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {

            // Re-arming here lets the next timer tick scan again if no connection follows.
            rescan = true;

            String deviceMac = mApplication.getDeviceMac();
            if (deviceMac == null || deviceMac.isEmpty()){
                // With no saved device MAC, message 1 queues another scan after 1 second instead
                // of connecting.
                mHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // connect is called once for each result entry whose MAC equals the saved one.
                for (BleDevice bleDevice : scanResultList) {
                    if (bleDevice.getMac().equals(deviceMac)) {
                        connect(deviceMac);
                    }
                }
            }
        }

        @Override
        public void onScanStarted(boolean success) {
            rescan = false;
        }

        @Override
        public void onScanning(BleDevice bleDevice) {

            Log.e(TAG, "onScanning: name = " + bleDevice.getName() + " : " + bleDevice.getMac());
            String name = bleDevice.getName();
            // Only devices whose name contains "blEY" are compared with the classic Bluetooth MAC
            // stored in BaseApplication.
            if (name != null && name.contains("blEY")) {
                String bluetoothMac = mApplication.getBluetoothMac();
                if (null != bluetoothMac) {
                    String[] commonAddresSplit = bluetoothMac.split(":");
                    String bleAddress = bleDevice.getMac();
                    String[] bleSplit = bleAddress.split(":");

                    isPaired = true;
                    // Octets are compared in reverse: octet i of the classic MAC against octet
                    // length-1-i of the BLE MAC, stopping at the first mismatch. So classic
                    // 11:22:33:44:55:66 matches BLE 66:55:44:33:22:11. The BLE address needs at
                    // least as many octets as the classic one, or j goes negative.
                    for (int i = 0; isPaired && i < commonAddresSplit.length; i++) {
                        Log.e(TAG, "onScanning: bluetoothMac/bleMac = " + bluetoothMac + " | " + bleAddress);
                        //从最后一项比较
                        int j = bleSplit.length - 1 - i;
                        if (commonAddresSplit[i].equals(bleSplit[j])) {
                            isPaired = true;
                        } else {
                            isPaired = false;
                        }
                    }
                    // A match stores the device in BaseApplication and cancels the scan.
                    if (isPaired) {
                        mApplication.setBleDevice(bleDevice);
                        BleManager.getInstance().cancelScan();
                    }
                }
            }
        }
    };

    private void sendCmd(String string) {
        // The hex text is turned into bytes by CHexConver before the byte overload writes it.
        byte[] bytes = CHexConver.hexStr2Bytes(string);
        sendCmd(bytes);
    }

    private void sendCmd(byte[] bytes) {

        // Commands go to the first connected device. With none connected, null is passed to write,
        // and the result shows only in the log through the callback.
        int size = BleManager.getInstance().getAllConnectedDevice().size();

        BleDevice bleDevice = null;
        if (size>0) {
            bleDevice = BleManager.getInstance().getAllConnectedDevice().get(0);
        }
        BleManager.getInstance().write(bleDevice, UUID_SERVICE, UUID_WRITE, bytes, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Log.e(TAG, "onWriteSuccess: 发送成功" + CHexConver.bytesToHex(justWrite));
            }

            @Override
            public void onWriteFailure(BleException exception) {
                Log.e(TAG, "onWriteFailure: 发送失败" + exception.toString());
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Turns broadcasts into writes: the ask-state action writes 1203, and the write action
        // sends the byte array from extra "text".
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                switch (action) {
                    case "com.by.happydog.action.ask.state":
                        Log.e(TAG, "发送询问状态码");
                        sendCmd("1203");
                        break;
                    case "com.by.ble.action.write":
                        byte[] bytes = intent.getByteArrayExtra("text");
                        if (bytes != null) {
                            Log.e("sendData", "bytes = " + CHexConver.bytesToHex(bytes));
                        }
                        sendCmd(bytes);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.connect");
        intentFilter.addAction("com.by.happydog.action.ask.state");
        intentFilter.addAction("com.by.ble.action.read");
        intentFilter.addAction("com.by.ble.action.write");
        intentFilter.addAction("com.by.ble.action.disconnect");
        intentFilter.addAction("com.by.ble.action.close");

        // Senders must hold com.by.happydogup.permission.BLE for their broadcasts to reach this
        // receiver.
        registerReceiver(broadcastReceiver, intentFilter, "com.by.happydogup.permission.BLE", null);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so clients start the service rather than bind to it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command cancels the running task and clears timerIsRun, so runConnectTask
        // schedules a fresh one on the same Timer.
        if (null != mTimerTask) {
            mTimerTask.cancel();
            timerIsRun = false;
        }
        runConnectTask();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mTimerTask) {
            mTimerTask.cancel();
        }
        // Cancelling the Timer ends its thread, so no task can be scheduled on it afterward.
        mTimer.cancel();
        unregisterReceiver(broadcastReceiver);
    }

    private void runConnectTask() {

        if (!timerIsRun) {
            timerIsRun = true;
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, at once and then every 15 seconds.
                    int size = BleManager.getInstance().getAllConnectedDevice().size();
                    Log.e(TAG, "run: connect size = " + size +" rescan = "+rescan);

                    String deviceMac = mApplication.getDeviceMac();
                    // With nothing connected the stored state is cleared, and a scan is requested
                    // only when rescan is true. Ticks during a scan or a connection attempt
                    // therefore change nothing else.
                    if (size == 0) {
                        mApplication.setBleConnected(false);
                        mApplication.setBleDevice(null);
                        if (rescan) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                }
            };
            // Delay 0 and period 15 × 1000 = 15000 ms.
            mTimer.schedule(mTimerTask, 0, 15 * 1000);
        }
    }

    private void startScanAndConnectBle() {
        startScan();
    }

    private void startScan() {
        boolean bleConnected = mApplication.getBleConnected();
        // No scan starts while BaseApplication reports a connection.
        if(!bleConnected){
            BleManager.getInstance().scan(mScanCallback);
        }
    }

    private void connect(String deviceMac) {

        BleManager.getInstance().connect(deviceMac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG, "onStartConnect: 开始连接");
                // Blocking rescans here stops timer ticks from posting message 1, which would
                // disconnect all devices mid-attempt.
                rescan = false;
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(TAG, "onConnectFail:" + exception.toString() + " 连接失败 " + bleDevice.getName() + " : " + bleDevice.getMac());
                mApplication.setBleConnected(false);
                // connect.failed is broadcast both here and when a link drops, so listeners see
                // one event for either case.
                rescan = true;

                Intent intent = new Intent("com.by.ble.action.connect.failed");
                sendBroadcast(intent);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(TAG, "onConnectSuccess: 连接成功" + bleDevice.getName() + " : " + bleDevice.getMac());
                rescan = false;
                mApplication.setBleConnected(true);
                // After connecting, the service subscribes to AE02 and rebroadcasts each received
                // packet as read.success with the bytes in extra "read".
                BleManager.getInstance().
                        notify(bleDevice, UUID_SERVICE, UUID_NOTIFICATION, new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                Log.e(TAG, "onIndicateSuccess: 订阅成功");
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                Log.e(TAG, "onIndicateSuccess: 订阅失败");
                            }

                            // 读取的数据
                            @Override
                            public void onCharacteristicChanged(byte[] data) {

                                Log.e(TAG, "接收数据2 = " + CHexConver.bytesToHex(data));
                                Intent intent = new Intent("com.by.ble.action.read.success");
                                intent.putExtra("read", data);
                                sendBroadcast(intent);
                            }
                        });
                // Message 2 writes 0a01 200 ms later, after the connect.success broadcast below
                // has gone out.
                mHandler.sendEmptyMessageDelayed(2,200);
                Intent intent = new Intent("com.by.ble.action.connect.success");
                sendBroadcast(intent);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Log.e(TAG, "onDisConnected: 断开连接");
                // The GATT object is closed before the flags are reset, so the next timer tick may
                // rescan.
                gatt.close();

                mApplication.setBleConnected(false);
                rescan = true;

                Intent intent = new Intent("com.by.ble.action.connect.failed");
                sendBroadcast(intent);
            }
        });
    }
}
