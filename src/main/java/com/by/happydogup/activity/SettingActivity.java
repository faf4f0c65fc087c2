/*
 * Drives a settings screen that talks to a Bluetooth LE device only indirectly. It scans for
 * nearby devices whose names contain fixed substrings and hands the chosen address to BleService.
 * Raw command bytes go out as app-local "com.by.ble.action.write" broadcasts, and replies and
 * connection notices come back as broadcasts too. Each resume registers a receiver and sends a
 * status query, and the reply sets the battery bar, the highlighted volume button and the theme
 * checkbox. Clicks send volume and theme commands or open full-screen popups that all share
 * mPopWindow. The feedback popup posts a form to a server through Retrofit and RxJava.
 */
package com.by.happydogup.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.adapter.BleListAdapter;
import com.by.happydogup.adapter.QuestionAdapter;
import com.by.happydogup.api.FeedBackApi;
import com.by.happydogup.bean.FeedBack;
import com.by.happydogup.bean.Question;
import com.by.happydogup.service.BleService;
import com.by.happydogup.utils.CHexConver;
import com.by.happydogup.utils.SPUtils;
import com.by.happydogup.utils.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// 设置界面
public class SettingActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemChildClickListener {

    @BindView(R.id.img_return_game)
    ImageView imgReturnGame;
    @BindView(R.id.img_setting_contact)
    ImageView imgSettingContact;
    @BindView(R.id.img_setting_question)
    ImageView imgSettingQuestion;
    @BindView(R.id.img_setting_policy)
    ImageView imgSettingPolicy;
    @BindView(R.id.img_setting_about)
    ImageView imgSettingAbout;
    @BindView(R.id.tvVersion)
    TextView mTvVersion;
    @BindView(R.id.progress_bar_electric)
    ProgressBar progressBarElectric;
    @BindView(R.id.img_setting_vloumn_1)
    ImageView imgSettingVloumn1;
    @BindView(R.id.img_setting_vloumn_2)
    ImageView imgSettingVloumn2;
    @BindView(R.id.img_setting_vloumn_3)
    ImageView imgSettingVloumn3;
    @BindView(R.id.cb_set_theme)
    CheckBox mCbSetTheme;
    @BindView(R.id.txt_setting_volumn)
    TextView txtSettingVolumn;
    @BindView(R.id.txt_setting_electric)
    TextView txtSettingElectric;
    @BindView(R.id.img_setting_ble)
    ImageView imgSettingBle;
    @BindView(R.id.txt_setting_ble)
    TextView txtSettingBle;
    /**
     * Holds whichever popup was shown last. Every show method overwrites it, so the return
     * buttons, the connect-success broadcast and the feedback reply all dismiss whatever popup it
     * points to at that moment.
     */
    private PopupWindow mPopWindow;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Reused for every write broadcast. Each send builds a fresh Intent into this field, so a
     * delayed send from stopAction simply replaces the previous reference.
     */
    private Intent intent;
    /**
     * Only scanLeDevice and onDestroy post to or clear this handler, so
     * removeCallbacksAndMessages(null) on it affects nothing but the 30 s scan timeout.
     */
    private Handler mHandler = new Handler();
    /**
     * True between startLeScan and the matching stop. It is checked before any stop call and
     * cleared by the timeout, by device selection and by scanLeDevice(false).
     */
    private boolean mScanning;
    private BluetoothDevice mDevice;
    private EditText feedback;
    private EditText phoneEmail;
    private FeedBackApi feedBackApi;
    /**
     * Created anew in showBlePopupWindow. The scan callback adds to it, so it must exist before
     * any scan result is handled.
     */
    private BleListAdapter bleListAdapter;
    List<Question> mQuestionList;

    /**
     * A new empty list for every device popup, so devices found in an earlier scan are not carried
     * over.
     */
    private ArrayList<BluetoothDevice> mbleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        mTvVersion.setText("版本号:" + BaseApplication.getInstance().getVersion());
        // From Android 6.0 BLE scans need a location permission. Without it, startLeScan returns
        // no devices, so the request is made before any scan can start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }
        }

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();


        // A null adapter means the device has no Bluetooth. The enable request is still started in
        // that case, but every scan path below checks for null before use.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
        if (mBluetoothAdapter != null) {
            // Clears any scan still registered with this callback, so a later startLeScan does not
            // add a second registration.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Starts a scan when enable is true and stops one when it is false. The two branches keep
     * mScanning in step with the adapter so callers can test the flag before stopping.
     */
    private void scanLeDevice(final boolean enable) {
        // Without a Bluetooth adapter there is nothing to scan with.
        if (mBluetoothAdapter == null) {
            return;
        }

        if (enable) {
            // Scans stop by themselves after 30 s. The flag is cleared so later clicks and device
            // selection do not try to stop the scan again. An earlier scan's timeout is dropped
            // first, so it cannot stop this scan early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);

                }
            }, 30000);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }


    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Results are handed to the main thread because they update the RecyclerView adapter,
            // which may only be touched from the UI thread.
            SettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("haha", "onLeScan:  " + device.getName() + " : " + rssi + " : " + device.getAddress());
                    String name = device.getName();
                    // Devices that do not advertise a name are skipped, since the filter below
                    // works on the name alone.
                    if (name != null) {
                        String address = device.getAddress();
                        Log.d("haha", "run: " + address);
                        // Only devices whose name contains one of the three fixed substrings are
                        // listed. Any other device seen during the scan is ignored.
                        if (name.contains("PuppyGo") || name.contains("tbzble") || name.contains("tbz_ble")) {
                            List<BluetoothDevice> list = bleListAdapter.getData();
                            if (list.size() > 0) {
                                // BluetoothDevice.equals compares hardware addresses, so each
                                // device that is seen repeatedly during a scan is added once. On
                                // an empty list the else branch adds it directly.
                                if (!list.contains(device)) {
                                    bleListAdapter.addData(device);
                                }
                            } else {
                                bleListAdapter.addData(device);
                            }
                        }

                    }
                }
            });
        }
    };

    @OnClick({R.id.cb_set_theme, R.id.img_return_game, R.id.txt_setting_volumn, R.id.img_setting_vloumn_1, R.id.img_setting_vloumn_2, R.id.img_setting_vloumn_3, R.id.txt_setting_ble, R.id.img_setting_ble,
            R.id.img_setting_contact, R.id.img_setting_policy, R.id.img_setting_about, R.id.img_setting_question})
    public void onClick(View view) {
        // Every volume command shares the first byte 0x08 and differs only in the second. The
        // theme case replaces the whole array with the bytes from its hex string.
        byte[] bytes = new byte[2];
        bytes[0] = (byte) Integer.valueOf(0x08).intValue();
        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
            case R.id.img_setting_ble:
                // Any scan already running is stopped before a new one starts, so the same
                // callback is never registered twice.
                if (mScanning) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
                scanLeDevice(true);
                showBlePopupWindow();
                break;
            case R.id.img_setting_contact:
                showPhonePopupWindow();
                break;
            case R.id.img_setting_policy:
                showFeedbackPopupWindow();
                break;
            case R.id.img_setting_question:
                showQuestionPopupWindow();
                break;
            case R.id.img_setting_about:
                showPopupWindow();
                break;
            case R.id.img_setting_vloumn_1:
                // Resets all three icons before highlighting one, so only the pressed level
                // appears selected. This button sends {0x08, 0x03}, the next 0x02 and the third
                // 0x01.
                clearClick();
                imgSettingVloumn1.setImageResource(R.mipmap.more_volume_xiao_click);
                bytes[1] = 0x03;
                intent = new Intent("com.by.ble.action.write");
                intent.setPackage(getPackageName());
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                // Each volume write is followed 200 ms later by a second command from stopAction.
                stopAction();
                break;
            case R.id.img_setting_vloumn_2:
                clearClick();
                imgSettingVloumn2.setImageResource(R.mipmap.more_volume_zhong_click);
                bytes[1] = 0x02;
                intent = new Intent("com.by.ble.action.write");
                intent.setPackage(getPackageName());
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                stopAction();
                break;
            case R.id.img_setting_vloumn_3:
                clearClick();
                imgSettingVloumn3.setImageResource(R.mipmap.more_volume_da_click);
                bytes[1] = 0x01;
                intent = new Intent("com.by.ble.action.write");
                intent.setPackage(getPackageName());
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                stopAction();
                break;
            case R.id.cb_set_theme:
                String hex;
                // The hex string is read after the click has already toggled the box. An unchecked
                // box sends "0805" and a checked one sends "0806", each turned into bytes by
                // CHexConver.
                if (!mCbSetTheme.isChecked()) {
                    hex = "0805";

                } else {
                    hex = "0806";
                }
                bytes = CHexConver.hexStr2Bytes(hex);
                intent = new Intent("com.by.ble.action.write");
                intent.setPackage(getPackageName());
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Schedules one write 200 ms ahead. Its second byte is Integer.valueOf("f2", 16), which is
     * 242, and the cast to byte gives -14, bit pattern 0xF2, so {0x07, 0xF2} is sent.
     */
    private void stopAction() {
        new Handler().postDelayed(() -> {
            byte[] bytes1 = new byte[2];
            bytes1[0] = (byte) Integer.valueOf(0x07).intValue();
            bytes1[1] = (byte) Integer.valueOf("f2", 16).intValue();
            intent = new Intent("com.by.ble.action.write");
            intent.setPackage(getPackageName());
            intent.putExtra("text", bytes1);
            sendBroadcast(intent);
        }, 200);
    }

    /**
     * Restores the unselected image on all three volume buttons. Callers then set the selected
     * one, either after a click or from a status reply.
     */
    private void clearClick() {
        imgSettingVloumn1.setImageResource(R.drawable.btn_setting_volume_1);
        imgSettingVloumn2.setImageResource(R.drawable.btn_setting_volume_2);
        imgSettingVloumn3.setImageResource(R.drawable.btn_setting_volume_3);
    }

    /**
     * Shows a full-screen list of matching devices. A new empty list and adapter are created on
     * each open, so the list is rebuilt from the scan that the click has just started.
     */
    private void showBlePopupWindow() {
        mbleList = new ArrayList<>();
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        View contentView = getLayoutInflater().inflate(R.layout.action_group_popup, null);
        mPopWindow = new PopupWindow(contentView, width, height, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        RecyclerView mRecyclerView = contentView.findViewById(R.id.action_list);
        ImageView actionReturn = contentView.findViewById(R.id.action_return);
        TextView actionTitle = contentView.findViewById(R.id.img_title);
        actionTitle.setText("蓝牙名称");
        actionReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        bleListAdapter = new BleListAdapter(R.layout.programe_music_list, mbleList);
        mRecyclerView.setAdapter(bleListAdapter);
        // Row child clicks go to onItemChildClick, which turns the tapped device into a BleService
        // start.
        bleListAdapter.setOnItemChildClickListener(this);
        bleListAdapter.notifyDataSetChanged();
        mPopWindow.showAtLocation(imgSettingBle, Gravity.CENTER, width, 0);
    }

    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // The last stored battery value and the time it was saved. The defaults "27" and 0 mean
        // the first reply is always stored, because curTime minus 0 is far over five minutes.
        String electricity = (String) SPUtils.get(this, "electricity", "27");
        final long electricity_time = (long) SPUtils.get(this, "electricity_time", 0L);
        // Captured once per resume, so the five-minute test below measures from when the screen
        // resumed, not from when the reply arrives.
        final long curTime = System.currentTimeMillis();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.by.ble.action.read.success":
                        byte[] data = intent.getByteArrayExtra("read");
                        // A status reply needs at least the type byte and the battery byte.
                        // Shorter or missing payloads are ignored.
                        if (data == null || data.length < 2) {
                            break;
                        }
                        // Bytes are masked to 0..255 and rendered as lowercase hex with no leading
                        // zero. Type byte 0x08 becomes "8", and battery byte 0x2A becomes "2a",
                        // which is the form electricSet matches.
                        String s = Integer.toHexString(data[0] & 0xFF);
                        CHexConver.bytesToHex(data);
                        if (s.equals("8")) {
                            SettingActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String s = Integer.toHexString(data[1] & 0xFF);
                                    Log.d("haha", "run: " + s);
                                    // Replaces the cached reading only if it is over five minutes
                                    // old (300000 ms). For example, with a value saved 2 minutes
                                    // before resume, the saved value is shown and the new byte is
                                    // discarded.
                                    if (curTime - electricity_time > 5 * 60 * 1000) {
                                        Log.e("haha", "electricSet: s = " + s);
                                        SPUtils.put(SettingActivity.this, "electricity", s);
                                        SPUtils.put(SettingActivity.this, "electricity_time", curTime);
                                        electricSet(s);
                                    } else {
                                        Log.e("haha", "electricSet: electricity = " + electricity);
                                        electricSet(electricity);
                                    }
                                    clearClick();
                                    // Optional third byte picks the highlighted volume button: 3
                                    // marks the third, 2 the second and 1 the first. Any other
                                    // value leaves all three cleared.
                                    if (data.length > 2) {
                                        String s1 = Integer.toHexString(data[2] & 0xFF);
                                        switch (s1) {
                                            case "3":
                                                imgSettingVloumn3.setImageResource(R.mipmap.more_volume_da_click);
                                                break;
                                            case "2":
                                                imgSettingVloumn2.setImageResource(R.mipmap.more_volume_zhong_click);
                                                break;
                                            case "1":
                                                imgSettingVloumn1.setImageResource(R.mipmap.more_volume_xiao_click);
                                                break;
                                        }
                                    }
                                    // Optional fourth byte sets the theme box: 1 unchecks it and 2
                                    // checks it. Other values leave it as it is.
                                    if (data.length > 3) {
                                        String s1 = Integer.toHexString(data[3] & 0xFF);
                                        switch (s1) {
                                            case "1":
                                                mCbSetTheme.setChecked(false);
                                                break;
                                            case "2":
                                                mCbSetTheme.setChecked(true);
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    case "com.by.ble.action.connect.success":
                        // A successful connect closes whichever popup is open, normally the device
                        // list from which the connection was chosen.
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.read.success");
        intentFilter.addAction("com.by.ble.action.connect.success");
        // Registered on each resume and unregistered in onPause, so replies are only handled while
        // the screen is in the foreground.
        registerReceiver(broadcastReceiver, intentFilter);

        // Status query {0x08, 0x04}. It is sent after the receiver is registered so the reply
        // cannot arrive before anything is listening.
        byte[] bytes = new byte[2];
        bytes[0] = 0x08;
        bytes[1] = 0x04;
        intent = new Intent("com.by.ble.action.write");
        intent.setPackage(getPackageName());
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
    }

    /**
     * 按电量值设置电量显示
     */
    private void electricSet(String s) {
        Log.e("haha", "electricSet: s = " + s);
        // Maps a battery byte in hex to a fill level and colour. For example, "21" to "23" give 10
        // low, "26" gives 30 middle, "28" gives 75 high, and "2a", "2b" or any unlisted value
        // gives 100 high, so the default "27" shows 50.
        switch (s) {
            case "21":
            case "22":
            case "23":
                setElectircProgress(10, getResources().getColor(R.color.progress_electric_low_color));
                break;
            case "24":
            case "25":
                setElectircProgress(20, getResources().getColor(R.color.progress_electric_low_color));
                break;
            case "26":
                setElectircProgress(30, getResources().getColor(R.color.progress_electric_middle_color));
                break;
            case "27":
                setElectircProgress(50, getResources().getColor(R.color.progress_electric_middle_color));
                break;
            case "28":
                setElectircProgress(75, getResources().getColor(R.color.progress_electric_high_color));
                break;
            case "29":
                setElectircProgress(90, getResources().getColor(R.color.progress_electric_high_color));
                break;
            case "2a":
                setElectircProgress(100, getResources().getColor(R.color.progress_electric_high_color));
                break;
            case "2b":
                setElectircProgress(100, getResources().getColor(R.color.progress_electric_high_color));
                break;
            default:
                setElectircProgress(100, getResources().getColor(R.color.progress_electric_high_color));
                break;
        }
    }

    /**
     * Set by the first setElectircProgress call. After that the bar keeps its first drawable and
     * level for the rest of this activity's life.
     */
    private boolean isShowClectirc = false;

    private void setElectircProgress(int progress, int color) {
        Log.d("haha", "setElectircProgress: " + progress);
        if (!isShowClectirc) {
            isShowClectirc = true;
            // A ClipDrawable shows only the left part of the solid colour, in proportion to the
            // bar's progress. That proportion is what makes the flat colour look like a fill
            // level.
            ClipDrawable mDrawable = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            progressBarElectric.setProgressDrawable(mDrawable);
            progressBarElectric.setProgress(progress);
        }

    }

    /**
     * Full-screen confirmation popup. The confirm button dials directly, which needs the
     * CALL_PHONE permission.
     */
    private void showPhonePopupWindow() {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        View contentView = getLayoutInflater().inflate(R.layout.popup_setting_phone, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);

        View cancel = contentView.findViewById(R.id.cancle_save);
        View sure = contentView.findViewById(R.id.sure_save);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-555-0100"));
                // Without CALL_PHONE the click does nothing and the popup stays open. The
                // permission is checked here but not requested.
                if (ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }

            }
        });
        mPopWindow.showAtLocation(imgSettingContact, Gravity.CENTER, width, 0);
    }

    @Override
    protected void onPause() {
        // Nulling the field after unregistering keeps a second onPause from unregistering the same
        // receiver again, which would throw.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A scan still running, and its pending 30 s timeout, end with the screen.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            scanLeDevice(false);
        }
        super.onDestroy();
    }

    /**
     * Full-screen about popup whose only action is its return button.
     */
    private void showPopupWindow() {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        View contentView = getLayoutInflater().inflate(R.layout.popup_setting_us, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);

        ImageView imgPopupReturn = contentView.findViewById(R.id.btn_popup_setting_return);
        imgPopupReturn.setOnClickListener(view -> {
            mPopWindow.dismiss();
        });
        mPopWindow.showAtLocation(imgSettingAbout, Gravity.CENTER, width, 0);
    }

    /**
     * Builds the question list fresh on each open by pairing the two string arrays by index. The
     * content array must be at least as long as the title array.
     */
    private void showQuestionPopupWindow() {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();

        View contentView = getLayoutInflater().inflate(R.layout.popup_setting_question, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        ImageView imgPopupReturn = contentView.findViewById(R.id.btn_popup_setting_return);
        imgPopupReturn.setOnClickListener(view -> {
            mPopWindow.dismiss();
        });

        RecyclerView mRecyclerView = contentView.findViewById(R.id.question_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mQuestionList = new ArrayList<>();
        String[] question_title = getResources().getStringArray(R.array.text_question_title);
        String[] question_content = getResources().getStringArray(R.array.text_question_content);
        for (int i = 0; i < question_title.length; i++) {
            mQuestionList.add(new Question(question_title[i], question_content[i]));
        }
        QuestionAdapter adapter = new QuestionAdapter(R.layout.item_question, mQuestionList);
        mRecyclerView.setAdapter(adapter);
        mPopWindow.showAtLocation(imgSettingAbout, Gravity.CENTER, width, 0);
    }

    /**
     * Stores the two input fields in activity fields. postFeedback reads them, so it must only run
     * while this popup is showing, which the send button ensures.
     */
    private void showFeedbackPopupWindow() {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        View contentView = getLayoutInflater().inflate(R.layout.popup_setting_feedback, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        ImageView imgPopupReturn = contentView.findViewById(R.id.btn_popup_setting_return);
        imgPopupReturn.setOnClickListener(view -> {
            mPopWindow.dismiss();
        });
        ImageView imgPopupSend = contentView.findViewById(R.id.btn_popup_setting_send);
        imgPopupSend.setOnClickListener(view -> {
            postFeedback();
        });
        feedback = contentView.findViewById(R.id.edit_feedbak);
        phoneEmail = contentView.findViewById(R.id.edit_phone_email);
        mPopWindow.showAtLocation(imgSettingAbout, Gravity.CENTER, width, 0);
    }

    /**
     * 用户提交反馈
     */
    private void postFeedback() {
        JSONObject jsonObject;
        Map<String, String> map = new HashMap<>();
        String text = phoneEmail.getText().toString();
        String content = feedback.getText().toString();
        // Empty feedback text stops the submit with a toast. An empty contact field is allowed
        // instead.
        if (content.equals("")) {
            Utils.Toast(this, "您还没有填写反馈内容");
            return;
        }

        // A non-empty contact must pass the email check first, then the mobile-number check. The
        // first match picks the key, and text that matches neither aborts with a toast.
        if (!text.equals("")) {
            if (Utils.isEmail(text)) {
                map.put("email", text);
            } else if (Utils.isMobileNO(text)) {
                map.put("phone", text);
            } else {
                Utils.Toast(this, "请填写正确的联系方式");
                return;
            }
        } else {
            // With no contact given, both keys are still sent, each as an empty string.
            map.put("email", "");
            map.put("phone", "");
        }
        map.put("os_version", "android_" + Utils.getSystemVersion());
        map.put("device", Utils.getPhoneModel());
        map.put("content", content);
        map.put("city", "dog");

        jsonObject = new JSONObject(map);

        // A Retrofit client is built on every submit. Requests run on the IO scheduler and results
        // are delivered on the main thread, so the popup can be dismissed from onNext.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());


        Retrofit retrofit = builder.build();
        feedBackApi = retrofit.create(FeedBackApi.class);
        Observable<FeedBack> post = feedBackApi.postFeedback(map);
        post.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FeedBack>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(FeedBack feedBack) {
                        // The feedback popup closes only when the server reply code is 200. On a
                        // failure the popup stays open.
                        if (feedBack.getRc() == 200) {
                            mPopWindow.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures show a toast and leave the popup open with
                        // its text intact, so the user can send again.
                        e.printStackTrace();
                        Utils.Toast(SettingActivity.this, "反馈提交失败，请检查网络连接");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Tapping a device row starts BleService with the chosen address, then stops the scan.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        mDevice = (BluetoothDevice) adapter.getItem(position);
        Intent intent = new Intent(this, BleService.class);
        intent.putExtra("bleAdress", mDevice.getAddress());
        startService(intent);
        if (mScanning) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
        // The connect broadcast waits 200 ms after startService, giving the service time to start
        // and register for that action. The connect-success reply then closes the popup.
        imgSettingBle.postDelayed(() -> {
            Intent i = new Intent("com.by.ble.action.connect");
            i.setPackage(getPackageName());
            sendBroadcast(i);
        }, 200);

    }
}
