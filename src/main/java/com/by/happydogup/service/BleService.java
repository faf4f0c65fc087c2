/*
 * Runs a background Android service that holds one BLE GATT connection to the device whose address
 * arrives in the start intent, and relays bytes between the app and that device through
 * broadcasts. Other components send action broadcasts that the registered receiver turns into
 * bleConnect, startSend or teardown calls. Device notifications return as
 * "com.by.ble.action.read.success" broadcasts carrying the raw bytes. Both a timer and the GATT
 * callback reconnect whenever the link drops while mDevice is set, so the disconnect action clears
 * mDevice to stop that. Link state is shared through isServiceConnected and the application-wide
 * connect flag.
 */
package com.by.happydogup.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.utils.CHexConver;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * BleService用于蓝牙连接服务
 */
public class BleService extends Service {

    private String mBleAdress;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Current GATT handle; null means no connection attempt is open. Every teardown path closes
     * and nulls it before a new connectGatt, so only one handle is live at a time.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Target device. While it is non-null, the timer and the connection callback keep
     * reconnecting.
     */
    private BluetoothDevice mDevice;

    /**
     * These are 16-bit IDs on the Bluetooth base UUID: AE00 is the service, AE01 receives writes
     * and AE02 sends notifications.
     */
    final UUID UUID_SERVICE = UUID.fromString("0000AE00-0000-1000-8000-00805F9B34FB");
    final UUID UUID_WRITE = UUID.fromString("0000AE01-0000-1000-8000-00805F9B34FB");
    final UUID UUID_NOTIFICATION = UUID.fromString("0000AE02-0000-1000-8000-00805F9B34FB");
    //询问状态的指令
    byte[] askState = CHexConver.hexToByteArray("1203");
    private BroadcastReceiver broadcastReceiver;
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        //利用定时器实现定时重连
        timer = new Timer();

        // Runs on the Timer's own thread. Because bleConnect does nothing without mDevice, ticks
        // before a start intent supplies an address, or after a disconnect action, have no effect.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!isServiceConnected || mBluetoothGatt == null) {
                    Log.e(TAG, "run: 重新连接");
                    bleConnect();
                }
            }
        };
        // A first check runs after 3000 ms and then every 10000 ms, so ticks fall at 3 s, 13 s, 23
        // s and so on.
        timer.schedule(task, 3000, 10000);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                switch (action) {
                    //连接
                    case "com.by.ble.action.connect":
                        bleConnect();
                        break;
                    //询问狗的状态
                    case "com.by.happydog.action.ask.state":
                        Log.e(TAG, "发送询问状态码");
                        startSend(askState);
                        break;
                    case "com.by.ble.action.read":
                        break;
                    case "com.by.ble.action.write":
                        // A write broadcast without a "text" byte-array extra is ignored.
                        byte[] bytes = intent.getByteArrayExtra("text");
                        if (bytes != null) {
                            Log.e("sendData", "bytes = " + CHexConver.bytesToHex(bytes));
                            startSend(bytes);
                        }
                        break;
                    case "com.by.ble.action.disconnect":
                        Log.e("sendData", "BLE_DISCONNECT = ");
                        // Runs only when a handle exists; if mBluetoothGatt is already null,
                        // mDevice stays set and the timer keeps retrying.
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.disconnect();
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                            //断开后不再重连，直到再次启动服务
                            mDevice = null;
                            isServiceConnected = false;
                            BaseApplication.getInstance().setConnect(false);//修改蓝牙连接状态
                        }

                        break;
                    // Unlike disconnect, this keeps mDevice, so the timer reconnects on its next
                    // tick.
                    case "com.by.ble.action.close"://关闭GATT连接
                        bleClose();
                        break;
                    default:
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
        // Only broadcasts from senders holding this permission are delivered; with a null handler,
        // onReceive runs on the main thread.
        registerReceiver(broadcastReceiver, intentFilter, "com.by.happydogup.permission.BLE", null);
    }

    /**
     * Closes without disconnect and leaves mDevice set, so reconnection remains possible.
     */
    private void bleClose() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            isServiceConnected = false;
            BaseApplication.getInstance().setConnect(false);//修改蓝牙连接状态
        }

    }

    /**
     * Set true on STATE_CONNECTED and on successful discovery; set false on failure, disconnect or
     * close. Read by the timer task and by startSend.
     */
    private boolean isServiceConnected;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Each start intent carrying "bleAdress" replaces the target device. No connection is
            // opened here; it waits for the timer or a connect broadcast.
            mBleAdress = intent.getStringExtra("bleAdress");
            if (mBleAdress != null) {
                mDevice = mBluetoothAdapter.getRemoteDevice(mBleAdress);
                Log.d("haha", "onStartCommand: " + mBleAdress);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 建立BLE的连接
     */
    public void bleConnect() {

        // Does nothing without a target. Otherwise it tears down any old handle first so two
        // connections never overlap; autoConnect false makes a direct connection attempt.
        if (mDevice != null) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            mBluetoothGatt = mDevice.connectGatt(BleService.this, false, mGattCallback);
        }
    }

    private String TAG = "haha";
    private BaseApplication baseApplication;
    /**
     * BLE服务连接的回调
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // For any non-success status, it reports failure, closes both the callback's gatt and
            // the stored handle, then reconnects at once if a device is still set.
            if (status != BluetoothGatt.GATT_SUCCESS) {//连接失败
                BaseApplication.getInstance().setConnect(false);//修改蓝牙连接状态
                isServiceConnected = false;
                Intent intent = new Intent("com.by.ble.action.connect.failed");
                //传输连接失败的消息
                sendBroadcast(intent);

                if (gatt != null) {
                    gatt.close();
                }
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                if (mDevice != null) {
                    mBluetoothGatt = mDevice.connectGatt(BleService.this, false, mGattCallback);
                }
                return;
            }
            // Connecting alone does not allow writes yet; getService only finds the service after
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {//连接成功
                isServiceConnected = true;
                gatt.discoverServices();
                BaseApplication.getInstance().setConnect(true);//修改蓝牙连接状态
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {//连接断开
                Log.d(TAG, "BleService:state = BluetoothProfile.STATE_DISCONNECTED");
                isServiceConnected = false;
                Intent intent = new Intent("com.by.ble.action.connect.failed");

                sendBroadcast(intent);
                BaseApplication.getInstance().setConnect(false);//修改蓝牙连接状态
                Log.d(TAG, "onConnectionStateChange: 断开");
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                if (gatt != null) {
                    gatt.close();
                }
                if (mDevice != null) {
                    mBluetoothGatt = mDevice.connectGatt(BleService.this, false, mGattCallback);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Enabling notifications takes two steps: setCharacteristicNotification turns on local
            // delivery, and writing ENABLE_NOTIFICATION_VALUE to the descriptors asks the device
            // to send them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                isServiceConnected = true;
                if (mBluetoothGatt != null) {
                    if (isServiceConnected) {
                        //连接成功后启动相关的监听
                        BluetoothGattService gattService = mBluetoothGatt.getService(UUID_SERVICE);
                        if (gattService != null) {
                            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID_NOTIFICATION);
                            boolean b = mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                            if (b) {
                                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                // Each descriptor whose value was set locally gets written;
                                // completion arrives in onDescriptorWrite.
                                for (BluetoothGattDescriptor descriptor : descriptors) {
                                    boolean b1 = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    if (b1) {
                                        mBluetoothGatt.writeDescriptor(descriptor);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "read value: " + CHexConver.bytesToHex(characteristic.getValue()));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // This runs whatever the status is, marks the link as connected, and keeps the
            // application instance so onDestroy can reset the flag.
            baseApplication = BaseApplication.getInstance();
            baseApplication.setConnect(true);
            Log.d(TAG, "onDescriptorWrite: 设置成功");

            byte[] bytes = CHexConver.hexStr2Bytes("0a01");
            // The initial command is routed through this service's own write broadcast, so it
            // reaches startSend by the same receiver path as app writes.
            Intent intent2 = new Intent("com.by.ble.action.write");
            intent2.putExtra("text", bytes);
            sendBroadcast(intent2);

            // The success broadcast goes out right after the initial command is queued.
            Intent intent = new Intent("com.by.ble.action.connect.success");
            //传输连接成功的消息
            sendBroadcast(intent);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.d(TAG, "onDescriptorRead: ");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // After each write completes, notification is re-enabled locally and a read is issued;
            // onCharacteristicRead only logs the result.
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
            mBluetoothGatt.readCharacteristic(characteristic);
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The notification payload is forwarded unparsed under the "read" extra.
            byte[] bytes = characteristic.getValue();
            String s2 = CHexConver.bytesToHex(bytes);
            Log.e(TAG, "device msg = " + s2);


            Intent intent = new Intent("com.by.ble.action.read.success");
            //把读取的值广播出去
            intent.putExtra("read", bytes);
            sendBroadcast(intent);
        }
    };

    /**
     * 发送byte数组消息
     *
     * @param msgs 要发送的数据
     */
    public void startSend(byte[] msgs) {
        // Data is dropped without notice unless there is a handle, the connected flag is set, and
        // both the service and the AE01 characteristic are present.
        if (mBluetoothGatt != null) {
            if (isServiceConnected) {
                BluetoothGattService gatt = mBluetoothGatt.getService(UUID_SERVICE);

                if (gatt != null) {
                    final BluetoothGattCharacteristic characteristic = gatt.getCharacteristic(UUID_WRITE);
                    if (characteristic != null) {
                        characteristic.setValue(msgs);

                        // Bytes log as signed decimals; for example 0xA0 logs as -96.
                        for (byte b : msgs) {
                            Log.d(TAG, "startSend: " + b);
                        }
                        // A write without response needs no acknowledgement from the device.
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        mBluetoothGatt.writeCharacteristic(characteristic);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: 服务销毁");
        // Cancelling the timer first prevents a reconnect tick from creating a new handle during
        // teardown.
        timer.cancel();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = null;
        }
        // baseApplication is only set once a descriptor write has completed; if that never
        // happened, the flag is not reset here.
        if (baseApplication != null) {
            baseApplication.setConnect(false);
        }
        if (broadcastReceiver != null) {
            // Unregistering stops action broadcasts from reaching the destroyed service.
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
