/*
 * Sends byte commands through broadcasts with action "com.by.ble.action.write", each carrying the
 * bytes under the extra "text", and listens for "com.by.ble.action.read.success" broadcasts. The
 * theme number from the launching Intent picks both the title text and the second hex pair of
 * every touch command. Each resume broadcasts the fixed command "06f1", and the return image
 * broadcasts "06f2" before finishing, so the two bracket the time the screen is in front. The
 * receiver lives from onCreate to onDestroy.
 */
package com.by.happydogup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.utils.CHexConver;

public class ThemeSetActivity extends BaseActivity {


    @BindView(R.id.img_return_game)
    ImageView mImgReturnGame;
    @BindView(R.id.tvThemeTitle)
    TextView mTvThemeTitle;
    @BindView(R.id.btnTouchHead)
    ImageView mBtnTouchHead;
    @BindView(R.id.btnTouchChin)
    ImageView mBtnTouchChin;
    @BindView(R.id.btnTouchBack)
    ImageView mBtnTouchBack;
    @BindView(R.id.imgOriginaSound)
    ImageView mImgOriginaSound;
    @BindView(R.id.imgThemeSetUp)
    ImageView mImgThemeSetUp;
    /**
     * Theme number, read once in onCreate; onViewClicked rebuilds the command prefix from it on
     * every tap.
     */
    private int mThemeId;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_set);
        ButterKnife.bind(this);
        // A missing extra gives 0; numbers other than 0 and 1 leave the layout's own title text in
        // place.
        mThemeId = getIntent().getIntExtra("theme", 0);
        switch (mThemeId) {
            case 0:
                mTvThemeTitle.setText("原声主题");
                break;
            case 1:
                mTvThemeTitle.setText("人声主题");
                break;
        }
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case "com.by.ble.action.read.success":
                        // The reply bytes are turned into a hex string and matched exactly. A
                        // match therefore needs bytesToHex to produce these same lowercase
                        // four-character strings.
                        byte[] bytes = intent.getByteArrayExtra("read");
                        String message = CHexConver.bytesToHex(bytes);
                        if (message.equals("06bb") || message.equals("06c1") || message.equals("06c2") || message.equals("06c3")) {
                            // 点击小狗触摸按钮回复指令
                        }


                        break;

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.read.success");
        // Registered in onCreate and unregistered in onDestroy, so replies are received for the
        // screen's whole life, not only while the screen is visible.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. Android reports a leaked receiver if
        // an activity is destroyed while one is still registered.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //小狗显示模式设置指令  06f1
        byte[] instruction = CHexConver.hexStr2Bytes("06f1");
        Intent intent1 = new Intent("com.by.ble.action.write");
        intent1.putExtra("text", instruction);
        sendBroadcast(intent1);

    }

    @OnClick({R.id.img_return_game, R.id.tvThemeTitle, R.id.btnTouchHead, R.id.btnTouchChin, R.id.btnTouchBack, R.id.imgOriginaSound, R.id.imgThemeSetUp})
    public void onViewClicked(View view) {
        byte[] instruction;
        Intent intent = new Intent("com.by.ble.action.write");
        String theme = "06";
        // The prefix is "06" plus a pair chosen by mThemeId: 0 gives "0601", 1 gives "0602" and 2
        // gives "0603". Any other number leaves just "06".
        switch (mThemeId) {
            case 0:
                theme = theme + "01";
                break;
            case 1:
                theme = theme + "02";
                break;
            case 2:
                theme = theme + "03";
                break;
        }
        switch (view.getId()) {
            case R.id.img_return_game:
                // Broadcast before finish, so the command still goes out even though the screen
                // closes right after.
                instruction = CHexConver.hexStr2Bytes("06f2");
                intent.putExtra("text", instruction);
                sendBroadcast(intent);
                finish();
                break;
            case R.id.btnTouchHead:
                // Worked example: theme 0 and a head tap give "0601" + "01" = "060101", which is
                // converted to bytes before the broadcast.
                instruction = CHexConver.hexStr2Bytes(theme+"01");
                intent.putExtra("text", instruction);
                sendBroadcast(intent);
                break;
            case R.id.btnTouchChin:
                instruction = CHexConver.hexStr2Bytes(theme+"02");
                intent.putExtra("text", instruction);
                sendBroadcast(intent);

                break;
            case R.id.btnTouchBack:
                instruction = CHexConver.hexStr2Bytes(theme+"03");
                intent.putExtra("text", instruction);
                sendBroadcast(intent);
                break;
            case R.id.imgOriginaSound:
                break;
            case R.id.imgThemeSetUp:
                instruction = CHexConver.hexStr2Bytes(theme+"04");
                intent.putExtra("text", instruction);
                sendBroadcast(intent);
                break;
        }
    }


}
