/*
 * Screen whose buttons become byte frames sent as package-local broadcasts with action
 * "com.by.ble.action.write" and the payload in the "text" extra. Each resume broadcasts one fixed
 * two-byte frame, and the return button broadcasts another before closing. Of the twelve action
 * buttons, ten broadcast a code built by CHexConver.hexStr2Bytes and two open the dance or show
 * screens.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.adapter.RemoteActionAdapter;
import com.by.happydogup.utils.CHexConver;

public class ActionActivity extends AppCompatActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.actionUp)
    ImageView mActionUp;
    @BindView(R.id.actionDown)
    ImageView mActionDown;
    @BindView(R.id.actionLeft)
    ImageView mActionLeft;
    @BindView(R.id.actionRight)
    ImageView mActionRight;
    @BindView(R.id.actionPaxia)
    ImageView mActionPaxia;
    @BindView(R.id.actionDaoli)
    ImageView mActionDaoli;
    @BindView(R.id.actionDance)
    ImageView mActionDance;
    @BindView(R.id.actionPee)
    ImageView mActionPee;
    @BindView(R.id.actionDagun)
    ImageView mActionDagun;
    @BindView(R.id.actionShow)
    ImageView mActionShow;
    @BindView(R.id.actionManbu)
    ImageView mActionManbu;
    @BindView(R.id.actionPufu)
    ImageView mActionPufu;
    private RemoteActionAdapter mAdapter;

    @BindView(R.id.img_return_game)
    ImageView imgReturnGame;

    /**
     * intent and bytes are rebuilt on each use and only hold the last frame sent from onResume or
     * onClick.
     */
    private Intent intent;
    private byte[] bytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        ButterKnife.bind(this);

    }


    @Override
    protected void onResume() {
        bytes = new byte[2];
        bytes[0] = 0x4;
        // 0xf1 is 241, past the byte range, so byteValue() narrows it to -15 and the array sent is
        // {4, -15}.
        bytes[1] = Integer.valueOf(0xf1).byteValue();
        intent = new Intent("com.by.ble.action.write");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        super.onResume();
    }

    @OnClick(R.id.img_return_game)
    public void onClick() {
        bytes = new byte[2];
        bytes[0] = 0x4;
        // Same layout as the resume frame, with 0xf2 (242) narrowed to -14.
        bytes[1] = Integer.valueOf(0xf2).byteValue();
        intent = new Intent("com.by.ble.action.write");
        intent.setPackage(getPackageName());
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        // finish() comes after the broadcast, so the frame is queued before the screen closes.
        finish();
    }

    @OnClick({R.id.actionUp, R.id.actionDown, R.id.actionLeft, R.id.actionRight, R.id.actionPaxia,
        R.id.actionDaoli, R.id.actionDance, R.id.actionPee, R.id.actionDagun, R.id.actionShow,R.id.actionManbu
            ,R.id.actionPufu})
    public void onViewClicked(View view) {
        // An empty cmd marks a tap that navigates instead of writing. For an id not listed, cmd
        // stays empty and intentNext stays null, so the tap does nothing.
        String cmd = "";
        Intent intentNext = null;
        switch (view.getId()) {
            // Each write button maps to its own four-digit hex string. For example, actionUp gives
            // "0402", which hexStr2Bytes turns into the payload.
            case R.id.actionUp:
                cmd = "0402";
                break;
            case R.id.actionDown:
                cmd = "0401";
                break;
            case R.id.actionLeft:
                cmd = "0407";
                break;
            case R.id.actionRight:
                cmd = "0408";
                break;
            case R.id.actionPaxia:
                cmd = "0403";
                break;
            case R.id.actionDaoli:
                cmd = "0404";
                break;
            case R.id.actionDance:
                intentNext = new Intent(ActionActivity.this, DanceActivity.class);
                break;
            case R.id.actionPee:
                cmd = "0405";
                break;
            case R.id.actionDagun:
                cmd = "0406";
                break;
            case R.id.actionShow:
                intentNext = new Intent(ActionActivity.this, ShowActivity.class);
                break;
            case R.id.actionManbu:
                cmd="040a";
                break;
            case R.id.actionPufu:
                cmd="0409";
                break;
        }

        // A write takes precedence over navigation, though no case sets both.
        if (!TextUtils.isEmpty(cmd)) {
            // This local array shadows the bytes field, which keeps whatever onResume or onClick
            // last stored.
            byte[] bytes = CHexConver.hexStr2Bytes(cmd);
            Intent intentBLE = new Intent("com.by.ble.action.write");
            intentBLE.setPackage(getPackageName());
            intentBLE.putExtra("text", bytes);
            sendBroadcast(intentBLE);
        } else if (intentNext != null) {
            startActivity(intentNext);
        }
    }
}
