/*
 * Finds up to four BLE devices whose names contain "blEP.LA" or "blEY.LB", shows scan progress,
 * then connects to them one at a time and writes a two-command sequence to the connected devices.
 * The scan fills mDeviceMacList. When the scan ends, connectBleDevice takes the head of that list.
 * Each success moves the device into mConnectDevices and, through mHandler, schedules the commands
 * 500 ms later and the next connection 15 s later; a failure moves on at once. Rescanning, leaving
 * through the back image and onDestroy all disconnect the devices in mConnectDevices.
 */
package com.by.happydogup.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.bean.Content;
import com.by.happydogup.utils.CHexConver;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;

public class TheaterActivity extends BaseActivity {
    /**
     * Service and write characteristic used by every write in sendCmd.
     */
    final String UUID_SERVICE = "0000AE00-0000-1000-8000-00805F9B34FB";
    final String UUID_WRITE = "0000AE01-0000-1000-8000-00805F9B34FB";
    final String UUID_NOTIFICATION = "0000AE02-0000-1000-8000-00805F9B34FB";
    /**
     * Devices found by the current scan that are not yet connected or given up on. Kept unique by
     * MAC and capped at four; connectBleDevice consumes the list from its head.
     */
    private ArrayList<BleDevice> mDeviceMacList = new ArrayList<>();
    /**
     * Devices this screen has connected, unique by MAC. They are disconnected on rescan, on
     * leaving and in onDestroy, and removed when they drop.
     */
    private ArrayList<BleDevice> mConnectDevices = new ArrayList<>();
    private Content mCmdData;

    private int mSegsize;

    @BindView(R.id.img_return_game)
    ImageView mImgReturnGame;
    @BindView(R.id.pbScanProgress)
    ProgressBar mPbScanProgress;
    @BindView(R.id.tv_result)
    TextView mTvResult;
    @BindView(R.id.ivScanAgain)
    ImageView mIvScanAgain;
    @BindView(R.id.ivGoin)
    ImageView mIvGoin;
    @BindView(R.id.rlayoutScanning)
    RelativeLayout mRlayoutScanning;
    @BindView(R.id.rlayoutScanResult)
    RelativeLayout mRlayoutScanResult;
    private int progress = 0;

    private int position = 0;
    public static final int DEVICE_NOTIFY_CODE = 1;
    public static final int SEND_ACTIVATION_CODE = 2;
    public static final int DEVICE_NOTIFY_INTERACTIVE_CODE = 3;
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theater);
        ButterKnife.bind(this);
        addMoreBleDevice();
    }

    private void addMoreBleDevice() {
        scan();
    }

    /**
     * Writes only to the devices this screen tracks in mConnectDevices, unlike the String overload
     * below.
     */
    private void sendCmdAllDevice(byte[] bytes) {
        for (int i = 0; i < mConnectDevices.size(); i++) {
            sendCmd(mConnectDevices.get(i), bytes);
        }
    }

    public void sendCmdAllDevice(String cmd) {
        // Targets every device BleManager currently reports as connected rather than
        // mConnectDevices, converting the hex text once per device.
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice bleDevice : allConnectedDevice) {
            sendCmd(bleDevice, CHexConver.hexStr2Bytes(cmd));
        }
    }


    private void sendCmd(BleDevice bleDevice, String hex) {
        sendCmd(bleDevice, CHexConver.hexStr2Bytes(hex));
    }

    /**
     * Writes the bytes to UUID_WRITE under UUID_SERVICE. Success logs the written bytes and
     * failure is ignored, so a lost command is not retried.
     */
    private void sendCmd(BleDevice bleDevice, byte[] bytes) {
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

                    }
                }
        );
    }

    private void scan() {
        // Connections from an earlier scan are dropped first, so the new scan starts with empty
        // lists and the progress bar counts from zero.
        if (mConnectDevices.size() > 0) {
            for (BleDevice bleDevice : mConnectDevices) {
                BleManager.getInstance().disconnect(bleDevice);
            }
            mConnectDevices.clear();
        }
        mDeviceMacList.clear();
        mPbScanProgress.setProgress(0);
        mRlayoutScanning.setVisibility(View.VISIBLE);
        mRlayoutScanResult.setVisibility(View.GONE);
        BleManager.getInstance().scan(mScanCallback);
    }

    private List<BleDevice> deviceList = new ArrayList<>();

    private BleScanCallback mScanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {

        }

        @Override
        public void onScanning(BleDevice bleDevice) {
            Log.e(TAG, "onScanning: name = " + bleDevice.getName() + " : " + bleDevice.getMac());
            mRlayoutScanning.setVisibility(View.VISIBLE);
            mRlayoutScanResult.setVisibility(View.GONE);
            String name = bleDevice.getName();
            // Devices without a name, or without one of the two name markers, are not added, but
            // they still reach the cap check below.
            if (null != name && !name.isEmpty() &&
                    (name.contains("blEP.LA") || name.contains("blEY.LB"))) {
                if (mDeviceMacList.size() < 4) {
                    boolean exist = false;
                    for (int i = 0; i < mDeviceMacList.size(); i++) {
                        BleDevice device = mDeviceMacList.get(i);
                        if (device.getMac().equals(bleDevice.getMac())) {
                            exist = true;
                        }
                    }
                    if (!exist) {
                        mDeviceMacList.add(bleDevice);
                        // Each unique device adds 25 percent: 1 → 25, 2 → 50, 3 → 75, and the
                        // fourth device fills the bar at 100.
                        progress = mDeviceMacList.size() * 25;
                        mPbScanProgress.setProgress(progress);
                    }
                }
            }
            // Stops scanning as soon as four matching devices are held, instead of waiting for the
            // scan to end on its own.
            if (mDeviceMacList.size() == 4) {
                BleManager.getInstance().cancelScan();
            }
        }

        @Override
        public void onScanFinished(List<BleDevice> scanResultList) {
            // After 200 ms the bar is set to 100, the result panel replaces the scanning panel
            // with the count of devices found, and the connection chain starts. With no devices
            // found, connectBleDevice does nothing.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPbScanProgress.setProgress(100);
                    mRlayoutScanning.setVisibility(View.GONE);
                    mRlayoutScanResult.setVisibility(View.VISIBLE);
                    mTvResult.setText("寻找到" + mDeviceMacList.size() + "个小伙伴");
                    connectBleDevice();
                }
            }, 200);
        }
    };

    /**
     * Returning false lets Handler.handleMessage run as well, which does nothing for this plain
     * Handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case SEND_ACTIVATION_CODE:
                    // Both commands go to every connected device each time another device
                    // connects, so devices connected earlier receive them again.
                    sendCmdAllDevice("0a01");
                    sendCmdAllDevice("075a");
                    break;
                // Posted 15 s after each successful connection, to connect the next pending
                // device.
                case 1001:
                    Log.e(TAG, "handleMessage: 继续连接");
                    connectBleDevice();
                    break;
            }
            return false;
        }
    });

    private String TAG = getClass().getSimpleName();

    /**
     * Head of the pending list, or null when the list is empty, which ends the connection chain.
     */
    private BleDevice getBleDevice() {
        if (mDeviceMacList.size() > 0) {
            return mDeviceMacList.get(0);
        }
        return null;
    }

    private void connectBleDevice() {
        BleDevice bleDevice = getBleDevice();
        // If the head device is already connected, nothing is requested and no callback follows,
        // so the chain does not advance past that device.
        if (bleDevice != null && !BleManager.getInstance().isConnected(bleDevice)) {
            BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    Log.e(TAG, "onStartConnect: 开始连接");
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    Log.e(TAG, "onStartConnect: 连接失败：" + bleDevice.getName() + "-" + bleDevice.getMac());
                    // go on with the next found device
                    mDeviceMacList.remove(bleDevice);
                    // Recursing here tries the next device immediately. Once the list is empty,
                    // getBleDevice returns null and the chain ends.
                    connectBleDevice();
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    Log.e(TAG, "onStartConnect: 连接成功" + bleDevice.getName() + "-" + bleDevice.getMac());

                    boolean isHeve = false;
                    // Comparing MACs keeps a reconnect of the same device from adding a second
                    // entry.
                    for (int i = 0; i < mConnectDevices.size(); i++) {
                        BleDevice dev = mConnectDevices.get(i);
                        if (dev.getMac().equals(bleDevice.getMac())) {
                            isHeve = true;
                        }
                    }
                    if (!isHeve) {
                        mConnectDevices.add(bleDevice);
                    }

                    // The commands are queued on mHandler with a 500 ms delay, and onDestroy
                    // removes them if the screen closes first.
                    Message message = mHandler.obtainMessage();
                    message.what = SEND_ACTIVATION_CODE;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", bleDevice.getMac());
                    message.setData(bundle);
                    mHandler.sendMessageDelayed(message, 500);
                    // Removing the device from the pending list means it is no longer the head, so
                    // the 1001 message below connects the next one.
                    mDeviceMacList.remove(bleDevice);
                    // go on with the next found device after 15 s
                    mHandler.sendEmptyMessageDelayed(1001, 15 * 1000);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    Log.e(TAG, "onStartConnect: 连接断开" + device.getName() + "-" + device.getMac());
                    // A dropped device leaves mConnectDevices, so later disconnect loops and
                    // sendCmdAllDevice(byte[]) skip it. The String overload uses BleManager's own
                    // list instead.
                    if (mConnectDevices.contains(device)) {
                        mConnectDevices.remove(device);
                    }
                }
            });
        }
    }

    /**
     * Turns the payload into hex text with byte2HexStr and reacts only when the whole payload
     * renders exactly as "07BB", posting DEVICE_NOTIFY_CODE to mHandler.
     */
    private void dealCallDatas(byte[] data) {
        String valueStr = CHexConver.byte2HexStr(data, data.length);
        if (valueStr.equals("07BB")) {
            Log.e(TAG, "dealCallDatas: 07BB");
            mHandler.sendEmptyMessage(DEVICE_NOTIFY_CODE);
        }
    }


    @OnClick({R.id.img_return_game, R.id.ivScanAgain, R.id.ivGoin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_return_game:
                Log.e(TAG, "onViewClicked:connected size " + mConnectDevices.size());
                for (BleDevice bleDevice : mConnectDevices) {
                    BleManager.getInstance().disconnect(bleDevice);
                }
                // Clearing the pending list means any 1001 message still queued finds nothing to
                // connect, and onDestroy later removes the queued messages.
                mDeviceMacList.clear();
                // This command is converted with hexToByteArray and sent as a broadcast on
                // "com.by.ble.action.write", like the commands in ShowActivity, rather than
                // written directly to the tracked devices.
                byte[] bytes = CHexConver.hexToByteArray("07f2");
                Intent it = new Intent("com.by.ble.action.write");
                it.putExtra("text", bytes);
                sendBroadcast(it);
                finish();
                break;
            case R.id.ivGoin:
                // Opens TheaterSelectActivity without finishing this screen, so the tracked
                // connections are not closed here.
                Intent intent = new Intent(this, TheaterSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.ivScanAgain:
                // A rescan disconnects and forgets the current devices before searching again.
                scan();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is cancelled and the queued 1001 and SEND_ACTIVATION_CODE messages are removed,
        // so no pending connection step or command runs after the screen is gone. The tracked
        // devices are then disconnected.
        BleManager.getInstance().cancelScan();
        mHandler.removeCallbacksAndMessages(null);
        mDeviceMacList.clear();
        for (BleDevice bleDevice : mConnectDevices) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }
}
