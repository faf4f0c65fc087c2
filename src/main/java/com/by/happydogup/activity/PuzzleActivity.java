/*
 * A hub screen with three image buttons: one closes it, and the others open MusicCategoryActivity
 * or TheaterActivity. Whenever it comes to the front, it broadcasts the two bytes 0x07, 0xf1 on
 * action com.by.ble.action.write. When it is destroyed, it broadcasts 0x07, 0xf2.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;

public class PuzzleActivity extends BaseActivity {

    @BindView(R.id.img_return_game)
    ImageView mImgReturnGame;
    @BindView(R.id.ivSouceOnline)
    ImageView mIvSouceOnline;
    @BindView(R.id.ivTheater)
    ImageView mIvTheater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including a return from the two screens this one opens. The
        // 0xf1 pair can therefore be sent several times before the 0xf2 pair is sent once.
        byte[]bytes = new byte[2];
        bytes[0] = 0x07;
        bytes[1] = (byte) 0xf1;
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text",bytes);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        byte[]bytes = new byte[2];
        bytes[0] = 0x07;
        bytes[1] = (byte) 0xf2;
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text",bytes);
        sendBroadcast(intent);
    }


    @OnClick({R.id.img_return_game, R.id.ivSouceOnline, R.id.ivTheater})
    public void onViewClicked(View view) {
        // intent stays null for the return button, so only the two opening cases reach
        // startActivity, and finish() alone closes the screen.
        Intent intent=null;
        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
            case R.id.ivSouceOnline:

                intent = new Intent(this, MusicCategoryActivity.class);
                break;
            case R.id.ivTheater:

                intent = new Intent(this, TheaterActivity.class);
                break;
        }
        if(intent!=null){
            startActivity(intent);
        }
    }


}
