/*
 * Screen with a toggle and a return button that talks to the rest of the app through package-local
 * broadcasts. Each resume sends the "0419" code and registers a receiver for
 * "com.by.ble.action.read.success", whose reply in hex form "04bb" or "04cc" turns the toggle off
 * or on. onPause unregisters that receiver. Flipping the toggle sends "0417" when checked and
 * "0418" when unchecked, and the return button just finishes.
 */
package com.by.happydogup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.utils.CHexConver;

public class DanceActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.img_return_game)
    ImageView imgReturnGame;
    @BindView(R.id.btn_dance_toggle)
    CheckBox btnDanceToggle;
    /**
     * Created in onResume and nulled in onPause, so replies are handled only while the screen is
     * resumed.
     */
    private BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance);
        ButterKnife.bind(this);

        // Set after bind so the field is filled, with this activity reacting to every state
        // change.
        btnDanceToggle.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        byte[] bytes = CHexConver.hexStr2Bytes("0419");
        Intent intent = new Intent("com.by.ble.action.write");
        intent.setPackage(getPackageName());
        intent.putExtra("text", bytes);
        sendBroadcast(intent);

        //蓝牙数据接收
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.by.ble.action.read.success":
                        byte[] bytes = intent.getByteArrayExtra("read");
                        String s = CHexConver.bytesToHex(bytes);
                        // Replies other than "04bb" and "04cc" leave the toggle alone. setChecked
                        // calls onCheckedChanged when the state actually changes, which then
                        // broadcasts "0417" or "0418".
                        if (s.equals("04bb")) {
                            btnDanceToggle.setChecked(false);
                        } else if (s.equals("04cc")) {
                            btnDanceToggle.setChecked(true);
                        }

                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.read.success");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @OnClick(R.id.img_return_game)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            // Nulling the field keeps a later onPause from unregistering the same receiver twice.
            broadcastReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Log.e("DanceActivity", "onCheckedChanged: ");
        byte[] bytes;
        if (checked) {
            bytes = CHexConver.hexStr2Bytes("0417");
        } else {
            bytes = CHexConver.hexStr2Bytes("0418");
        }

        Intent intent = new Intent("com.by.ble.action.write");
        intent.setPackage(getPackageName());
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
    }
}
