/*
 * Lets the user build an ordered program of numbered actions in a seven-column grid by tapping
 * entries of a horizontal picker, then plays that program step by step by writing two-byte
 * commands in "com.by.ble.action.write" broadcasts and reacting to replies in
 * "com.by.ble.action.read.success" broadcasts. Pressing play sends a start command. A "dd" reply
 * sends the chosen music byte and the first action, each "bb" reply advances to the next action,
 * and a "cc" reply or the end of the list stops the show. A per-action timer stops the show when
 * no "bb" arrives within a time set by the action's number. Programs can be saved under a name,
 * listed, loaded and deleted through greenDAO. A single shared PopupWindow field serves the save,
 * list, music and guided-hint popups, and dispatchTouchEvent walks the hint tour one tap at a
 * time.
 */
package com.by.happydogup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.adapter.ActionAdapter;
import com.by.happydogup.adapter.ActionGroupAdapter;
import com.by.happydogup.adapter.ChooseActionAdapter;
import com.by.happydogup.adapter.ProgrameMusicAdapter;
import com.by.happydogup.bean.ActionGroupName;
import com.by.happydogup.bean.ActionGroupNameDao;
import com.by.happydogup.bean.ActionInfo;
import com.by.happydogup.bean.ActionInfoDao;
import com.by.happydogup.bean.ProgrammeMusic;
import com.by.happydogup.utils.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 乐编程
 */
public class ProgrammeActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    @BindView(R.id.img_return_game)
    ImageView imgReturnGame;
    @BindView(R.id.action_recycler_view)
    RecyclerView actionRecyclerView;
    /**
     * Grid adapter whose data list is the program itself; playback reads it in order by position,
     * and both the play button and the save dialog refuse to act while it is empty.
     */
    ActionAdapter mAdapter;
    @BindView(R.id.choose_recycler_view)
    RecyclerView chooseRecyclerView;
    /**
     * Adapter of the horizontal picker; its items are plain action numbers, and a tap on one
     * appends a new ActionInfo to the grid through onItemClick.
     */
    ChooseActionAdapter mChooseAdapter;
    @BindView(R.id.programming_btn_play)
    ImageView btnPlay;
    @BindView(R.id.programming_btn_roll)
    ImageView programmingBtnRoll;
    @BindView(R.id.programming_btn_cancel)
    ImageView btnCancel;
    @BindView(R.id.programming_btn_file)
    ImageView btnFile;
    @BindView(R.id.programming_btn_records)
    ImageView btnRecords;
    @BindView(R.id.programming_btn_music)
    ImageView btnMusic;
    @BindView(R.id.programming_btn_hint)
    ImageView programmingBtnHint;
    @BindView(R.id.programming_relative_bg)
    RelativeLayout programmingRelativeBg;

    /**
     * Drag helper kept as a field because playback switches dragging off and stopProgramme, the
     * stop branch of onClick and the timeout switch it back on with this same helper.
     */
    ItemTouchHelper itemTouchHelper;
    private List<ActionInfo> mActionList;
    /**
     * Action numbers offered in the picker, filled once by initData before the picker adapter is
     * created in initView.
     */
    private List<Integer> mChooseActionList;
    private List<ProgrammeMusic> musicList;
    /**
     * Rebuilt each time the saved-groups popup opens; onItemChildClick reads names from it by
     * position to delete or load a group.
     */
    private ActionGroupAdapter actionGroupAdapter;
    private ArrayList<String> actionGroupList;
    /**
     * Application object whose programme-play flag is set while a show runs, so that onItemClick
     * ignores picker taps until playback ends.
     */
    BaseApplication baseApplication;
    /**
     * True between pressing play and the end of the show; a "bb" reply advances the program only
     * while this is set.
     */
    boolean isStart;
    /**
     * Music number sent as the second byte of [1, musicByte] when the device replies "dd"; it
     * starts at 30, the index of the first music-list entry, and changes when an entry is tapped
     * in the music popup.
     */
    private byte musicByte = Integer.valueOf(30).byteValue();
    /**
     * Created in every onResume and unregistered and cleared in onPause, so replies are only
     * handled while the activity is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * One field shared by every popup in this activity; each hint method dismisses whatever it
     * holds before showing a new one, and dispatchTouchEvent treats a non-null value during the
     * tour as the hint on screen.
     */
    private PopupWindow mPopWindow;
    private ActionGroupNameDao actionGroupNameDao;
    private ActionInfoDao actionInfoDao;
    private Animation animation;
    /**
     * Position in the grid of the action being played; the play button resets it to 0, each "bb"
     * reply adds one, and sendAction scrolls to, animates and sends the item at this position.
     */
    private int i;
    /**
     * Grid cell being pulsed for the current action; it can be null when that position has no
     * laid-out view, so every use checks for null first.
     */
    View image;
    /**
     * Reused buffer and intent for the [1, 241], [1, 242] and some [1, 170] and [1, 15] writes;
     * other writes build their own local arrays.
     */
    private byte[] bytes;
    private Intent intent;
    /**
     * Cleared when each action is sent and set by a "bb" reply; the timeout task stops the show
     * only if this is still false when it runs.
     */
    boolean isReceived;
    /**
     * Timeout watchdog for the current action; it is cancelled and rebuilt for each action and
     * cancelled by stop, play and onDestroy.
     */
    Timer timer;
    TimerTask timerTask;
    private GridLayoutManager layoutManager;
    /**
     * Keeps the full-grid toast from repeating: set when it is shown and cleared 2.5 seconds
     * later.
     */
    private boolean isToast;
    /**
     * Set when the device itself reports "cc", so that stopProgramme skips sending its own [1,
     * 170] back; stopProgramme clears it again.
     */
    private boolean isCC;
    /**
     * Step of the guided tour, 0 for the play-button hint up to 6 when the tour closes.
     */
    private int mShowPosition;
    /**
     * True while the guided tour runs; dispatchTouchEvent only advances the tour while this is set
     * and a popup is showing.
     */
    private boolean isHinting;
    /**
     * Highlight image of the tour step now showing, hidden by the next tap before the following
     * step shows its own.
     */
    private View mHintView;
    /**
     * Highlight images placed over each button during the guided tour, one per step, shown by the
     * hint popup methods.
     */
    @BindView(R.id.programming_btn_play_hint)
    ImageView btnPlayHint;
    @BindView(R.id.programming_btn_cancely_hint)
    ImageView btnCancelyHint;
    @BindView(R.id.programming_btn_file_hint)
    ImageView btnFileHint;
    @BindView(R.id.programming_btn_recordsy_hint)
    ImageView btnRecordsyHint;
    @BindView(R.id.programming_btn_musicy_hint)
    ImageView btnMusicyHint;
    @BindView(R.id.programming_btn_food_hint)
    ImageView programmingBtnFoodHint;

    /**
     * The lists are created before initData and initView because both adapters are built around
     * these same list objects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme);
        // Binding must come before initView, which uses the bound RecyclerViews.
        ButterKnife.bind(this);

        mActionList = new ArrayList<>();
        mChooseActionList = new ArrayList<>();
        musicList = new ArrayList<>();
        baseApplication = BaseApplication.getInstance();
        initData();
        initView();

    }

    private void initData() {
        // Fills the picker with 1 to 16 and skips 15, giving fifteen choices: 1 to 14 and 16.
        for (int i = 1; i < 17; i++) {
            if (i != 15) {
                mChooseActionList.add(i);
            }
        }
        // Both DAOs come from the application's shared greenDAO session and back the save, list,
        // load and delete popups.
        actionGroupNameDao = BaseApplication.getInstance().getDaoSession().getActionGroupNameDao();
        actionInfoDao = BaseApplication.getInstance().getDaoSession().getActionInfoDao();
    }

    private void initView() {
        // Seven actions per row; sendAction and MoveToPosition use this same manager to find and
        // scroll to the playing cell.
        layoutManager = new GridLayoutManager(this, 7);
        actionRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ActionAdapter(R.layout.item_action, mActionList);
        actionRecyclerView.setAdapter(mAdapter);
        // ItemDragAndSwipeCallback lets the user reorder the program by dragging on each cell's
        // image, which changes the order in which it will be played.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(actionRecyclerView);
        mAdapter.enableDragItem(itemTouchHelper, R.id.item_action_img, true);

        // Food 列表部分
        chooseRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mChooseAdapter = new ChooseActionAdapter(R.layout.item_choose_action, mChooseActionList);
        chooseRecyclerView.setAdapter(mChooseAdapter);
        // Only the picker reports plain item clicks to this activity; the grid relies on drag
        // alone.
        mChooseAdapter.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver object is created on each resume because onPause unregisters and drops
        // the previous one.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.by.ble.action.read.success":
                        byte[] bytes = intent.getByteArrayExtra("read");
                        // Replies shorter than two bytes are ignored, since both the status byte
                        // and the code byte are read below.
                        if (bytes == null || bytes.length < 2) {
                            break;
                        }
                        // The status is compared as a hex string of the unsigned byte, for example
                        // a byte of 1 gives "1"; the code byte is handled only when the status is
                        // 1.
                        String readState = Integer.toHexString(bytes[0] & 0xFF);
                        if (readState.equals("1")) {
                            // Codes are matched as lower-case hex text: a byte of -69 masks to
                            // 187, which prints as "bb".
                            String state = Integer.toHexString(bytes[1] & 0xFF);
                            switch (state) {
                                // "bb" marks the current action as answered, which stops the
                                // pending timeout from ending the show, and moves on to the next
                                // action.
                                case "bb":
                                    Log.d("haha", "sendAction: bb");
                                    isReceived = true;
                                    // With three actions, replies after positions 0 and 1 send
                                    // positions 1 and 2; the third reply makes the counter 3,
                                    // which equals the size, so the show stops.
                                    if (isStart && mAdapter != null && mAdapter.getData().size() > 0) {
                                        i++;
                                        if (image != null) {
                                            image.clearAnimation();
                                        }
                                        if (i < mAdapter.getData().size()) {
                                            sendAction();
                                        } else {
                                            stopProgramme();
                                        }
                                    }
                                    break;
                                // "dd" is the reply that actually starts playback after the play
                                // button's [1, 15] write: it first sends the chosen music and then
                                // the action at the current position, which the play button set to
                                // 0.
                                case "dd":
                                    Log.d("haha", "onReceive: dd");
                                    byte[] sendbytes = {1, musicByte};
                                    Intent sendIntent = new Intent("com.by.ble.action.write");
                                    sendIntent.putExtra("text", sendbytes);
                                    sendBroadcast(sendIntent);
                                    sendAction();
                                    break;
                                // The device ended the show itself, so isCC tells stopProgramme
                                // not to send its own stop command back.
                                case "cc":
                                    isCC = true;
                                    Log.d("haha", "onReceive: cc");
                                    stopProgramme();
                                    break;

                            }
                        }

                        break;
                }
            }
        };


        // Paired with the unregister call in onPause; registered here so that replies are only
        // handled while the activity is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.read.success");
        registerReceiver(broadcastReceiver, intentFilter);

        // Redraws the grid after returning from another screen, since the program list may have
        // been changed while the activity was away.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Each resume writes [1, 241], with 241 stored as the signed byte -15, through the shared
        // buffer and intent fields.
        bytes = new byte[2];
        bytes[0] = 1;
        bytes[1] = Integer.valueOf(241).byteValue();
        intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);

        // The guided tour runs automatically only while the stored "programme" flag is still 0;
        // once the first hint is shown the flag is set to 1, so later visits skip it until the
        // hint button is pressed.
        int anInt = (int) SPUtils.get(getApplicationContext(), "programme", 0);
        if (anInt == 0) {
            mShowPosition = 0;
            isHinting = true;
            programmingRelativeBg.setVisibility(View.VISIBLE);
            // The first hint is posted 500 ms later so the play button has been laid out and
            // getLocationOnScreen gives its real position.
            btnPlay.postDelayed(() -> {
                showHintPopupWindow(btnPlay, btnPlayHint, "选择好动作后，点击开始表演");
                SPUtils.put(getApplicationContext(), "programme", 1);
            }, 500);
        }
    }

    /**
     * Ends a show and puts the screen back in editing mode: it stops the watchdog, clears every
     * item's acted mark, switches dragging back on, restores the button images and clickability,
     * and clears the shared play flag. It is called when the last action is answered, when the
     * device sends "cc" and from onStop.
     */
    private void stopProgramme() {
        btnPlay.setKeepScreenOn(false);
        // The watchdog is cancelled first so a pending timeout cannot run the same reset a second
        // time after this stop.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.enableDragItem(itemTouchHelper, R.id.item_action_img, true);
            if (mAdapter.getData().size() > 0) {
                List<ActionInfo> data = mAdapter.getData();
                // Every item is marked not acted so that the grid shows no played marks when the
                // next show starts.
                for (ActionInfo datum : data) {
                    datum.setIsActed(false);
                }
                mAdapter.notifyDataSetChanged();
            }

        }
        if (image != null) {
            image.clearAnimation();
        }
        btnPlay.setImageResource(R.drawable.btn_programe_play);
        programmingBtnRoll.setVisibility(View.INVISIBLE);
        isStart = false;
        programmingBtnRoll.clearAnimation();
        btnCancel.setImageResource(R.drawable.btn_programe_delete);
        btnFile.setImageResource(R.drawable.btn_programe_save);
        btnRecords.setImageResource(R.drawable.btn_programe_record);
        btnMusic.setImageResource(R.drawable.btn_programe_music);
        btnCancel.setClickable(true);
        btnFile.setClickable(true);
        btnRecords.setClickable(true);
        btnMusic.setClickable(true);
        programmingBtnHint.setClickable(true);
        // Clearing the shared flag lets onItemClick add picker actions to the program again.
        baseApplication.setProgramePlay(false);
        // Redraws the picker so that it reflects the changed play flag.
        mChooseAdapter.notifyDataSetChanged();


        byte[] bytes = new byte[2];
        bytes[0] = 1;
        bytes[1] = Integer.valueOf(170).byteValue();
        Intent intent1 = new Intent("com.by.ble.action.write");
        intent1.putExtra("text", bytes);
        // [1, 170], with 170 stored as the signed byte -86, is sent only when the stop did not
        // come from the device's own "cc" reply; the flag is then cleared for the next show.
        if (!isCC)
            sendBroadcast(intent1);
        isCC = false;
    }


    @Override
    protected void onPause() {
        // The receiver is unregistered before super.onPause, and the field is nulled so that a
        // second pause does not unregister it twice.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onPause();
    }

    /**
     * Leaving the screen sends [1, 242] and then runs stopProgramme, which also sends [1, 170]
     * unless the device had just reported "cc".
     */
    @Override
    protected void onStop() {
        btnPlay.setKeepScreenOn(false);
        isStart = false;
        baseApplication.setProgramePlay(false);
        bytes = new byte[2];
        bytes[0] = 1;
        bytes[1] = Integer.valueOf(242).byteValue();
        intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        stopProgramme();
        super.onStop();
    }

    @OnClick({R.id.img_return_game, R.id.programming_btn_play, R.id.programming_btn_records, R.id.programming_btn_file, R.id.programming_btn_roll, R.id.programming_btn_cancel, R.id.programming_btn_music, R.id.programming_btn_hint, 2131296571})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
            // The play button and the spinning ring over it share one handler that toggles between
            // starting and stopping the show; with an empty program it only shows a toast.
            case R.id.programming_btn_play:
            case R.id.programming_btn_roll:
                if (mAdapter.getData().size() > 0) {
                    // Any watchdog left from an earlier action is cancelled before either branch,
                    // and the position is reset so that the next show starts from the first
                    // action.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        timerTask.cancel();
                        timerTask = null;
                    }
                    i = 0;
                    // Stop branch: it repeats the resets of stopProgramme but always sends [1,
                    // 170], even when the device had reported "cc".
                    if (isStart) {
                        btnPlay.setKeepScreenOn(false);
                        if (image != null) {
                            image.clearAnimation();
                        }
                        mAdapter.enableDragItem(itemTouchHelper, R.id.item_action_img, true);
                        List<ActionInfo> data = mAdapter.getData();
                        for (ActionInfo datum : data) {
                            datum.setIsActed(false);
                        }
                        mAdapter.notifyDataSetChanged();
                        bytes = new byte[2];
                        bytes[0] = 1;
                        bytes[1] = Integer.valueOf(170).byteValue();
                        intent = new Intent("com.by.ble.action.write");
                        intent.putExtra("text", bytes);
                        sendBroadcast(intent);
                        btnPlay.setImageResource(R.drawable.btn_programe_play);
                        programmingBtnRoll.setVisibility(View.INVISIBLE);
                        isStart = false;
                        programmingBtnRoll.clearAnimation();
                        btnCancel.setImageResource(R.drawable.btn_programe_delete);
                        btnFile.setImageResource(R.drawable.btn_programe_save);
                        btnRecords.setImageResource(R.drawable.btn_programe_record);
                        btnMusic.setImageResource(R.drawable.btn_programe_music);
                        btnCancel.setClickable(true);
                        btnFile.setClickable(true);
                        btnRecords.setClickable(true);
                        btnMusic.setClickable(true);
                        programmingBtnHint.setClickable(true);
                        baseApplication.setProgramePlay(false);
                        mChooseAdapter.notifyDataSetChanged();
                    } else {
                        // Start branch: dragging is switched off so that the order cannot change
                        // mid-show, and the screen is kept on while it runs.
                        mAdapter.disableDragItem();
                        btnPlay.setKeepScreenOn(true);
                        // Only [1, 15] is sent here; the first action is not sent until the device
                        // answers "dd", which the receiver handles.
                        bytes = new byte[2];
                        bytes[0] = 1;
                        bytes[1] = Integer.valueOf(15).byteValue();
                        Intent sendIntent = new Intent("com.by.ble.action.write");
                        sendIntent.putExtra("text", bytes);
                        sendBroadcast(sendIntent);
                        btnPlay.setImageResource(R.mipmap.programming_btn_stop);


                        isStart = true;
                        programmingBtnRoll.setVisibility(View.VISIBLE);
                        animation = AnimationUtils.loadAnimation(ProgrammeActivity.this, R.anim.anim_round_rotate);
                        programmingBtnRoll.startAnimation(animation);
                        btnCancel.setImageResource(R.mipmap.programming_btn_cancel_dark);
                        btnFile.setImageResource(R.mipmap.programming_btn_storage_dark);
                        btnRecords.setImageResource(R.mipmap.programming_btn_record_dark);
                        btnMusic.setImageResource(R.mipmap.programming_btn_music_dark);
                        btnCancel.setClickable(false);
                        btnFile.setClickable(false);
                        btnRecords.setClickable(false);
                        btnMusic.setClickable(false);
                        programmingBtnHint.setClickable(false);
                        // While set, picker taps are ignored by onItemClick, so the program cannot
                        // grow mid-show.
                        baseApplication.setProgramePlay(true);

                        mChooseAdapter.notifyDataSetChanged();

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            timerTask.cancel();
                            timerTask = null;
                        }
                    }
                } else {
                    Toast.makeText(this, "请先添加动作", Toast.LENGTH_SHORT).show();
                }
                break;
            // Removes the newest action only, the last cell of the grid; pressing it on an empty
            // grid does nothing.
            case R.id.programming_btn_cancel:
                if (mAdapter.getItemCount() > 0) {
                    mAdapter.remove(mAdapter.getItemCount() - 1);
                }
                break;
            // Restarts the guided tour from its first step, whatever the stored "programme" flag
            // says.
            case R.id.programming_btn_hint:
                mShowPosition = 0;
                isHinting = true;
                programmingRelativeBg.setVisibility(View.VISIBLE);
                showHintPopupWindow(btnPlay, btnPlayHint, "选择好动作后，点击开始表演");
                break;
            // Saving an empty program is refused with a toast, so every saved group holds at least
            // one action.
            case R.id.programming_btn_file:
                if (mAdapter.getData().size() > 0) {
                    showPopupWindow();
                } else {
                    Toast.makeText(this, "请先添加动作", Toast.LENGTH_SHORT).show();
                }
                break;
            // The saved-groups popup shows its own toast and opens nothing when no group has been
            // saved yet.
            case R.id.programming_btn_records:
                showActionGroupPopupWindow();
                break;
            case R.id.programming_btn_music:
                showMusicGroupPopupWindow();
                break;
        }
    }

    /**
     * Plays the action at the current position: it scrolls the grid to the cell, pulses it, sends
     * [1, action number] and arms a watchdog that ends the show if no "bb" reply arrives in time.
     * It is called by the "dd" reply for the first action and by each "bb" reply for the following
     * ones.
     */
    private void sendAction() {
        // Cleared before sending, so that only a "bb" that arrives after this action was sent
        // stops the new watchdog from ending the show.
        isReceived = false;
        // From the second action on, the grid is redrawn so that the previous action's acted mark
        // shows.
        if (i != 0) {
            mAdapter.notifyDataSetChanged();
        }
        MoveToPosition(layoutManager, actionRecyclerView, i);
        // May return null when the cell is not laid out yet; the pulse is then skipped but the
        // command is still sent.
        image = layoutManager.findViewByPosition(i);
        // Shrinks the cell to 90 percent about its centre every 300 ms, repeating until a reply,
        // stop or timeout clears it.
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setFillAfter(false);
        mScaleAnimation.setDuration(300);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);
        mScaleAnimation.setRepeatMode(Animation.RESTART);
        if (image != null) {
            image.startAnimation(mScaleAnimation);
        }

        try {
            if (mAdapter.getItemCount() > 0) {
                byte[] bytes = new byte[2];
                bytes[0] = 1;
                ActionInfo actionInfo;
                // The position is read before use; an out-of-range position would throw and land
                // in the catch at the end of this method.
                actionInfo = mAdapter.getItem(i);
                if (actionInfo != null) {
                    int index = actionInfo.getIndex();
                    // Marked as acted now so the next redraw shows it played; every stop path
                    // clears these marks again.
                    actionInfo.setIsActed(true);
                    if (index < 10) {
                        // Formatting as two decimal digits and reading them back as hex leaves 0
                        // to 9 unchanged, for example 7 becomes "07" and then 0x07; indexes of 10
                        // and above are cast directly, so 16 is sent as 0x10 and is not read
                        // as sixteen in hex digits.
                        bytes[1] = (byte) Integer.parseInt(String.format("%02d", index), 16);
                    } else {
                        bytes[1] = (byte) index;
                    }
                    Intent intent = new Intent("com.by.ble.action.write");
                    intent.putExtra("text", bytes);
                    // The write is posted 30 ms later on the grid's view queue instead of being
                    // sent at once; the watchdog below starts counting immediately.
                    actionRecyclerView.postDelayed(() -> sendBroadcast(intent),30);

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        timerTask.cancel();
                        timerTask = null;
                    }

                    // Each action gets a fresh Timer and task, so at most one watchdog is live at
                    // any time.
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("haha", "sendAction: " + isReceived);
                            // The task runs on the Timer's own thread, so the check and the UI
                            // reset are moved onto the main thread.
                            runOnUiThread(() -> {
                                // Only a missing "bb" ends the show; when the reply did arrive the
                                // task does nothing, and the next sendAction or stop cancels it.
                                if (!isReceived) {
                                    if (image != null) {
                                        image.clearAnimation();
                                    }
                                    btnPlay.setKeepScreenOn(false);
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter.enableDragItem(itemTouchHelper, R.id.item_action_img, true);
                                        if (mAdapter.getData().size() > 0) {
                                            List<ActionInfo> data = mAdapter.getData();
                                            for (ActionInfo datum : data) {
                                                datum.setIsActed(false);
                                            }
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // The timeout sends [1, 170] and repeats the stop resets
                                    // itself, then cancels its own timer so it does not run again.
                                    byte[] bytes = {1, Integer.valueOf(170).byteValue()};
                                    Intent stopIntent = new Intent("com.by.ble.action.write");
                                    stopIntent.putExtra("text", bytes);
                                    sendBroadcast(stopIntent);
                                    btnPlay.setImageResource(R.drawable.btn_programe_play);
                                    programmingBtnRoll.setVisibility(View.INVISIBLE);
                                    isStart = false;
                                    programmingBtnRoll.clearAnimation();
                                    btnCancel.setImageResource(R.drawable.btn_programe_delete);
                                    btnFile.setImageResource(R.drawable.btn_programe_save);
                                    btnRecords.setImageResource(R.drawable.btn_programe_record);
                                    btnMusic.setImageResource(R.drawable.btn_programe_music);
                                    btnCancel.setClickable(true);
                                    btnFile.setClickable(true);
                                    btnRecords.setClickable(true);
                                    btnMusic.setClickable(true);
                                    programmingBtnHint.setClickable(true);
                                    baseApplication.setProgramePlay(false);
                                    mChooseAdapter.notifyDataSetChanged();
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                        timerTask.cancel();
                                        timerTask = null;
                                    }

                                }
                            });
                        }
                    };
                    // 动作超时未收到回复时停止表演，延时按动作长短而定
                    long delay = 6000;
                    // After the first delay the task repeats every 2 seconds until cancelled, so
                    // later runs after a missed reply also find isReceived false.
                    long period = 2000;
                    // The first check waits by action number: 3 waits 25000 ms, 7 waits 12000 ms,
                    // 8 and 9 wait 9000 ms, 5, 6, 16 and 19 wait 8000 ms, and any other number
                    // waits 6000 ms.
                    switch (index) {
                        case 16:
                        case 19:
                            delay = 8000;
                            break;
                        case 5:
                        case 6:
                            delay = 8000;
                            break;
                        case 7:
                            delay = 12000;
                            break;
                        case 8:
                        case 9:
                            delay = 9000;
                            break;
                        case 3:
                            delay = 25000;
                            Log.d("haha", "sendAction: " + index);
                            break;
                        default:
                            Log.d("haha", "sendAction: " + "6000");
                            delay = 6000;
                            break;

                    }
                    timer.schedule(timerTask, delay, period);

                }
            }
        } catch (Exception e) {
            // Any failure while sending is only printed; the show is neither advanced nor stopped
            // here.
            e.printStackTrace();
        }
    }

    /**
     * Opens a full-screen dialog that stores the current program under a typed name, with one name
     * record and a copy of each action tagged with that name.
     */
    private void showPopupWindow() {
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        View contentView = getLayoutInflater().inflate(R.layout.programe_action_list_popup, null);

        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);

        EditText actionGroupName = contentView.findViewById(R.id.action_group_name);
        contentView.findViewById(R.id.cancle_save).setOnClickListener(v -> {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
                mPopWindow = null;
            }
        });
        contentView.findViewById(R.id.sure_save).setOnClickListener(v -> {
            String nameString = actionGroupName.getText().toString();
            // An empty name is refused with a toast and the dialog stays open.
            if (nameString.length() > 0) {
                // Names must be unique: if any stored group already has this name, nothing is
                // written and a toast is shown.
                List<ActionGroupName> list = actionGroupNameDao.queryBuilder().where(ActionGroupNameDao.Properties.Name.eq(nameString)).build().list();
                if (list.size() > 0) {
                    Toast.makeText(ProgrammeActivity.this, "已经有这个组合啦", Toast.LENGTH_SHORT).show();
                } else {
                    // The group record is written before its actions; each action refers to its
                    // group by name only.
                    ActionGroupName groupName = new ActionGroupName(nameString, SystemClock.currentThreadTimeMillis());
                    actionGroupNameDao.insert(groupName);
                    List<ActionInfo> actionInfoList = mAdapter.getData();
                    // Each action is saved as a copy that gets the wall-clock time plus its
                    // position as its id, for example 5000 ms gives 5001, 5002 and so on, and its group
                    // name tells which group it belongs to. The grid's own objects keep their ids:
                    // greenDAO holds them under the ids of a group saved or loaded before.
                    int i = 0;
                    // The running counter starts at 1, so even the first copy's id differs from
                    // the plain clock value.
                    for (ActionInfo actionInfo : actionInfoList) {
                        i++;
                        long id = System.currentTimeMillis();
                        actionInfoDao.insert(new ActionInfo(id + i, actionInfo.getName(), actionInfo.getIndex(), actionInfo.getIsActed(), nameString));
                    }
                    // The dialog closes only after a successful save; an error toast leaves it
                    // open for another name.
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            } else {
                Toast.makeText(ProgrammeActivity.this, "请填写名字", Toast.LENGTH_SHORT).show();
            }
        });

        mPopWindow.showAtLocation(btnRecords, Gravity.CENTER, width, 0);
    }

    /**
     * Lists the saved group names in a full-screen popup; tapping a name loads that program and
     * the delete icon removes it, both through onItemChildClick.
     */
    private void showActionGroupPopupWindow() {
        List<ActionGroupName> actionNameList = actionGroupNameDao.queryBuilder().build().list();
        // With no saved groups only a toast is shown and no popup is created.
        if (actionNameList.size() > 0) {
            WindowManager wm = getWindowManager();
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            View contentView = getLayoutInflater().inflate(R.layout.action_group_popup, null);

            mPopWindow = new PopupWindow(contentView, width, height, true);
            mPopWindow.setFocusable(true);
            mPopWindow.setTouchable(true);
            mPopWindow.setOutsideTouchable(true);

            RecyclerView mRecyclerView = contentView.findViewById(R.id.action_list);
            ImageView actionReturn = contentView.findViewById(R.id.action_return);

            actionReturn.setOnClickListener(v -> {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    mPopWindow = null;
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(layoutManager);

            // The list is rebuilt from the database on every opening, so it follows deletes made
            // the last time it was open.
            actionGroupList = new ArrayList<>();
            actionGroupAdapter = new ActionGroupAdapter(R.layout.action_group_list, actionGroupList);
            mRecyclerView.setAdapter(actionGroupAdapter);

            for (ActionGroupName actionGroupName : actionNameList) {
                String name = actionGroupName.getName();
                actionGroupAdapter.addData(name);
            }
            // Child clicks come back to this activity, where onItemChildClick tells this adapter
            // apart from the music adapter by its type.
            actionGroupAdapter.setOnItemChildClickListener(this);
            actionGroupAdapter.notifyDataSetChanged();
            mPopWindow.showAtLocation(btnRecords, Gravity.CENTER, width, 0);
        } else {
            Toast.makeText(this, "还没有保存组合", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows one tour step: a small popup with the given text beside the anchor view, and the
     * highlight image for that step.
     */
    private void showHintPopupWindow(View showView, View hintView, String text) {
        // Any earlier popup, such as the previous tour step, is closed first, since every popup
        // shares this one field.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        mHintView = hintView;
        mHintView.setVisibility(View.VISIBLE);
        final float scale = getResources().getDisplayMetrics().density;
        View contentView = getLayoutInflater().inflate(R.layout.programming_hint_popup, null);

        TextView txtHint = contentView.findViewById(R.id.txt_pop_hint);
        txtHint.setText(text);
        // The popup is 195 by 75 density-independent pixels turned into pixels, so at a density of
        // 2 it is 390 by 150.
        mPopWindow = new PopupWindow(contentView, (int) (195 * scale), (int) (75 * scale), true);
        // Not focusable, so taps are not held by the popup and reach this activity, whose
        // dispatchTouchEvent advances the tour.
        mPopWindow.setFocusable(false);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        showView.getLocationOnScreen(location);

        // Placed at the anchor's right edge and raised by a third of its own height; with a 150 px
        // popup that is 50 px above the anchor's top.
        mPopWindow.showAtLocation(showView, Gravity.NO_GRAVITY, location[0] + showView.getWidth(), location[1] - mPopWindow.getHeight() / 3);
    }

    /**
     * Same as showHintPopupWindow but with the food-hint layout and placement, used for the last
     * tour step over the picker.
     */
    private void showFoodHintPopupWindow(View showView, View hintView, String text) {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        mHintView = hintView;
        mHintView.setVisibility(View.VISIBLE);
        final float scale = getResources().getDisplayMetrics().density;
        View contentView = getLayoutInflater().inflate(R.layout.programming_food_hint_popup, null);

        TextView txtHint = contentView.findViewById(R.id.txt_pop_hint);
        txtHint.setText(text);
        mPopWindow = new PopupWindow(contentView, (int) (195 * scale), (int) (75 * scale), true);
        mPopWindow.setFocusable(false);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        showView.getLocationOnScreen(location);

        // Shifted right by the popup's own width, not the anchor's, and raised by its full height
        // so it sits above the picker.
        mPopWindow.showAtLocation(showView, Gravity.NO_GRAVITY, location[0] + mPopWindow.getWidth(), location[1] - mPopWindow.getHeight());
    }

    /**
     * Same as showHintPopupWindow but with the right-hint layout, placed to the left of the anchor
     * for buttons near the right edge.
     */
    private void showRightHintPopupWindow(View showView, View hintView, String text) {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        mHintView = hintView;
        mHintView.setVisibility(View.VISIBLE);
        final float scale = getResources().getDisplayMetrics().density;
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        View contentView = getLayoutInflater().inflate(R.layout.programming_right_hint_popup, null);

        TextView txtHint = contentView.findViewById(R.id.txt_pop_hint);
        txtHint.setText(text);
        mPopWindow = new PopupWindow(contentView, (int) (195 * scale), (int) (75 * scale), true);
        mPopWindow.setFocusable(false);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        showView.getLocationOnScreen(location);

        // Moved left by three widths of the anchor; with a 60 px button the popup starts 180 px to
        // the left of it.
        mPopWindow.showAtLocation(showView, Gravity.NO_GRAVITY, location[0] - showView.getWidth() * 3, location[1] - mPopWindow.getHeight() / 3);
    }

    /**
     * Drives the guided tour: while it is running, each finger-down anywhere advances one step and
     * consumes the touch, except on the last step.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Advances only while the tour flag is set and a popup is showing; other touches
                // go to the views normally.
                if (mPopWindow != null && isHinting) {
                    // The step is bumped before the switch, so the first tap after the play hint
                    // shows step 1, the delete hint.
                    mShowPosition++;
                    mHintView.setVisibility(View.GONE);
                    // Steps 1 and 2 point at the delete and save buttons, 3 and 4 at the records
                    // and music buttons with the right-side popup, and 5 at the picker; step 6
                    // closes the tour.
                    switch (mShowPosition) {
                        case 1:
                            showHintPopupWindow(btnCancel, btnCancelyHint, "点击删除编程动作");
                            break;
                        case 2:
                            showHintPopupWindow(btnFile, btnFileHint, "点击保存编程动作");
                            break;
                        case 3:
                            showRightHintPopupWindow(btnRecords, btnRecordsyHint, "点击查看保存的记录");
                            break;
                        case 4:
                            showRightHintPopupWindow(btnMusic, btnMusicyHint, "点击选择背景音乐");
                            break;
                        case 5:
                            showFoodHintPopupWindow(chooseRecyclerView, programmingBtnFoodHint, "点击选择编程动作");
                            break;
                        // The closing step hides the dark overlay, dismisses the last hint and
                        // ends the tour; this tap then goes on to the view under it.
                        default:
                            programmingRelativeBg.setVisibility(View.GONE);
                            if (mPopWindow != null) {
                                mPopWindow.dismiss();
                                mPopWindow = null;
                                isHinting = false;
                            }
                            break;
                    }
                    // 最后一步提示结束时让这次点击继续传递
                    return mShowPosition == 6 && super.dispatchTouchEvent(ev);
                }

        }
        // Every touch outside the tour, and every finger move or release, is dispatched normally.
        return super.dispatchTouchEvent(ev);

    }

    /**
     * Shows the fixed music list; tapping an entry stores its number in musicByte, which is sent
     * when the next show's "dd" reply arrives.
     */
    private void showMusicGroupPopupWindow() {
        // A new list is made on each opening so entries are not added twice.
        musicList = new ArrayList<>();
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        View contentView = getLayoutInflater().inflate(R.layout.action_music_popup, null);

        mPopWindow = new PopupWindow(contentView, width, height, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);

        RecyclerView mRecyclerView = contentView.findViewById(R.id.action_list);
        ImageView actionReturn = contentView.findViewById(R.id.action_return);

        actionReturn.setOnClickListener(v -> {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
                mPopWindow = null;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        ProgrameMusicAdapter programeMusicAdapter = new ProgrameMusicAdapter(R.layout.programe_music_list, musicList);
        mRecyclerView.setAdapter(programeMusicAdapter);

        // Music numbers run from 30 to 35 and become the byte sent with the "dd" reply.
        programeMusicAdapter.addData(new ProgrammeMusic(30, "Beat it"));
        programeMusicAdapter.addData(new ProgrammeMusic(31, "健康歌"));
        programeMusicAdapter.addData(new ProgrammeMusic(32, "We Will Rock You"));
        programeMusicAdapter.addData(new ProgrammeMusic(33, "失恋阵线联盟"));
        programeMusicAdapter.addData(new ProgrammeMusic(34, "鬼舞步初学舞曲"));
        programeMusicAdapter.addData(new ProgrammeMusic(35, "静音"));
        // Child clicks go to onItemChildClick, which reads the tapped entry's number from this
        // adapter.
        programeMusicAdapter.setOnItemChildClickListener(this);
        programeMusicAdapter.notifyDataSetChanged();
        mPopWindow.showAtLocation(btnRecords, Gravity.CENTER, width, 0);
    }

    /**
     * 滑动切换
     * RecyclerView 移动到当前位置，将n位置移动到可视区域的第一个位置（实现在上部显示）
     */
    public static void MoveToPosition(GridLayoutManager manager, RecyclerView mRecyclerView, int n) {
        // Chooses how to bring position n into view. For example, with positions 7 to 27 visible,
        // n = 3 and n = 30 use scrollToPosition, while n = 10 is already on screen and is scrolled
        // up by its row's offset.
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();

        //然后区分情况
        if (n <= firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            mRecyclerView.scrollToPosition(n);
        }
        else if (n <= lastItem) {
            // 当要置顶的项已经在屏幕上显示时

            int top = mRecyclerView.getChildAt(n - firstItem).getTop();

            // The child index is relative to the first visible position, so n = 10 with first item
            // 7 reads child 3, and scrolling by its top offset moves that row to the top of the
            // grid.
            mRecyclerView.scrollBy(0, top);
        }
        else {
            // 当要置顶的项在当前显示的最后一项的后面时
            mRecyclerView.scrollToPosition(n);
        }
    }

    /**
     * Appends the tapped picker number to the grid as a new unplayed action; the tap is ignored
     * during a show.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!baseApplication.isProgramePlay()) {
            if (mAdapter != null) {
                List<ActionInfo> actionInfoList = mAdapter.getData();
                // A new action is accepted while the grid holds fewer than 21, so the program tops
                // out at 21 actions.
                if (actionInfoList.size() < 21) {
                    // Each new action gets the uptime clock as its id, and "1" for both name and
                    // group name; its action number is the tapped picker value.
                    ActionInfo mActionInfo = new ActionInfo(SystemClock.uptimeMillis(), "1", (int) adapter.getData().get(position), false, "1");
                    mAdapter.addData(mActionInfo);

                    // Scrolls so the newly added last action is visible.
                    actionRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                } else {
                    // When the grid is full the toast is shown at most once every 2.5 seconds,
                    // however often the user taps.
                    if (!isToast) {
                        isToast = true;
                        Toast.makeText(this, "已经到最大数目了", Toast.LENGTH_SHORT).show();
                        btnPlay.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isToast = false;
                            }
                        }, 2500);
                    }
                }
            }
        }
    }

    /**
     * Handles the icons inside rows of the saved-groups and music popups; the adapter's type
     * decides which popup the tap came from.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter instanceof ActionGroupAdapter) {
            // The group name is read from the saved-groups adapter by position before either
            // action runs.
            String nameString = actionGroupAdapter.getItem(position);

            switch (view.getId()) {
                case R.id.action_delete:
                    // Delete removes every name record that matches and takes the row out of the
                    // list, then removes every action saved under that name.
                    List<ActionGroupName> listActionName = actionGroupNameDao.queryBuilder().where(ActionGroupNameDao.Properties.Name.eq(nameString)).build().list();
                    if (listActionName.size() > 0) {
                        for (ActionGroupName actionGroupName : listActionName) {
                            actionGroupNameDao.delete(actionGroupName);
                        }
                        actionGroupAdapter.remove(position);
                    }
                    // The actions are queried and deleted even when no name record matched.
                    List<ActionInfo> actionInfoList = actionInfoDao.queryBuilder().where(ActionInfoDao.Properties.ActionGroupName.eq(nameString)).build().list();
                    if (actionInfoList != null) {
                        for (ActionInfo actionInfo : actionInfoList) {
                            actionInfoDao.delete(actionInfo);
                        }
                    }
                    break;
                case R.id.action_name:
                    // Load replaces the whole program with the actions saved under this name.
                    List<ActionInfo> actionInfo = actionInfoDao.queryBuilder().where(ActionInfoDao.Properties.ActionGroupName.eq(nameString)).build().list();
                    // The grid's backing list is cleared in place before the saved actions are
                    // added one by one.
                    mAdapter.getData().clear();
                    for (ActionInfo info : actionInfo) {
                        mAdapter.addData(info);
                    }
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }

                    break;
            }
        } else if (adapter instanceof ProgrameMusicAdapter) {
            // Only a tap on the entry's name selects music; other child views of the row are
            // ignored.
            int id = view.getId();
            if (id == R.id.action_name) {
                ProgrammeMusic programmeMusic = ((ProgrameMusicAdapter) adapter).getItem(position);
                if (programmeMusic != null) {
                    int index = programmeMusic.getIndex();
                    // The stored music byte changes now, but it is sent only when the next show's
                    // "dd" reply arrives.
                    musicByte = Integer.valueOf(index).byteValue();
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The watchdog is cancelled here as well, so no timeout task is still scheduled once the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

}
