/*
 * Screen with ten game buttons and a stop button. Each button broadcasts a two-byte command with
 * action "com.by.ble.action.write", with the bytes in the "text" extra, for whatever receiver is
 * registered for that action. Opening the screen sends one such command. The back image closes the
 * screen without sending anything.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.utils.CHexConver;

public class ShowActivity extends AppCompatActivity {

    @BindView(R.id.img_return_game)
    ImageView mImgReturnGame;
    @BindView(R.id.btn_game_1)
    Button mBtnGame1;
    @BindView(R.id.btn_game_2)
    Button mBtnGame2;
    @BindView(R.id.btn_game_3)
    Button mBtnGame3;
    @BindView(R.id.btn_game_4)
    Button mBtnGame4;
    @BindView(R.id.btn_game_5)
    Button mBtnGame5;
    @BindView(R.id.btn_game_6)
    Button mBtnGame6;
    @BindView(R.id.btn_game_7)
    Button mBtnGame7;
    @BindView(R.id.btn_game_8)
    Button mBtnGame8;
    @BindView(R.id.btn_game_9)
    Button mBtnGame9;
    @BindView(R.id.btn_game_10)
    Button mBtnGame10;
    @BindView(R.id.btn_stopPlay)
    Button mBtnStopPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        ButterKnife.bind(this);
        // Runs unconditionally in onCreate, so this command is sent again each time the activity
        // is created, including recreation after a configuration change.
        byte[] bytes = CHexConver.hexStr2Bytes("040b");
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.img_return_game, R.id.btn_game_1, R.id.btn_game_2,
            R.id.btn_game_3, R.id.btn_game_4, R.id.btn_game_5, R.id.btn_game_6,
            R.id.btn_game_7, R.id.btn_game_8, R.id.btn_game_9, R.id.btn_game_10,R.id.btn_stopPlay})
    public void onViewClicked(View view) {
        // Every command starts with the byte 04, and each game or stop button appends one more
        // byte as two hex digits.
        String cmd = "04";
        Intent intent = new Intent("com.by.ble.action.write");
        switch (view.getId()) {
            case R.id.btn_stopPlay:
                cmd += "16";
                break;
            case R.id.img_return_game:
                finish();
                break;
            case R.id.btn_game_1:
                cmd += "0c";
                break;
            case R.id.btn_game_2:
                cmd += "11";
                break;
            case R.id.btn_game_3:
                cmd += "0d";
                break;
            case R.id.btn_game_4:
                cmd += "12";
                break;
            case R.id.btn_game_5:
                cmd += "0e";
                break;
            case R.id.btn_game_6:
                cmd += "13";
                break;
            case R.id.btn_game_7:
                cmd += "0f";
                break;
            case R.id.btn_game_8:
                cmd += "14";
                break;
            case R.id.btn_game_9:
                cmd += "10";
                break;
            case R.id.btn_game_10:
                cmd += "15";
                break;
        }
        // Only a button that appended a byte yields four characters. The back image leaves cmd as
        // "04" (two characters), so the screen finishes without broadcasting. For btn_game_1, "04"
        // + "0c" gives "040c", which converts to the two bytes 0x04 0x0C.
        if (cmd.length() == 4) {
            byte[] bytes = CHexConver.hexStr2Bytes(cmd);
            intent.putExtra("text", bytes);
            sendBroadcast(intent);
        }
    }
}
