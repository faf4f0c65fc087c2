/*
 * Stand-in for the FastBle library (com.clj.fastble), which no registry serves: the members the app
 * calls, written over the platform's android.bluetooth API. Scans run on the BluetoothLeScanner and end
 * after the scan rule's timeout or on cancelScan; connections, writes and notifications go through
 * BluetoothGatt. The app hears every callback on the main thread.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "BleManager";
    private static final String TIMEOUT = "Timeout Exception Occurred!";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private Handler handler;
    // the running scan and the devices it found, each once
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;
    // the connected devices by MAC, in the order they connected (read from other threads too)
    private final Map<String, Link> connected = Collections.synchronizedMap(new LinkedHashMap<String, Link>());

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            cancelScan();
        }
    };

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
        }
        // a new application starts with no scan and no connection
        handler = new Handler(Looper.getMainLooper());
        scanCallback = null;
        connected.clear();
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /**
     * onScanStarted, onScanning once for each device found, then onScanFinished with them all. With
     * Bluetooth off or another scan running, the scan fails and finishes with nothing found.
     */
    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner scanner = bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            handler.post(() -> callback.onScanFinished(new ArrayList<BleDevice>()));
            return;
        }
        scanCallback = callback;
        scanResults.clear();
        log("scan started");
        callback.onScanStarted(true);
        handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
        scanner.startScan(leScanCallback);
    }

    private void found(BluetoothDevice device) {
        BleScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        for (BleDevice known : scanResults) {
            if (known.getMac().equals(device.getAddress())) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device);
        scanResults.add(bleDevice);
        callback.onScanning(bleDevice);
    }

    /**
     * Ends the running scan: its callback hears onScanFinished with the devices found so far.
     */
    public void cancelScan() {
        final BleScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        scanCallback = null;
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        final List<BleDevice> result = new ArrayList<>(scanResults);
        log("scan finished, found " + result.size());
        handler.post(() -> callback.onScanFinished(result));
    }

    public void connect(String mac, BleGattCallback callback) {
        connect(new BleDevice(bluetoothAdapter.getRemoteDevice(mac)), callback);
    }

    /**
     * Connects and discovers the device's services; onConnectSuccess comes once both are done.
     */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        // No check here that Bluetooth is on, unlike FastBle's connect, which then calls
        // onConnectFail at once and starts no connection.
        callback.onStartConnect();
        new Link(bleDevice, callback).connect();
    }

    public void disconnect(BleDevice bleDevice) {
        Link link = linkOf(bleDevice);
        if (link != null) {
            link.activeDisconnect = true;
            link.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (BleDevice bleDevice : getAllConnectedDevice()) {
            disconnect(bleDevice);
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        return linkOf(bleDevice) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        synchronized (connected) {
            for (Link link : connected.values()) {
                devices.add(link.device);
            }
        }
        return devices;
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        final Link link = linkOf(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidWrite);
        if (characteristic == null || data == null || (characteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            callback.onWriteFailure(new BleException(link == null ? "This device not connect!" : "this characteristic not support write!"));
            return;
        }
        final UUID uuid = characteristic.getUuid();
        link.writes.put(uuid, callback);
        // The whole array goes out in one write whatever its length, and success reports 1 of 1;
        // FastBle's write by default splits data longer than 20 bytes into packets and reports
        // each one.
        characteristic.setValue(data);
        if (!link.gatt.writeCharacteristic(characteristic)) {
            link.writes.remove(uuid);
            callback.onWriteFailure(new BleException("gatt writeCharacteristic fail"));
            return;
        }
        handler.postDelayed(() -> {
            if (link.writes.get(uuid) == callback) {
                link.writes.remove(uuid);
                callback.onWriteFailure(new BleException(TIMEOUT));
            }
        }, operateTimeout);
    }

    /**
     * Enables the characteristic's notifications (its client configuration descriptor); each one then
     * reaches callback.onCharacteristicChanged.
     */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Link link = linkOf(bleDevice);
        BluetoothGattCharacteristic characteristic = link == null ? null : link.characteristic(uuidService, uuidNotify);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            callback.onNotifyFailure(new BleException(link == null ? "This device not connect!" : "this characteristic not support notify!"));
            return;
        }
        final UUID uuid = characteristic.getUuid();
        link.subscribing.put(uuid, callback);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!link.gatt.setCharacteristicNotification(characteristic, true) || !link.gatt.writeDescriptor(descriptor)) {
            link.subscribing.remove(uuid);
            callback.onNotifyFailure(new BleException("gatt setCharacteristicNotification fail"));
            return;
        }
        handler.postDelayed(() -> {
            if (link.subscribing.get(uuid) == callback) {
                link.subscribing.remove(uuid);
                callback.onNotifyFailure(new BleException(TIMEOUT));
            }
        }, operateTimeout);
    }

    private Link linkOf(BleDevice bleDevice) {
        return bleDevice == null ? null : connected.get(bleDevice.getMac());
    }

    private void log(String message) {
        if (logEnabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * One device's GATT connection. The platform calls it on its own thread; it hands each event to
     * the main thread.
     */
    private class Link extends BluetoothGattCallback {
        private final BleDevice device;
        private final BleGattCallback callback;
        private final Map<UUID, BleWriteCallback> writes = new HashMap<>();
        private final Map<UUID, BleNotifyCallback> subscribing = new HashMap<>();
        private final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        private BluetoothGatt gatt;
        private final Runnable timeout = () -> {
            gatt.disconnect();
            down(gatt, 0, TIMEOUT);
        };
        private boolean isConnected;
        private boolean closed;
        private boolean activeDisconnect;
        private int retries;

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void connect() {
            gatt = device.getDevice().connectGatt(context, scanRuleConfig.isAutoConnect(), this);
            if (gatt == null) {
                closed = true;
                callback.onConnectFail(device, new BleException("connectGatt fail"));
                return;
            }
            handler.postDelayed(timeout, connectOverTime);
        }

        BluetoothGattCharacteristic characteristic(String uuidService, String uuidCharacteristic) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
        }

        /**
         * Lost or never made: the app hears onDisConnected, or onConnectFail once the reconnects
         * are used up.
         */
        private void down(BluetoothGatt gatt, int status, String description) {
            if (closed || gatt != this.gatt) {
                return;
            }
            handler.removeCallbacks(timeout);
            gatt.close();
            if (isConnected) {
                closed = true;
                if (connected.get(device.getMac()) == this) {
                    connected.remove(device.getMac());
                }
                log("disconnected " + device.getMac());
                callback.onDisConnected(activeDisconnect, device, gatt, status);
            } else if (retries < reConnectCount) {
                retries++;
                handler.postDelayed(this::connect, reConnectInterval);
            } else {
                closed = true;
                callback.onConnectFail(device, new BleException(description));
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.post(() -> down(gatt, status, "Gatt Exception Occurred! status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(() -> {
                if (closed || isConnected || gatt != this.gatt) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    down(gatt, status, "discover services fail, status " + status);
                    return;
                }
                handler.removeCallbacks(timeout);
                isConnected = true;
                connected.put(device.getMac(), this);
                log("connected " + device.getMac());
                callback.onConnectSuccess(device, gatt, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final UUID uuid = characteristic.getUuid();
            final byte[] data = characteristic.getValue();
            handler.post(() -> {
                BleWriteCallback writeCallback = writes.remove(uuid);
                if (writeCallback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeCallback.onWriteSuccess(1, 1, data);
                } else {
                    writeCallback.onWriteFailure(new BleException("Gatt Exception Occurred! status " + status));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            final UUID uuid = descriptor.getCharacteristic().getUuid();
            handler.post(() -> {
                BleNotifyCallback notifyCallback = subscribing.remove(uuid);
                if (notifyCallback == null) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    notifies.put(uuid, notifyCallback);
                    notifyCallback.onNotifySuccess();
                } else {
                    notifyCallback.onNotifyFailure(new BleException("Gatt Exception Occurred! status " + status));
                }
            });
        }

        // Android 13 and later call this one; older versions the one below
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic.getUuid(), value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            changed(characteristic.getUuid(), characteristic.getValue().clone());
        }

        private void changed(final UUID uuid, final byte[] data) {
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifies.get(uuid);
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(data);
                }
            });
        }
    }
}
