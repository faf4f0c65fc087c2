/*
 * Plays a chosen song on a device by broadcasting "com.by.ble.action.write" messages that start
 * with 0x05, paced by "com.by.ble.action.read.success" replies. A song button parses one
 * comma-separated entry of the game_music string array into rhythmList, highlights itself and
 * opens a popup. In that popup, tone buttons set toneByte and toneShowByte, and a show button
 * toggles a show message. Each 0x05,0xBB reply advances the shared index i through rhythmList and
 * sends the next value with the current tone, wrapping to the start, while 0x05,0xCC resets the
 * show button. onResume sends 0x05,0x17 and registers the receiver, onPause unregisters it, and
 * onStop sends 0x05,0x19.
 */
package com.by.happydogup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class RhythmActivity extends AppCompatActivity implements View.OnClickListener {


    private ArrayList<Integer> rhythmList;//节奏
    /**
     * Index into rhythmList of the value most recently sent. It is reset to 0 when a song is
     * chosen or the tone changes, and advanced by the receiver.
     */
    private int i;
    private String[] musicList;
    /**
     * Display density read in onCreate, used to convert the popup's 370 dp width into pixels.
     */
    private float scale;
    /**
     * Index of the chosen song, sent as the third byte of the show message. Each song button sets
     * it after calling showPopupWindow.
     */
    private byte musicByte = 0x01;
    private byte toneByte = 0x01;
    /**
     * Second byte of the show message. It starts at 0x08 to match the default tone 1, and the tone
     * buttons set it to values from 0x08 to 0x0C.
     */
    private byte toneShowByte = Integer.valueOf("08", 16).byteValue();
    /**
     * Selected tone button, from 1 to 5. It is kept across popups so that a newly inflated popup
     * can highlight it again.
     */
    private int btnTone = 1;
    private PopupWindow mPopWindow;
    /**
     * Set when btn_show sends the three-byte show message. It is cleared by a second btn_show
     * press, a tone change, a new popup, or a 0xCC reply.
     */
    private boolean isShowing;
    /**
     * These views belong to the current popup layout and are reassigned each time showPopupWindow
     * inflates it; they stay null until the first popup opens.
     */
    private Button btnTone1;
    private Button btnTone2;
    private Button btnTone3;
    private Button btnTone4;
    private Button btnTone5;
    private Button musicShow;
    private BroadcastReceiver broadcastReceiver;
    @BindView(R.id.btn_game_1)
    Button btnGame1;
    @BindView(R.id.img_return_game)
    ImageView imgReturnGame;
    @BindView(R.id.btn_game_2)
    Button btnGame2;
    @BindView(R.id.btn_game_3)
    Button btnGame3;
    @BindView(R.id.btn_game_4)
    Button btnGame4;
    @BindView(R.id.btn_game_5)
    Button btnGame5;
    @BindView(R.id.btn_game_8)
    Button btnGame8;
    @BindView(R.id.btn_game_10)
    Button btnGame10;
    @BindView(R.id.btn_game_7)
    Button btnGame7;
    @BindView(R.id.btn_game_6)
    Button btnGame6;
    @BindView(R.id.btn_game_9)
    Button btnGame9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        ButterKnife.bind(this);
        scale = this.getResources().getDisplayMetrics().density;
        musicList = this.getResources().getStringArray(R.array.game_music);
    }

    /**
     * Parses the entry at position i into rhythmList. Only an empty array is guarded against; i
     * must also be below musicList.length, or the array access throws.
     */
    private void getRhythmList(int i) {
        if (musicList.length > 0) {
            String str = musicList[i];
            stringToInt(str);
        }
    }

    /**
     * Handles two groups of views. The activity's own buttons are bound here through ButterKnife.
     * The popup's tone, show and return views are not in the activity layout, so showPopupWindow
     * wires them with setOnClickListener(this).
     */
    @OnClick({R.id.btn_game_1, R.id.btn_game_2, R.id.btn_game_3, R.id.btn_game_4, R.id.btn_game_5, R.id.btn_game_6, R.id.img_return_game, R.id.btn_game_7, R.id.btn_game_8, R.id.btn_game_9, R.id.btn_game_10})
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
            case R.id.btn_game_1:
                clearBtnClick();
                btnGame1.setBackgroundResource(R.mipmap.music_btn_xiao_click);
                // Each song case loads rhythmList before showPopupWindow, which reads its first
                // value. In every case the index passed to getRhythmList equals the one stored in
                // musicByte; for example, btn_game_2 uses 6 for both.
                getRhythmList(0);
                showPopupWindow();
                musicByte = Integer.valueOf(0).byteValue();
                break;
            case R.id.btn_game_2:
                clearBtnClick();
                getRhythmList(6);
                btnGame2.setBackgroundResource(R.mipmap.music_btn_sheng_click);
                showPopupWindow();
                musicByte = Integer.valueOf(6).byteValue();
                break;
            case R.id.btn_game_3:
                clearBtnClick();
                getRhythmList(1);
                btnGame3.setBackgroundResource(R.mipmap.music_btn_yang_click);
                showPopupWindow();
                musicByte = Integer.valueOf(1).byteValue();
                break;
            case R.id.btn_game_4:
                clearBtnClick();
                getRhythmList(8);
                btnGame4.setBackgroundResource(R.mipmap.music_btn_fen_click);
                showPopupWindow();
                musicByte = Integer.valueOf(8).byteValue();
                break;
            case R.id.btn_game_5:
                clearBtnClick();
                getRhythmList(2);
                btnGame5.setBackgroundResource(R.mipmap.music_btn_ling_click);
                showPopupWindow();
                musicByte = Integer.valueOf(2).byteValue();
                break;
            case R.id.btn_game_6:
                clearBtnClick();
                getRhythmList(9);
                btnGame6.setBackgroundResource(R.mipmap.music_btn_huan_click);
                showPopupWindow();
                musicByte = Integer.valueOf(9).byteValue();
                break;
            case R.id.btn_game_7:
                clearBtnClick();
                getRhythmList(3);
                btnGame7.setBackgroundResource(R.mipmap.music_btn_shang_click);
                showPopupWindow();
                musicByte = Integer.valueOf(3).byteValue();
                break;
            case R.id.btn_game_8:
                clearBtnClick();
                getRhythmList(7);
                btnGame8.setBackgroundResource(R.mipmap.music_btn_liang_click);
                showPopupWindow();
                musicByte = Integer.valueOf(7).byteValue();
                break;
            case R.id.btn_game_9:
                clearBtnClick();
                getRhythmList(4);
                btnGame9.setBackgroundResource(R.mipmap.music_btn_ma_click);
                showPopupWindow();
                musicByte = Integer.valueOf(4).byteValue();
                break;
            case R.id.btn_game_10:
                clearBtnClick();
                getRhythmList(5);
                btnGame10.setBackgroundResource(R.mipmap.music_btn_lao_click);
                showPopupWindow();
                musicByte = Integer.valueOf(5).byteValue();
                break;
            // Tone n (1 to 5) sets toneByte to n and toneShowByte to 0x07 + n, then sends
            // previousShow(0x0E + n) at once. clearToneBtnClick then restarts the song with the
            // new tone. Example: tone 3 gives toneByte 0x03, toneShowByte 0x0A and
            // previousShow(0x11).
            case R.id.btn_tone_1:
                toneByte = 0x01;
                toneShowByte = Integer.valueOf("08", 16).byteValue();
                previousShow(0x0f);
                clearToneBtnClick(1);
                break;
            case R.id.btn_tone_2:
                toneByte = 0x02;
                toneShowByte = Integer.valueOf("09", 16).byteValue();
                previousShow(0x10);
                clearToneBtnClick(2);
                break;
            case R.id.btn_tone_3:
                toneByte = 0x03;
                toneShowByte = Integer.valueOf("0A", 16).byteValue();
                previousShow(0x11);
                clearToneBtnClick(3);
                break;
            case R.id.btn_tone_4:
                toneByte = 0x04;
                toneShowByte = Integer.valueOf("0B", 16).byteValue();
                previousShow(0x12);
                clearToneBtnClick(4);
                break;
            case R.id.btn_tone_5:
                toneByte = 0x05;
                toneShowByte = Integer.valueOf("0C", 16).byteValue();
                previousShow(0x13);
                clearToneBtnClick(5);
                break;
            case R.id.btn_show:
                // Toggles the show. When active, it sends the two bytes 0x05,0x16; otherwise it
                // sends 0x05, toneShowByte, musicByte, for example 0x05,0x08,0x06 for tone 1 with
                // btn_game_2's song. The button's background follows the new state.
                if (isShowing) {
                    isShowing = false;

                    byte[] bytes = new byte[2];
                    bytes[0] = 5;
                    bytes[1] = (byte) 0x16;
                    Intent intent = new Intent("com.by.ble.action.write");
                    intent.putExtra("text", bytes);
                    sendBroadcast(intent);
                    musicShow.setBackgroundResource(R.drawable.btn_game_show);
                } else {
                    isShowing = true;
                    byte[] bytes = new byte[3];
                    bytes[0] = 0x05;
                    bytes[1] = toneShowByte;
                    bytes[2] = musicByte;
                    Intent intent = new Intent("com.by.ble.action.write");
                    intent.putExtra("text", bytes);
                    sendBroadcast(intent);
                    musicShow.setBackgroundResource(R.drawable.btn_game_stop);
                }

                break;
            case R.id.btn_return:
                // Closing the popup clears the song highlights but leaves rhythmList and i in
                // place, so later 0xBB replies keep advancing the sequence.
                clearBtnClick();
                mPopWindow.dismiss();
                break;
        }
    }

    /**
     * Records the chosen tone, resets every tone background before highlighting one, and clears
     * the show state. A value outside 1 to 5 leaves no tone highlighted.
     */
    private void clearToneBtnClick(int i) {
        btnTone = i;

        btnTone1.setBackgroundResource(R.drawable.btn_game_piano);
        btnTone2.setBackgroundResource(R.drawable.btn_game_box);
        btnTone3.setBackgroundResource(R.drawable.btn_game_electronic_organ);
        btnTone4.setBackgroundResource(R.drawable.btn_game_guitar);
        btnTone5.setBackgroundResource(R.drawable.btn_game_string);
        isShowing = false;
        if (musicShow != null) {
            musicShow.setBackgroundResource(R.drawable.btn_game_show);
        }
        switch (i) {
            case 1:
                btnTone1.setBackgroundResource(R.mipmap.music_btn_piano_click);
                break;
            case 2:
                btnTone2.setBackgroundResource(R.mipmap.music_btn_music_box_click);
                break;
            case 3:
                btnTone3.setBackgroundResource(R.mipmap.music_btn_electronic_organ_click);
                break;
            case 4:
                btnTone4.setBackgroundResource(R.mipmap.music_btn_cuitar_click);
                break;
            case 5:
                btnTone5.setBackgroundResource(R.mipmap.music_btn_string_click);
                break;
        }

        // Restarts from the first value with the new toneByte. The broadcast is posted 20 ms later
        // on the UI thread, so the previousShow message sent just before in onClick goes out
        // first. This requires a non-empty rhythmList.
        this.i = 0;
        byte[] bytes = {0x05, toneByte, rhythmList.get(0).byteValue()};
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        btnTone1.postDelayed(() -> sendBroadcast(intent), 20);
    }

    /**
     * Restores every song button to its unselected drawable. It is called before a new song is
     * highlighted and when the popup is closed.
     */
    private void clearBtnClick() {
        btnGame1.setBackgroundResource(R.drawable.btn_game_xingxing);
        btnGame2.setBackgroundResource(R.drawable.btn_game_birthday);
        btnGame3.setBackgroundResource(R.drawable.btn_game_yang);
        btnGame4.setBackgroundResource(R.drawable.btn_game_fen);
        btnGame5.setBackgroundResource(R.drawable.btn_game_ling);
        btnGame6.setBackgroundResource(R.drawable.btn_game_huan);
        btnGame7.setBackgroundResource(R.drawable.btn_game_shang);
        btnGame8.setBackgroundResource(R.drawable.btn_game_liang);
        btnGame9.setBackgroundResource(R.drawable.btn_game_ma);
        btnGame10.setBackgroundResource(R.drawable.btn_game_lao);
    }

    /**
     * Sends the two bytes 0x05 and i narrowed to a byte; the callers pass values from 0x0F to
     * 0x13.
     */
    private void previousShow(int i) {
        byte[] bytes = new byte[2];
        bytes[0] = 0x05;
        int x = Integer.valueOf(i);
        bytes[1] = (byte) x;
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
    }

    /**
     * Splits value on commas and parses each token as a decimal Integer into a new rhythmList; for
     * example, "1,3,5" gives [1, 3, 5]. A token with spaces or other characters makes
     * Integer.valueOf throw NumberFormatException. An entry with no tokens leaves the list empty,
     * and showPopupWindow's get(0) then fails.
     */
    public void stringToInt(String value) {
        int[] arr = new int[value.length()];
        StringTokenizer toKenizer = new StringTokenizer(value, ",");
        rhythmList = new ArrayList<>();
        while (toKenizer.hasMoreElements()) {
            Integer integer = Integer.valueOf(toKenizer.nextToken());
            rhythmList.add(integer);

        }
    }

    @Override
    protected void onPause() {
        // Set to null after unregistering, so a later onPause skips unregisterReceiver.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Sends 0x05,0x19 when the activity leaves the screen and drops the keep-screen-on flag
        // that showPopupWindow set.
        byte[] bytes = new byte[2];
        bytes[0] = 0x05;
        int x = Integer.valueOf(0x19);
        bytes[1] = (byte) x;
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        btnGame1.setKeepScreenOn(false);


        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open popup so that its window is not left attached to the finishing
        // activity.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends 0x05,0x17 each time the activity returns, then registers a fresh receiver that
        // onPause removes.
        byte[] bytes = new byte[2];
        bytes[0] = 0x05;
        int x = Integer.valueOf(0x17);
        bytes[1] = (byte) x;
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "com.by.ble.action.read.success":
                        byte[] byteArrayExtra = intent.getByteArrayExtra("read");
                        // Masking with 0xFF avoids sign extension, so a first byte of 0x05 yields
                        // "5" and 0xBB yields "bb" rather than "ffffffbb".
                        String s = Integer.toHexString(byteArrayExtra[0] & 0xFF);
                        if (s.equals("5")) {
                            String s1 = Integer.toHexString(byteArrayExtra[1] & 0xFF);
                            if (s1.equals("bb")) {
                                if (rhythmList != null) {
                                    if (rhythmList.size() > 0) {
                                        // Advances to the next value and wraps. With four values
                                        // and i at 3, i becomes 4, which is not below the size, so
                                        // it returns to 0 and the song repeats. Values above 127
                                        // become negative bytes through byteValue() but keep their
                                        // low eight bits.
                                        i = i + 1;
                                        if (i >= rhythmList.size()) {
                                            i = 0;
                                        }
                                        byte[] bytes = {0x05, toneByte, rhythmList.get(i).byteValue()};
                                        Intent intent1 = new Intent("com.by.ble.action.write");
                                        intent1.putExtra("text", bytes);
                                        sendBroadcast(intent1);
                                    }
                                }
                            }
                            // A 0xCC reply marks the show as ended and, once a popup has been
                            // created, restores the show button's drawable.
                            if (s1.equals("cc")) {
                                isShowing = false;
                                if (musicShow != null) {
                                    musicShow.setBackgroundResource(R.drawable.btn_game_show);
                                }
                            }

                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.read.success");
        registerReceiver(broadcastReceiver, intentFilter);


    }

    /**
     * Starts the chosen song and builds a new popup. It keeps the screen on, clears isShowing,
     * resets i and broadcasts 0x05, toneByte and the first rhythm value, so rhythmList must
     * already hold at least one value.
     */
    private void showPopupWindow() {
        btnGame1.setKeepScreenOn(true);
        isShowing = false;
        byte[] bytes = new byte[3];
        bytes[0] = 0x05;
        i = 0;
        bytes[1] = toneByte;
        bytes[2] = rhythmList.get(i).byteValue();

        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        // Any previous popup is dismissed before the tone-button fields are reassigned to the new
        // one, so only one popup is shown at a time.
        if (null != mPopWindow) {
            mPopWindow.dismiss();
            mPopWindow = null;


        }
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
// 设置菜单的宽度和高度
        View popupwindow_view = getLayoutInflater()
                .inflate(R.layout.game_popup, null);
        // Width is 370 dp converted with the density, for example 740 px at density 2.0. Height
        // fills the parent, and the constructor's focusable true is overridden just below.
        mPopWindow = new PopupWindow(popupwindow_view, (int) (370 * scale),
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 控制键盘是否可以获得焦点
        mPopWindow.setFocusable(false);
        // 设置popupwindow外部可点击
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);

        ImageView imageView = (ImageView) popupwindow_view
                .findViewById(R.id.img_music);
        TranslateAnimation transAnimation = (TranslateAnimation) AnimationUtils
                .loadAnimation(RhythmActivity.this, R.anim.translate_hand);
        imageView.startAnimation(transAnimation);
        // The show view, the return view and the animated image all send their clicks to onClick.
        // img_music has no case there, so clicking it does nothing.
        musicShow = (Button) popupwindow_view.findViewById(R.id.btn_show);
        TextView btnReturn = (TextView) popupwindow_view
                .findViewById(R.id.btn_return);

        imageView.setOnClickListener(this);
        musicShow.setOnClickListener(this);
        btnReturn.setOnClickListener(this);

        btnTone1 = (Button) popupwindow_view
                .findViewById(R.id.btn_tone_1);
        btnTone2 = (Button) popupwindow_view
                .findViewById(R.id.btn_tone_2);
        btnTone3 = (Button) popupwindow_view
                .findViewById(R.id.btn_tone_3);
        btnTone4 = (Button) popupwindow_view
                .findViewById(R.id.btn_tone_4);
        btnTone5 = (Button) popupwindow_view
                .findViewById(R.id.btn_tone_5);

        btnTone1.setOnClickListener(this);
        btnTone2.setOnClickListener(this);
        btnTone3.setOnClickListener(this);
        btnTone4.setOnClickListener(this);
        btnTone5.setOnClickListener(this);
        // A freshly inflated popup shows the default tone backgrounds, so the remembered btnTone
        // is highlighted again.
        switch (btnTone) {
            case 1:
                btnTone1.setBackgroundResource(R.mipmap.music_btn_piano_click);
                break;
            case 2:
                btnTone2.setBackgroundResource(R.mipmap.music_btn_music_box_click);
                break;
            case 3:
                btnTone3.setBackgroundResource(R.mipmap.music_btn_electronic_organ_click);
                break;
            case 4:
                btnTone4.setBackgroundResource(R.mipmap.music_btn_cuitar_click);
                break;
            case 5:
                btnTone5.setBackgroundResource(R.mipmap.music_btn_string_click);
                break;
        }

        // Shown in btnGame1's window with bottom gravity and an x offset of half the display
        // width.
        mPopWindow.showAtLocation(btnGame1, Gravity.BOTTOM, width / 2, 0);

    }


}
