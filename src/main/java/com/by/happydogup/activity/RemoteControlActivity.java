/*
 * Sends two-byte commands that start with 0x03 on the "com.by.ble.action.write" broadcast, and
 * listens on "com.by.ble.action.read.success" for replies that show or hide a notification.
 * Commands come from two sources: the RemoteControlView callback, routed through sendAction, and
 * six call buttons handled in onClick. onResume sends 0x03,0xF1 and registers the reply receiver,
 * onPause unregisters it, and onStop sends 0x03,0xF2, so these two messages bracket the time the
 * screen is in use. The fields bytes, intent and integer are shared scratch values that are
 * overwritten just before each send and are not read afterward.
 */
package com.by.happydogup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.bean.CmdConstant;
import com.by.happydogup.view.RemoteControlView;

public class RemoteControlActivity extends AppCompatActivity implements RemoteControlView.RemoteListener {
    @BindView(R.id.remote_surface_view)
    RemoteControlView remoteSurfaceView;
    @BindView(R.id.txt_notification)
    TextView txtNotification;
    @BindView(R.id.img_return_game)
    ImageView imgReturnGame;
    @BindView(R.id.btn_remote_call_1)
    Button btnRemoteCall1;
    @BindView(R.id.btn_remote_call_2)
    Button btnRemoteCall2;
    @BindView(R.id.btn_remote_call_3)
    Button btnRemoteCall3;
    @BindView(R.id.btn_remote_call_4)
    Button btnRemoteCall4;
    @BindView(R.id.btn_remote_call_5)
    Button btnRemoteCall5;
    @BindView(R.id.btn_remote_call_6)
    Button btnRemoteCall6;
    @BindView(R.id.control_btn_bg)
    ImageView controlBtnBg;
    /**
     * Created fresh in each onResume and set back to null in onPause, so null means that no
     * receiver is currently registered.
     */
    private BroadcastReceiver broadcastReceiver;
    private byte[] bytes;
    private Intent intent;
    private Integer integer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        ButterKnife.bind(this);
        initView();

    }


    @Override
    protected void onResume() {
        // 0xF1 is boxed in integer and narrowed with byteValue(). 241 does not fit a signed byte,
        // so it is stored as -15, whose bit pattern is still 0xF1.
        bytes = new byte[2];
        bytes[0] = 0x03;
        integer = 0xf1;
        bytes[1] = integer.byteValue();
        intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        // Only replies whose first byte is 0x03 are handled. A second byte of 0xBB shows
        // txtNotification, 0xCC hides it, and any other value leaves it unchanged.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.by.ble.action.read.success":
                        byte[] byteArrayExtra = intent.getByteArrayExtra("read");
                        // Masking with 0xFF turns the signed byte into 0..255 before the hex
                        // conversion, so 0xBB (byte -69) gives "bb" rather than "ffffffbb". The
                        // first byte must be exactly 0x03 to produce "3".
                        String s = Integer.toHexString(byteArrayExtra[0] & 0xFF);
                        if (s.equals("3")) {
                            String s1 = Integer.toHexString(byteArrayExtra[1] & 0xFF);
                            if (s1.equals("bb")) {
                                txtNotification.setVisibility(View.VISIBLE);
                            }
                            if (s1.equals("cc")) {
                                txtNotification.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.read.success");
        // The receiver is registered on every onResume and removed on the matching onPause, giving
        // one registration per resume/pause pair.
        registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The null check lets onPause run when nothing is registered without calling
        // unregisterReceiver, which throws for a receiver that is not registered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;

        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Mirrors onResume but with second byte 0xF2. By the time this runs, onPause has already
        // removed the receiver, so no reply to this message is handled here.
        bytes = new byte[2];
        bytes[0] = 0x03;
        integer = 0xf2;
        bytes[1] = integer.byteValue();
        intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        super.onStop();

    }

    private void initView() {
        // Registers this activity as the view's listener, so touches on the remote surface arrive
        // in onRemoteListener and are passed on to sendAction.
        remoteSurfaceView.setRemoteListener(RemoteControlActivity.this);
    }

    @Override
    public void onRemoteListener(int i) {
        sendAction(i);
    }

    //根据指令发送数据
    private void sendAction(int i) {
        // Maps each CmdConstant code to a second byte by parsing a two-digit hex string; for
        // example, APP_CMD_F_RIGHT parses "06" to 6. A code with no matching case leaves bytes[1]
        // at its default 0, and {0x03, 0x00} is still broadcast.
        byte[] bytes = new byte[2];

        bytes[0] = 0x03;
        int radix = 16;
        switch (i) {
            case CmdConstant.APP_CMD_LINE_F:
                String str2 = "01";
                bytes[1] = Integer.valueOf(str2, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_LINE_R:
                String str1 = "02";
                bytes[1] = Integer.valueOf(str1, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_CYCLE_L:
                String str = "03";
                bytes[1] = Integer.valueOf(str, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_CYCLE_R:
                String s1 = "04";
                bytes[1] = Integer.valueOf(s1, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_F_RIGHT:
                String s2 = "06";
                bytes[1] = Integer.valueOf(s2, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_F_LEFT:
                String s = "05";
                bytes[1] = Integer.valueOf(s, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_R_RIGHT:
                String s5 = "08";
                bytes[1] = Integer.valueOf(s5, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_R_LEFT:
                String s3 = "07";
                bytes[1] = Integer.valueOf(s3, radix).byteValue();
                break;
            case CmdConstant.APP_CMD_STOP:
                String s4 = "09";
                bytes[1] = Integer.valueOf(s4, radix).byteValue();
                break;
        }
        Intent intent0 = new Intent("com.by.ble.action.write");
        intent0.putExtra("text", bytes);
        sendBroadcast(intent0);


    }

    @OnClick({R.id.img_return_game, R.id.btn_remote_call_1, R.id.btn_remote_call_5, R.id.btn_remote_call_4, R.id.btn_remote_call_3, R.id.btn_remote_call_6, R.id.btn_remote_call_2})
    public void onClick(View view) {
        // Each call button sends a three-element array: index 0 is 0x03, index 1 is 0x0A plus the
        // button number (button 6 gives 0x10), and index 2 stays 0 because it is never written.
        // The return image only finishes the activity and sends nothing.
        int index1 = 1;
        byte[] bytes = new byte[3];
        bytes[0] = 0x03;
        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
            case R.id.btn_remote_call_1:
                integer = 0x0b;
                bytes[index1] = integer.byteValue();
                intent = new Intent("com.by.ble.action.write");
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                break;
            case R.id.btn_remote_call_5:

                integer = 0x0f;
                bytes[index1] = integer.byteValue();
                intent = new Intent("com.by.ble.action.write");
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                break;
            case R.id.btn_remote_call_4:
                integer = 0x0e;
                bytes[index1] = integer.byteValue();
                intent = new Intent("com.by.ble.action.write");
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                break;
            case R.id.btn_remote_call_3:
                integer = 0x0d;
                bytes[index1] = integer.byteValue();
                intent = new Intent("com.by.ble.action.write");
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                break;
            case R.id.btn_remote_call_6:
                integer = 0x10;
                bytes[index1] = integer.byteValue();
                intent = new Intent("com.by.ble.action.write");
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                break;
            case R.id.btn_remote_call_2:
                integer = 0x0c;
                bytes[index1] = integer.byteValue();
                intent = new Intent("com.by.ble.action.write");
                intent.putExtra("text", bytes);
                sendBroadcast(intent);
                break;

        }
    }
}
