/*
 * Scans for BLE devices as soon as the screen opens and keeps one entry per MAC address in
 * scanDeviceList. Each call to start connects the first collected device; once it is connected,
 * one command is written to it and the list head is dropped, so the next call moves on to the
 * following device. Writes go through the FastBle BleManager singleton to a fixed service and
 * write characteristic, and only their outcome is logged. A separate routine checks classic
 * Bluetooth profiles for a connected device whose name starts with "PuppyGo", records its address
 * in BaseApplication and starts BleAutoConnectService.
 */
package com.by.happydogup.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.by.happydogup.R;
import com.by.happydogup.service.BleAutoConnectService;
import com.by.happydogup.utils.CHexConver;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {
    /**
     * BLE devices seen during the scan, kept unique by MAC and in discovery order. The head of the
     * list is the next connection candidate.
     */
    private List<BleDevice> scanDeviceList;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Service and write characteristic UUIDs that sendCmd targets for every write.
     */
    final String UUID_SERVICE = "0000AE00-0000-1000-8000-00805F9B34FB";
    final String UUID_WRITE = "0000AE01-0000-1000-8000-00805F9B34FB";
    final String UUID_NOTIFICATION = "0000AE02-0000-1000-8000-00805F9B34FB";
    /**
     * These three fields are filled in only by getConnectedDevice, from the matched classic
     * Bluetooth device.
     */
    private String curName;
    private String connectname;
    private String commonAddress;
    final String TAG = "TestActivity";

    public TestActivity() {
        scanDeviceList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // The scan starts right away, so start has nothing to connect to until onScanning has
        // added at least one device.
        scan();
    }

    private void scan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e(TAG, "onScanning: 开始扫描..");
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.e(TAG, "onScanning: 扫描到：" + bleDevice.getName() + ":" + bleDevice.getMac());
                boolean isExcest = false;
                // Matching on MAC keeps a device that is reported many times during one scan from
                // being added twice. The loop does not stop at the first hit, so each report costs
                // a pass over the whole list.
                for (BleDevice device : scanDeviceList) {
                    if (device.getMac().equals(bleDevice.getMac())) {
                        isExcest = true;
                    }
                }
                if (!isExcest) {
                    scanDeviceList.add(bleDevice);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.e(TAG, "onScanning: 扫描结束 list = " + scanResultList.size());
            }
        });
    }

    /**
     * Returns the head of the list, or null when the scan has found nothing yet.
     */
    private BleDevice getBleDevice() {
        if (scanDeviceList.size() > 0) {
            return scanDeviceList.get(0);
        }
        return null;
    }

    private void connectBleDevice() {
        BleDevice bleDevice = getBleDevice();
        // Skips the request when nothing has been found or the head device is already connected,
        // so repeated taps do not open a second connection to it.
        if (bleDevice != null && !BleManager.getInstance().isConnected(bleDevice)) {
            BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    Log.e(TAG, "onStartConnect: 开始连接");
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    Log.e(TAG, "onStartConnect: 连接失败：" + bleDevice.getName() + "-" + bleDevice.getMac());
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    Log.e(TAG, "onStartConnect: 连接成功" + bleDevice.getName() + "-" + bleDevice.getMac());
                    Log.e(TAG, "onStartConnect: 已连接：" + BleManager.getInstance().getAllConnectedDevice().size());
                    // The command is written from the success callback, that is, only after the
                    // GATT connection to this device is up.
                    sendCmd(bleDevice, "0a01");
                    // Drops the current head so the next start call targets the following device.
                    // On failure the head stays in place, and a later call tries it again.
                    scanDeviceList.remove(getBleDevice());
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    Log.e(TAG, "onStartConnect: 连接断开" + device.getName() + "-" + device.getMac());
                }
            });
        }
    }

    /**
     * Converts the hex text to bytes first, for example "0a01" to 0x0A 0x01, then writes through
     * the byte overload.
     */
    private void sendCmd(BleDevice bleDevice, String hex) {
        sendCmd(bleDevice, CHexConver.hexStr2Bytes(hex));
    }

    private void sendCmd(BleDevice bleDevice, byte[] bytes) {
        // The result arrives in the callback: success logs the bytes actually written, failure
        // logs the exception, and neither one retries.
        BleManager.getInstance().write(
                bleDevice,
                UUID_SERVICE,
                UUID_WRITE,
                bytes,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, "onWriteSuccess: 发送成功" + CHexConver.bytesToHex(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(TAG, "onWriteFailure: 发送失败" + exception.toString());
                    }
                }
        );
    }

    /**
     * Does nothing when mBluetoothAdapter is null.
     */
    private void getConnectedDevice() {
        if (mBluetoothAdapter != null) {
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            int flag = -1;
            // A2DP is checked first, then HEADSET, then HEALTH. Only the first profile found
            // connected is used for the proxy request.
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                flag = BluetoothProfile.A2DP;
            } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                flag = BluetoothProfile.HEADSET;
            } else if (health == BluetoothProfile.STATE_CONNECTED) {
                flag = BluetoothProfile.HEALTH;
            }
            if (flag != -1) {
                BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        boolean isHasData = false;
                        List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
                        if (mDevices != null && mDevices.size() > 0) {
                            for (BluetoothDevice device : mDevices) {
                                // The length check keeps substring(0, 7) in range for the prefix
                                // test and guarantees at least six characters for the trimming
                                // below.
                                if (device.getName() != null && device.getName().length() > 8) {
                                    if (device.getName().substring(0, 7).equals("PuppyGo")) {
                                        isHasData = true;
                                        // For a name such as "PuppyGo-A1B2C3" (14 characters),
                                        // curName keeps the full name, and connectname ends up as
                                        // "A1B2C3" after the trimming below.
                                        curName = device.getName();
                                        connectname = device.getName();
                                        commonAddress = device.getAddress();
                                        Log.d("haha", "onLeScan: 2.0 address " + commonAddress);
                                        Log.d("haha", "onServiceConnected: " + connectname);
                                        // keep only the last six characters of the device name
                                        connectname = connectname.substring(connectname.length() - 6, connectname.length());
                                        // The matched device's address is stored application-wide,
                                        // beyond this activity's own fields.
                                        BaseApplication.getInstance().setBluetoothMac(commonAddress);
                                        mBluetoothAdapter.closeProfileProxy(profile, proxy);
                                        // The loop moves on to the next connected device, so when
                                        // several devices match, the fields end up holding the
                                        // last one.
                                        continue;
                                    }
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    }, 200);
                                }
                            }
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 200);
                        }
                        // A match starts BleAutoConnectService; without one, the proxy is released
                        // here instead.
                        if (isHasData) {
                            Intent autoConnectService = new Intent(TestActivity.this, BleAutoConnectService.class);
                            startService(autoConnectService);
                        } else {
                            mBluetoothAdapter.closeProfileProxy(profile, proxy);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }
                };
                mBluetoothAdapter.getProfileProxy(this, mProfileServiceListener, flag);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200);
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler. Each call makes at most one connection
     * attempt, to the current head of scanDeviceList.
     */
    public void start(View view) {
        connectBleDevice();
    }
}
