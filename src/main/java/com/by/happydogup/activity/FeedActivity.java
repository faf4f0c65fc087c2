/*
 * Runs the pet-feeding screen, where a food icon dragged onto the dog changes its hunger, health
 * and mood, kept in a HappyDog record through HappyDogDao. onResume loads the record and replays
 * decay for the minutes since onStop last saved it. It then ticks dogDataRun once a minute through
 * a Timer, and onStop saves the record again. Each feed sends a two-byte write broadcast and stays
 * open until a read-success broadcast or FeedTimeoutTask closes it. Both the tick and a feed
 * result can put the dog into a dead state, shown with a tombstone and a re-adopt button.
 */
package com.by.happydogup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.bean.Food;
import com.by.happydogup.bean.HappyDog;
import com.by.happydogup.bean.HappyDogDao;
import com.by.happydogup.utils.SPUtils;
import com.by.happydogup.view.MoveImageHorizontalView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the touch listener of every food icon, so onTouch receives the icon being dragged
 * as its view argument.
 */
public class FeedActivity extends AppCompatActivity implements View.OnTouchListener {

    @BindView(R.id.img_return_game)
    ImageView imgReturnGame;
    @BindView(R.id.img_feed_dog)
    ImageView imgFeedDog;
    /**
     * Replaced each time imgFeedDog gets a new animated drawable; start() must be called on the
     * current one or its frames do not play.
     */
    AnimationDrawable animationDrawable;

    @BindView(R.id.progress_bar_hunger)
    ProgressBar progressBarHunger;
    @BindView(R.id.progress_bar_healthy)
    ProgressBar progressBarHealthy;
    @BindView(R.id.progress_bar_mood)
    ProgressBar progressBarMood;
    @BindView(R.id.progress_bar_grow)
    ProgressBar progressBarGrow;
    @BindView(R.id.img_frame_layout)
    RelativeLayout imgFrameLayout;
    @BindView(R.id.img_feed_adopt)
    ImageView imgFeedAdopt;
    @BindView(R.id.relative_layout_bg)
    RelativeLayout relativeLayoutBg;
    @BindView(R.id.txt_day)
    TextView txtDay;
    @BindView(R.id.feed_left_arrow)
    ImageView feedLeftArrow;
    @BindView(R.id.feed_right_arrow)
    ImageView feedRightArrow;
    @BindView(R.id.feed_bar)
    ImageView feedBar;
    @BindView(R.id.img_relative_layout)
    RelativeLayout imgRelativeLayout;
    @BindView(R.id.move_horizontal_view)
    MoveImageHorizontalView moveHorizontalView;
    @BindView(R.id.img_feed_click)
    ImageView imgFeedClick;
    @BindView(R.id.txt_feed_click)
    TextView txtFeedClick;
    @BindView(R.id.img_feed_hint)
    ImageView imgFeedHint;
    @BindView(R.id.img_feed_bg)
    ImageView imgFeedBG;
    @BindView(R.id.img_feed_readopt)
    ImageView imgFeedReadopt;
    @BindView(R.id.relative_layout_feed_hand)
    RelativeLayout relativeLayoutFeedHand;
    @BindView(R.id.feed_hand_1)
    ImageView feedHand2;
    @BindView(R.id.feed_hand_text)
    TextView feedHandText;
    @BindView(R.id.feed_introduce_bg)
    ImageView feedIntroduceBg;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so the drag's start coordinates are recorded
     * only once per press.
     */
    private boolean isPressd = false;
    /**
     * Floating copy of the dragged icon, added to imgFrameLayout on the first move past the
     * threshold and removed by resetLocation on release.
     */
    private ImageView tempView;
    /**
     * Icon being dragged; it is hidden while its copy moves and made visible again in
     * resetLocation.
     */
    private View startView;
    private PopupWindow mPopWindow;
    /**
     * Minute-tick timer; onResume and adoptDog call cancelTimer before creating a new one, and
     * onStop cancels it.
     */
    private Timer timer;
    private TimerTask timerTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        ButterKnife.bind(this);
        // initData must run before the addView loop below, which reads foodList by index.
        initData();
        imgFeedDog.setImageResource(R.drawable.anim_feed);
        // The cast requires anim_feed to be an animation-list drawable.
        animationDrawable = (AnimationDrawable) imgFeedDog.getDrawable();
        animationDrawable.start();
        foodImgList = new ArrayList<>();
        for (int i = 1; i < 28; i++) {
            foodImgList.add(i);
        }
        Collections.shuffle(foodImgList);
        // setView looks up this array at a Food's index minus one, so it needs an entry for each
        // index from 1 to 27.
        foodStrings = getResources().getStringArray(R.array.feed_food);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;//屏幕的宽(px)
        int screenHeight = dm.heightPixels; //高(px)
        // Each icon slot is 1/9.5 of the screen width; at 1080 px that is 113 px, so the 27 slots
        // span about 2.8 screen widths.
        itemWidth = (int) (screenWidth / 9.5);

        scale = getResources().getDisplayMetrics().density;
        // scale must be set before the loop, since addView sizes every icon in dp; 36 dp at
        // density 3 is 108 px.
        marginBottom = (int) (36 * scale);


        // Slot i starts 12 dp from the left plus i slot widths: at density 3 and 1080 px wide,
        // slot 2 sits at 36 + 226 = 262 px.
        for (int i = 0; i < 27; i++) {
            marginLeft = (int) (12 * scale);
            marginLeft += itemWidth * i;
            addView(i, marginLeft, marginBottom);
        }

    }

    /**
     * Builds the 27 foods in a fixed table and shuffles them, so icon order differs each time the
     * screen is created, while setView still finds descriptions through each Food's getIndex().
     */
    private void initData() {
        foodList = new ArrayList<>();
        foodList.add(new Food(1, "胡萝卜", R.drawable.btn_feed_hu, R.mipmap.feed_btn_hu_click, 5, 10, 5, 0, 2));
        foodList.add(new Food(2, " 香 肠", R.drawable.btn_feed_xiang, R.mipmap.feed_btn_xiang_click, 10, 0, 10, 0, 2));
        foodList.add(new Food(3, " 鸡 肉", R.drawable.btn_feed_ji, R.mipmap.feed_btn_ji_click, 10, 5, 10, 0, 2));
        foodList.add(new Food(4, " 牛 排", R.drawable.btn_feed_niu, R.mipmap.feed_btn_niu_click, 15, 0, 10, 0, 2));
        foodList.add(new Food(5, " 猪 排", R.drawable.btn_feed_zhu, R.mipmap.feed_btn_zhu_click, 15, 0, 10, 0, 2));
        foodList.add(new Food(6, " 米 饭", R.drawable.btn_feed_mi, R.mipmap.feed_btn_mi_click, 5, 0, 5, 0, 2));
        foodList.add(new Food(7, " 包 子", R.drawable.btn_feed_baozi, R.mipmap.feed_btn_baozi_click, 5, 5, 5, 0, 2));
        foodList.add(new Food(8, " 狗 粮", R.drawable.btn_feed_gouliang, R.mipmap.feed_btn_gouliang_click, 1, 10, 5, 0, 2));
        foodList.add(new Food(9, " 骨 头", R.drawable.btn_feed_gutou, R.mipmap.feed_btn_gutou_click, 5, 5, 10, 0, 2));
        foodList.add(new Food(10, " 青 菜", R.drawable.btn_feed_qing, R.mipmap.feed_btn_qing_click, 0, 5, 0, 0, 2));
        foodList.add(new Food(11, "熟鸡蛋", R.drawable.btn_feed_dan, R.mipmap.feed_btn_dan_click, 5, 10, 5, 0, 2));
        foodList.add(new Food(12, " 蛋 糕", R.drawable.btn_feed_dangao, R.mipmap.feed_btn_dangao_click, 5, -10, 5, 0, 2));
        foodList.add(new Food(13, " 鞋 子", R.drawable.btn_feed_xiezi, R.mipmap.feed_btn_pixie_click, 0, 0, -5, 0, 4));
        foodList.add(new Food(14, " 皮 包", R.drawable.btn_feed_pibao, R.mipmap.feed_btn_pibao_click, 0, 0, -5, 0, 4));
        foodList.add(new Food(15, " 铁 钉", R.drawable.btn_feed_tieding, R.mipmap.feed_btn_tieding_click, 0, 0, -10, 0, 4));
        foodList.add(new Food(16, " 书 籍", R.drawable.btn_feed_shuji, R.mipmap.feed_btn_shuji_click, 0, 0, 0, 0, 4));
        foodList.add(new Food(17, " 香 烟", R.drawable.btn_feed_xiangyan, R.mipmap.feed_btn_xiangyan_click, 0, 0, -5, 0, 4));
        foodList.add(new Food(18, " 鱼 刺", R.drawable.btn_feed_yuci, R.mipmap.feed_btn_yuci_click, 0, -10, -10, 0, 5));
        foodList.add(new Food(19, "冰淇淋", R.drawable.btn_feed_bing, R.mipmap.feed_btn_bing_click, 0, -10, -5, 0, 5));
        foodList.add(new Food(20, " 龙 虾", R.drawable.btn_feed_xia, R.mipmap.feed_btn_xia_click, 0, -10, -5, 0, 5));
        foodList.add(new Food(21, " 洋 葱", R.drawable.btn_feed_cong, R.mipmap.feed_btn_cong_click, 0, -10, -5, 0, 5));
        foodList.add(new Food(22, " 大 蒜", R.drawable.btn_feed_suan, R.mipmap.feed_btn_suan_click, 0, -10, -5, 0, 5));
        foodList.add(new Food(23, " 葡 萄", R.drawable.btn_feed_putao, R.mipmap.feed_btn_putao_click, 0, -30, -10, 0, 5));
        foodList.add(new Food(24, " 辣 椒", R.drawable.btn_feed_lajiao, R.mipmap.feed_btn_lajiao_click, 0, -20, -5, 0, 5));
        foodList.add(new Food(25, "苹果核", R.drawable.btn_feed_pingguohe, R.mipmap.feed_btn_pingguohe_click, 0, -20, -5, 0, 5));
        foodList.add(new Food(26, " \t酒 ", R.drawable.btn_feed_jiu, R.mipmap.feed_btn_jiu_click, 0, -20, -5, 0, 5));
        foodList.add(new Food(27, "巧克力", R.drawable.btn_feed_qiao, R.mipmap.feed_btn_qiao_click, 0, -50, -50, 0, 6));
        Collections.shuffle(foodList);
    }

    @Override
    protected void onResume() {

        // Sends the two-byte message {2, 241} as a write broadcast when the screen comes forward;
        // onStop sends {2, 242}.
        int walk = Integer.valueOf(241);
        // The mask and cast keep the low 8 bits, so 241 becomes the signed byte -15.
        byte byte1 = (byte) (walk & 0xff);

        byte walkBytes[] = {(byte) 2, byte1};
        Intent walkIntent = new Intent("com.by.ble.action.write");
        walkIntent.putExtra("text", walkBytes);
        sendBroadcast(walkIntent);

        // Created anew on each resume and removed in onPause, so only one receiver is registered
        // while the screen is in front.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    case "com.by.ble.action.read.success":
                        byte[] bytes = intent.getByteArrayExtra("read");
                        // Accepts only replies whose first byte is 0x02 and second is 0xBB; other
                        // read payloads are ignored.
                        if (Integer.toHexString(bytes[0] & 0xFF).equals("2") && Integer.toHexString(bytes[1] & 0xFF).equals("bb")) {
                            // A feed clears isReceivied, and the first matching reply or
                            // FeedTimeoutTask sets it again, so only one of them ends a given
                            // feed.
                            if (!isReceivied) {
                                isReceivied = true;
                                isFeeding = false;
                                // name is set by calculateFoodByte, so the outcome check runs only
                                // after a food has been fed.
                                if (name != null) {
                                    // The dog dies when the food was 巧克力, when its health is at or
                                    // below 0, or when the last feed's clamped health was 0, e.g.
                                    // health 5 with a food health of -30 gives 0.
                                    if (name.equals("巧克力") || happyDog.getHealth() <= 0 || calculateFoodHealth <= 0) {
                                        relativeLayoutBg.setVisibility(View.GONE);
                                        imgFeedReadopt.setVisibility(View.VISIBLE);
                                        imgFeedDog.clearAnimation();
                                        imgFeedDog.setImageResource(R.mipmap.feed_grow_tombstone);
                                        progressBarHunger.setProgress(0);
                                        progressBarHealthy.setProgress(0);
                                        progressBarMood.setProgress(0);
                                        progressBarGrow.setProgress(0);
                                        happyDog.setHunger(0);
                                        happyDog.setHealth(0);
                                        happyDog.setMood(0);
                                        happyDog.setGrowUp(0f);
                                        happyDog.setIsLife(false);
                                        txtDay.setText("0天");
                                        name = null;
                                    } else {
                                        // Otherwise the eating animation is replaced by the idle
                                        // anim_feed loop.
                                        imgFeedDog.clearAnimation();
                                        imgFeedDog.setImageResource(R.drawable.anim_feed);
                                        animationDrawable = (AnimationDrawable) imgFeedDog.getDrawable();
                                        animationDrawable.start();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.by.ble.action.read.success");
        registerReceiver(broadcastReceiver, intentFilter);

        // Any timer left from an earlier resume or adoption is stopped before a new one is created
        // here.
        cancelTimer();
        timer = new Timer();
        timerTask = new DogDataTask(this);
        happyDogDao = BaseApplication.getInstance().getDaoSession().getHappyDogDao();
        // Loads every stored dog; a dead record is deleted and leaves the tombstone shown, and a
        // living one becomes happyDog.
        final List<HappyDog> list = happyDogDao.queryBuilder().list();
        if (list.size() > 0) {
            for (HappyDog happyDog1 : list) {
                if (!happyDog1.getIsLife()) {
                    happyDogDao.delete(happyDog1);
                    relativeLayoutBg.setVisibility(View.GONE);
                    imgFeedAdopt.setVisibility(View.GONE);
                    imgFeedReadopt.setVisibility(View.VISIBLE);
                    imgFeedDog.setImageResource(R.mipmap.feed_grow_tombstone);
                } else {
                    imgFeedAdopt.setVisibility(View.GONE);
                    happyDog = happyDog1;
                    setFeedProgress(progressBarHunger, happyDog.getHunger());
                    setFeedProgress(progressBarHealthy, happyDog.getHealth());
                    setFeedProgress(progressBarMood, happyDog.getMood());
                    long now = System.currentTimeMillis();
                    // Days are whole days since the epoch in UTC, so the count changes at UTC
                    // midnight; born 23:00 UTC and opened 01:00 UTC the next day gives day 1.
                    long nowDay = now / 1000 / 60 / 60 / 24;
                    long birthTime = happyDog.getBirthTime();
                    long birthDay = birthTime / 1000 / 60 / 60 / 24;
                    final long day = nowDay - birthDay;
                    if (day > 0) {
                        if (day <= 10) {
                            // Days 1 to 10 add 3 growth per day: day 10 gives 30.
                            happyDog.setGrowUp(day * 3);
                        }
                        if (day > 10 && day < 30) {
                            // Days 11 to 29 give day plus 20: day 11 gives 31, day 29 gives 49.
                            happyDog.setGrowUp(day * 1 + 20);
                        }
                        if (day >= 30 && day <= 100) {
                            // Days 30 to 100 rise from 50 to 99.98, shown as 99; past day 100 the
                            // stored value is left as it was.
                            happyDog.setGrowUp((day - 30) * 0.714f + 50f);
                        }
                    }
                    setFeedProgress(progressBarGrow, (int) happyDog.getGrowUp());
                    String dayString = day + "天";
                    txtDay.setText(dayString);
                    // A dog adopted today has day 0, which is shown as day 1.
                    if (day == 0) {
                        dayString = 1 + "天";
                        txtDay.setText(dayString);
                    }
                    // Minutes since onStop last stamped the time; 2.5 hours away gives 150 ticks
                    // of decay replayed at once, and a clock set backwards gives a negative count,
                    // which dogDataRun runs as no ticks.
                    int i = (int) ((now - happyDog.getTime()) / 1000 / 60);
                    dogDataRun(i);
                    // The first run fires at once and then every 60 s, each adding one more tick.
                    timer.schedule(timerTask, 0, 60 * 1000);
                    // Picks the status code in order: health below 30 gives 8, else hunger below 3
                    // gives 9, else mood below 30 gives 10, else 11; health 20 with mood 10 gives
                    // 8 because health is checked first.
                    if (happyDog.getHealth() < 30) {
                        foodByte = (byte) Integer.valueOf(8).intValue();
                    } else if (happyDog.getHunger() < 3) {
                        foodByte = (byte) Integer.valueOf(9).intValue();
                    } else if (happyDog.getMood() < 30) {
                        foodByte = (byte) Integer.valueOf(10).intValue();
                    } else {
                        foodByte = (byte) Integer.valueOf(11).intValue();
                    }

                    final boolean life = happyDog.getIsLife();
                    if (!life) {
                        showPopupWindow();
                        foodByte = (byte) Integer.valueOf(12).intValue();
                        relativeLayoutBg.setVisibility(View.GONE);
                        imgFeedReadopt.setVisibility(View.VISIBLE);
                        if (imgFeedDog != null) {
                            imgFeedDog.clearAnimation();
                            imgFeedDog.setImageResource(R.mipmap.feed_grow_tombstone);
                        }
                        Toast.makeText(FeedActivity.this, "狗狗死了", Toast.LENGTH_SHORT).show();
                        progressBarHunger.setProgress(0);
                        progressBarHealthy.setProgress(0);
                        progressBarMood.setProgress(0);
                        progressBarGrow.setProgress(0);
                        happyDog.setHunger(0);
                        happyDog.setHealth(0);
                        happyDog.setMood(0);
                        happyDog.setGrowUp(0f);
                        happyDog.setIsLife(false);
                        txtDay.setText("0天");
                    }

                    // Sends {2, foodByte} 50 ms later, after the {2, 241} write from the top of
                    // this method; the lambda reads the field when it runs, not when it is posted.
                    imgReturnGame.postDelayed(() -> {
                        byte foodByte[] = {(byte) 2, FeedActivity.this.foodByte};
                        Intent intent = new Intent("com.by.ble.action.write");
                        intent.putExtra("text", foodByte);
                        sendBroadcast(intent);
                    }, 50);
                }
            }
        } else {
            // With no stored dog, the stats panel and the dog image are hidden.
            relativeLayoutBg.setVisibility(View.GONE);
            imgFeedDog.setVisibility(View.INVISIBLE);
        }

        super.onResume();
    }

    /**
     * Does nothing when no timer exists; a cancelled Timer cannot take new tasks, so timer is set
     * to null for the next caller to create a fresh one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask.cancel();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters the receiver from onResume and clears the field, so a repeated pause does
        // not unregister it a second time.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The tick stops while the screen is hidden; the stamped time lets the next onResume
        // replay the missed minutes in one dogDataRun call.
        cancelTimer();
        if (happyDog != null) {
            happyDog.setTime(System.currentTimeMillis());
            happyDogDao.update(happyDog);
        }

        // Sends {2, 242}, the signed byte -14, when the screen stops.
        int unLoad = Integer.valueOf(242);
        byte byte1 = (byte) (unLoad & 0xff);

        byte foodByte[] = {(byte) 2, byte1};
        Intent i = new Intent("com.by.ble.action.write");
        i.putExtra("text", foodByte);
        sendBroadcast(i);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The feed timeout's timer is cancelled with the screen, so its thread does not outlive it.
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
            timerTask1.cancel();
            timerTask1 = null;
        }
        super.onDestroy();
    }

    /**
     * Raw screen coordinates at ACTION_DOWN, used to measure drag distance and to place the
     * floating copy.
     */
    private int startx;
    private int starty;
    private int dx;
    private int dy;
    /**
     * Set on each new press and cleared once that press has sent a feed, so one press sends at
     * most one feed message.
     */
    private boolean isSend;

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int viewId = view.getId();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Shows the pressed food's description and image even for a plain tap.
                setView(view);
                if (!isPressd) {
                    isSend = true;
                    isPressd = true;
                    startx = (int) event.getRawX();
                    starty = (int) event.getRawY();
                    // Lets the floating copy be built only once per press.
                    isCreated = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int endx = (int) event.getRawX();
                int endy = (int) event.getRawY();
                dx = endx - startx;
                dy = endy - starty;
                //判断移动是否超过10dp，解决点击事件和移动事件的冲突
                if (Math.abs(dx) > (int) (10 * scale) || Math.abs(dy) > (int) (10 * scale)) {
                    flag = 0;
                    startView = view;
                    if (isCreated) {
                        getTempview(view, startx, starty);
                        isCreated = false;
                    }
                    // While a feed is in progress the dog keeps its eating animation wherever the
                    // icon is dragged.
                    if (!isFeeding) {
                        // The drop zone lies above imgFeedBG's bottom less 20 dp and left of its
                        // right edge less 200 dp; at density 3 with bottom 900 and right 1080 that
                        // is y below 840 and x below 480. Inside it the dog shows the still image
                        // weishi_21.
                        if (endy < (imgFeedBG.getBottom() - (scale * 20)) && endx < (imgFeedBG.getRight() - (scale * 200))) {
                            imgFeedDog.setImageResource(R.mipmap.weishi_21);
                        } else {
                            imgFeedDog.setImageResource(R.drawable.anim_feed);
                            animationDrawable = (AnimationDrawable) imgFeedDog.getDrawable();
                            animationDrawable.start();
                        }
                    }
                    moveViewWithFinger(tempView, event.getRawX(), event.getRawY());
                }
                break;
            case MotionEvent.ACTION_UP:
                isPressd = false;
                int eventX = (int) event.getRawX();
                int eventY = (int) event.getRawY();
                // The same drop zone as during the move decides whether the release feeds the dog.
                if (eventY < (imgFeedBG.getBottom() - (scale * 20)) && eventX < (imgFeedBG.getRight() - (scale * 200))) {
                    Food tag = (Food) view.getTag();
                    if (tag != null) {
                        try {
                            // Checked in order: a living dog, else a toast; no feed in progress,
                            // else a toast; then a press that has not already sent.
                            if (happyDog != null && happyDog.getIsLife()) {
                                if (!isFeeding) {
                                    if (isSend) {
                                        imgFeedDog.clearAnimation();
                                        // Category 2 foods play the eating animation; every other
                                        // category plays the bad-food animation.
                                        if (tag.getCategory() == 2) {
                                            imgFeedDog.setImageResource(R.drawable.anim_feeding);
                                        } else {
                                            imgFeedDog.setImageResource(R.drawable.anim_feed_bad_food);
                                        }
                                        animationDrawable = (AnimationDrawable) imgFeedDog.getDrawable();
                                        animationDrawable.start();
                                        // calculateFoodByte must run before the array is built,
                                        // since it sets foodByte and name.
                                        calculateFoodByte(tag);
                                        byte[] foodByte = new byte[]{(byte) 2, FeedActivity.this.foodByte};
                                        Intent intent = new Intent("com.by.ble.action.write");
                                        intent.putExtra("text", foodByte);
                                        sendBroadcast(intent);
                                        // Marks the feed as open; the read-success receiver or
                                        // FeedTimeoutTask closes it.
                                        isReceivied = false;
                                        isSend = false;
                                        isFeeding = true;
                                        // A timeout left from an earlier feed is cancelled, or its
                                        // next run would close this new feed early.
                                        if (timer1 != null) {
                                            timer1.cancel();
                                            timer1 = null;
                                            timerTask1.cancel();
                                            timerTask1 = null;
                                        }
                                        timer1 = new Timer();
                                        timerTask1 = new FeedTimeoutTask(this);
                                        // First check 15 s after the feed, then every 500 ms; once
                                        // a run finds no reply and closes the feed, later runs see
                                        // isReceivied set and do nothing.
                                        timer1.schedule(timerTask1, 15 * 1000, 500);
                                    }

                                } else {
                                    Toast.makeText(FeedActivity.this, "请等待狗狗吃完再喂养", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(FeedActivity.this, "请先领养", Toast.LENGTH_SHORT).show();
                            }
                            resetLocation(tempView, event.getX(), event.getY());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // Reset on every release, dropped on the dog or not; resetLocation then removes
                // the copy and shows the icon again.
                isPressd = false;
                isCreated = false;
                flag = -1;
                resetLocation(tempView, event.getX(), event.getY());
                break;
            default:
                break;
        }

        // Returning true consumes each event, so the icon receives the whole gesture and its own
        // touch handling is skipped.
        return true;
    }

    /**
     * Dismisses any earlier popup first, so one exists at a time. The full-screen, focusable popup
     * closes from its txt_setting view and is shown 200 ms after this call through a Handler on
     * the calling thread's looper, which is the UI thread for every caller here.
     */
    final void showPopupWindow() {

        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }

        WindowManager wm = this.getWindowManager();
        final int width = wm.getDefaultDisplay().getWidth();
        final int height = wm.getDefaultDisplay().getHeight();
        View contentView = getLayoutInflater().inflate(R.layout.popup_die, null);
        mPopWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        contentView.findViewById(R.id.relative_layout_popup_app);
        View sure = contentView.findViewById(R.id.txt_setting);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mPopWindow.showAtLocation(imgReturnGame, Gravity.CENTER, width, 0);
            }
        }, 200);
    }

    private String[] foodStrings;
    private List<Integer> foodImgList;
    /**
     * Health after the last non-chocolate feed, clamped to 0..100; the receiver and
     * FeedTimeoutTask read it to decide death.
     */
    int calculateFoodHealth;
    HappyDog happyDog;
    private HappyDogDao happyDogDao;
    /**
     * True from a feed until its reply or timeout; it blocks new feeds and freezes the dog image
     * during drags.
     */
    boolean isFeeding;
    private int itemWidth;
    private int marginLeft;
    private int marginBottom;
    private float scale;
    /**
     * Second byte of the next status write, set by the checks in onResume, calculateFoodByte and
     * dogDataRun.
     */
    private byte foodByte;
    private List<Food> foodList;
    private boolean isCreated;
    /**
     * Public static: set to 0 once a drag passes the threshold and to -1 on release.
     */
    public static int flag = 0;
    private TimerTask timerTask1;
    private Timer timer1;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Shared with FeedTimeoutTask, which reads and writes it from the timer thread.
     */
    boolean isReceivied;
    /**
     * Name of the last food fed; null until the first feed and after the receiver applies a death.
     */
    String name;

    /**
     * Turns a dropped food into the status byte to send and, for most foods, applies its stat
     * changes to happyDog at once. Categories 2, 4, 5 and 6 give the bytes 2, 4, 5 and 6, and any
     * other category leaves foodByte at its previous value.
     */
    private void calculateFoodByte(Food food) {
        int hunger = food.getHunger();
        int health = food.getHealth();
        int mood = food.getMood();
        name = food.getName();
        // The count lives on the Food object, so it lasts until initData rebuilds the list when
        // the screen is created again.
        food.setCount(food.getCount() + 1);
        // A food hunger value of 100 or more gives 7 and skips both the category mapping and the
        // stat changes.
        if (hunger >= 100) {
            foodByte = (byte) Integer.valueOf(7).intValue();
        } else {
            if (food.getCategory() == 2) {
                foodByte = (byte) Integer.valueOf(2).intValue();
            } else if (food.getCategory() == 4) {
                foodByte = (byte) Integer.valueOf(4).intValue();
            } else if (food.getCategory() == 5) {
                foodByte = (byte) Integer.valueOf(5).intValue();
            } else if (food.getCategory() == 6) {
                foodByte = (byte) Integer.valueOf(6).intValue();
            }

            // A food named 蛋糕 once its spaces are removed gives 3 from its second feeding on,
            // since the count was already raised above 1.
            if (name.replace(" ", "").equals("蛋糕") && food.getCount() > 1) {
                foodByte = (byte) Integer.valueOf(3).intValue();
            }
            // 巧克力 gives 6 and leaves the stats untouched; the receiver or timeout then applies the
            // death state.
            if (name.equals("巧克力")) {
                foodByte = (byte) Integer.valueOf(6).intValue();
            } else {
                // Each stat adds the food's value and is clamped to 0..100: hunger 95 plus 15
                // gives 100, health 5 minus 30 gives 0.
                int calculateFoodHunger = calculateFood(happyDog.getHunger(), hunger);
                calculateFoodHealth = calculateFood(happyDog.getHealth(), health);
                int calculateFoodMood = calculateFood(happyDog.getMood(), mood);
                setFeedProgress(progressBarHunger, calculateFoodHunger);
                setFeedProgress(progressBarHealthy, calculateFoodHealth);
                setFeedProgress(progressBarMood, calculateFoodMood);
                happyDog.setHunger(calculateFoodHunger);
                happyDog.setHealth(calculateFoodHealth);
                happyDog.setMood(calculateFoodMood);
            }
        }
    }

    /**
     * Adds x to i and clamps the sum to 0..100: 60 + 50 gives 100, 10 - 20 gives 0.
     */
    private int calculateFood(int i, int x) {
        int sum = i + x;
        if (sum > 100) {
            sum = 100;
        }
        if (sum < 0) {
            sum = 0;
        }
        return sum;
    }

    /**
     * Sets the view to 60 dp square and centres it on the raw finger position using its current
     * laid-out size; at a laid-out width of 180 px, x 500 gives a left margin of 410.
     */
    private void moveViewWithFinger(View view, float x, float y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (60 * scale);
        params.height = (int) (60 * scale);
        params.leftMargin = (int) x - view.getWidth() / 2;
        params.topMargin = (int) y - view.getHeight() / 2;
        view.setLayoutParams(params);

    }

    /**
     * Builds the floating copy from the icon's Food, using its pressed image at 65 dp square with
     * the bottom-right corner at the press point. At density 3 a press at (600, 1500) puts its
     * top-left at (405, 1305). An icon without a Food tag still gets an empty copy, and the
     * original icon is hidden while the copy exists.
     */
    private void getTempview(View view, int startx, int starty) {

        tempView = new ImageView(this);
        Food tag = (Food) view.getTag();
        if (tag != null) {
            tempView.setTag(tag);
            tempView.setImageResource(tag.getClickImg());
            tempView.setAdjustViewBounds(true);
            tempView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        imgFrameLayout.addView(tempView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempView.getLayoutParams();
        params.width = (int) (65 * scale);
        params.height = (int) (65 * scale);
        params.leftMargin = startx - (int) (65 * scale);
        params.topMargin = starty - (int) (65 * scale);

        tempView.setLayoutParams(params);
        view.setVisibility(View.INVISIBLE);

    }


    /**
     * Removes the floating copy and shows the original icon again; x and y are not used.
     */
    private void resetLocation(View view, float x, float y) {

        imgFrameLayout.removeView(view);
        if (startView != null) {
            startView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one food icon and its name label at slot position x with bottom margin y; foodList must
     * already hold an entry at index i. The 57 dp icon is tagged with its Food for onTouch and
     * setView, and the label sits 10 dp right of the icon's left edge and 62 dp from the top.
     */
    private void addView(int i, int x, int y) {
        ImageView imageView = new ImageView(this);
        // Views are added before their layout params are read, because adding them gives them
        // RelativeLayout params to cast.
        imgRelativeLayout.addView(imageView);
        TextView textView = new TextView(this);
        imgRelativeLayout.addView(textView);


        if (foodList.size() > 0) {
            Food food = foodList.get(i);
            textView.setText(food.getName());
            imageView.setImageResource(food.getDrawable());
            imageView.setTag(food);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = (int) (57 * scale);
        params.height = (int) (57 * scale);
        params.leftMargin = x;
        params.bottomMargin = y;

        imageView.setLayoutParams(params);
        imageView.setOnTouchListener(this);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params1.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params1.height = (int) (20 * scale);
        params1.leftMargin = (int) (x + scale * 10);
        params1.topMargin = (int) (62 * scale);

        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.seek_bar_color));
        textView.getPaint().setFakeBoldText(true);
        textView.setLayoutParams(params1);
    }

    /**
     * Shows foodStrings[index - 1] and the food's image in the preview area, so food index 1 maps
     * to the first string; a view without a Food tag leaves the preview as it was.
     */
    public void setView(View view) {
        Food food = (Food) view.getTag();
        if (food != null) {
            Log.e("food", "setView: food index = " + food.getIndex());
            Log.e("food", "setView: food string = " + foodStrings[food.getIndex() - 1]);
            for (int i = 0; i < foodStrings.length; i++) {
                Log.e("food", "setView: index = " + i + " food strings = " + foodStrings[i]);

            }
            txtFeedClick.setText(foodStrings[food.getIndex() - 1]);
            imgFeedClick.setImageResource(food.getDrawable());
        }
    }

    /**
     * Ticks until the next hunger point is lost, longer as hunger falls: 70 and up gives 4, 40 to
     * 69 gives 12, 20 to 39 gives 30, below 20 gives 60. A dog at 75 loses a point every 4 ticks,
     * and on falling to 69 the next interval becomes 12.
     */
    private int getDogHugerRes(int hu) {
        if (hu >= 70) {
            return 4;
        } else if (hu < 70 && hu >= 40) {
            return 12;
        } else if (hu < 40 && hu >= 20) {
            return 30;
        } else {
            return 60;
        }
    }

    /**
     * The health countdown restarts at 10 ticks regardless of its arguments.
     */
    private int getDogHealthyRes(int hu, int he) {
        return 10;
    }

    /**
     * Hunger-driven mood countdown: 5 ticks when hunger is below 20, otherwise 15.
     */
    private int getDogMoodResHu(int hu, int mo) {
        if (hu < 20) {
            return 5;
        } else {
            return 15;
        }
    }

    /**
     * Health-driven mood countdown: always 15 ticks.
     */
    private int getDogMoodResHe(int he, int mo) {
        return 15;
    }


    /**
     * Advances the dog by time ticks, each decrementing four countdowns stored on happyDog; when
     * one reaches 0 its stat drops by one and the countdown restarts from the matching helper.
     * Health decays only while hunger is at most 30. Mood falls from two sources: while hunger is
     * at most 50 and while health is at most 50. happyDog must be set; a time of 0 or less runs no
     * ticks but still rechecks the stats.
     */
    final void dogDataRun(int time) {

        int dogHugerRes = happyDog.getHungerRes();
        int huger = happyDog.getHunger();
        int healthRes = happyDog.getHealthyRes();
        int healthy = happyDog.getHealth();
        int dogMoodResHu = happyDog.getMoodResHu();
        int mood = happyDog.getMood();
        int dogMoodResHe = happyDog.getMoodResHe();
        int diePoint = happyDog.getDiePoint();
        int growUp = (int) happyDog.getGrowUp();
        // With hunger 40, hunger countdown 1 and time 3: tick 1 reaches 0, hunger falls to 39 and
        // the countdown becomes 30, then ticks 2 and 3 leave it at 28.
        for (int i = time; i > 0; i--) {
            dogHugerRes -= 1;
            if (dogHugerRes <= 0) {
                huger -= 1;
                dogHugerRes = getDogHugerRes(huger);
            }
            if (huger <= 30) {
                healthRes -= 1;
                if (healthRes <= 0) {
                    healthy -= 1;
                    healthRes = getDogHealthyRes(healthy, healthRes);
                }
            }
            if (huger <= 50) {
                dogMoodResHu -= 1;
                if (dogMoodResHu <= 0) {
                    mood -= 1;
                    dogMoodResHu = getDogMoodResHu(huger, mood);
                }
            }
            if (healthy <= 50) {
                dogMoodResHe -= 1;
                if (dogMoodResHe <= 0) {
                    mood -= 1;
                    dogMoodResHe = getDogMoodResHe(huger, mood);
                }
            }
        }
        // Countdowns are stored back so the next call resumes mid-interval.
        happyDog.setHungerRes(dogHugerRes);
        happyDog.setHealthyRes(healthRes);
        happyDog.setMoodResHu(dogMoodResHu);
        happyDog.setMoodResHe(dogMoodResHe);

        if (huger < 0) {
            huger = 0;
        }
        if (healthy < 0) {
            healthy = 0;
        }
        if (mood < 0) {
            mood = 0;
        }
        // Hunger or health at 0 applies the death state; mood at 0 alone does not.
        if (huger != 0 && healthy != 0) {
            setFeedProgress(progressBarHunger, huger);
            setFeedProgress(progressBarHealthy, healthy);
            setFeedProgress(progressBarMood, mood);
            happyDog.setHunger(huger);
            happyDog.setHealth(healthy);
            happyDog.setMood(mood);
        } else {

            relativeLayoutBg.setVisibility(View.GONE);
            imgFeedReadopt.setVisibility(View.VISIBLE);
            if (imgFeedDog != null) {
                imgFeedDog.clearAnimation();
                imgFeedDog.setImageResource(R.mipmap.feed_grow_tombstone);
            }
            Toast.makeText(FeedActivity.this, "狗狗死了", Toast.LENGTH_SHORT).show();
            progressBarHunger.setProgress(0);
            progressBarHealthy.setProgress(0);
            progressBarMood.setProgress(0);
            progressBarGrow.setProgress(0);
            happyDog.setHunger(0);
            happyDog.setHealth(0);
            happyDog.setMood(0);
            happyDog.setGrowUp(0f);
            happyDog.setIsLife(false);
            txtDay.setText("0天");
            // Code 12 is left in foodByte for a later status write, and the popup opens 200 ms
            // later.
            foodByte = (byte) Integer.valueOf(12).intValue();
            showPopupWindow();
        }

    }

    /**
     * Colours the bar by value: below 30 low, 30 to 69 middle, 70 and up high. The ClipDrawable
     * level is x times 100 because clip levels run 0 to 10000, so 45 fills 45% of the width.
     */
    private void setFeedProgress(ProgressBar progressBar, int x) {
        ClipDrawable drawable = null;
        if (x < 30) {
            drawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.progress_electric_low_color)),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL);
        }

        if (x < 70 && x >= 30) {
            drawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.progress_electric_middle_color)),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL);
        }

        if (x >= 70) {
            drawable = new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.progress_electric_high_color)),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL);
        }

        progressBar.setProgressDrawable(drawable);
        drawable.setLevel(x * 100);
        progressBar.setProgress(x);
        progressBar.setBackgroundResource(R.mipmap.feed_grow_progress_bar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Both adopt buttons start a new dog and replace any stored one; tapping the food-hint overlay
     * hides it again.
     */
    @OnClick({R.id.img_feed_hint, R.id.img_feed_adopt, R.id.img_feed_readopt, R.id.relative_layout_feed_hand, R.id.relative_layout_feeding_food, R.id.img_return_game, R.id.img_feed_da_hint})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_feed_hint:
                showPopupWindow();
                break;
            case R.id.img_feed_adopt:
                adoptDog();
                break;
            case R.id.img_feed_readopt:
                adoptDog();
                break;
            case R.id.relative_layout_feed_hand:
                // Tapping the hand hint moves on to the looping food-drag hint.
                showFoodHint();
                break;
            case R.id.relative_layout_feeding_food:
                relativeLayoutFeedingFood.setVisibility(View.GONE);
                break;
            case R.id.img_return_game:
                finish();
                break;

        }
    }

    /**
     * Shows the hand hint with its translate animation; adoptDog calls it only while the saved
     * feed flag is 0.
     */
    private void showHint() {
        relativeLayoutFeedHand.setVisibility(View.VISIBLE);
        final TranslateAnimation animation = (TranslateAnimation) AnimationUtils.loadAnimation(FeedActivity.this,
                R.anim.translate_feed_hand);
        feedHand2.startAnimation(animation);

    }

    @BindView(R.id.img_food)
    ImageView imgFood;
    @BindView(R.id.img_move_food)
    ImageView imgMoveFood;
    @BindView(R.id.img_move_hand)
    ImageView imgMoveHand;
    @BindView(R.id.relative_layout_feeding_food)
    RelativeLayout relativeLayoutFeedingFood;

    /**
     * Plays two translate animations in turn: when the food one ends the hand one starts, and when
     * the hand one ends the food one starts, swapping which image is visible each time. The cycle
     * begins with the hand animation.
     */
    private void showFoodHint() {
        relativeLayoutFeedHand.setVisibility(View.GONE);
        relativeLayoutFeedingFood.setVisibility(View.VISIBLE);
        final TranslateAnimation animation1 = (TranslateAnimation) AnimationUtils.loadAnimation(FeedActivity.this,
                R.anim.translate_move_food);
        final TranslateAnimation animation2 = (TranslateAnimation) AnimationUtils.loadAnimation(FeedActivity.this,
                R.anim.translate_move_hand);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgFood.setVisibility(View.VISIBLE);
                imgMoveHand.setVisibility(View.VISIBLE);
                imgMoveHand.startAnimation(animation2);
                imgMoveFood.clearAnimation();
                imgMoveFood.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                imgMoveFood.setVisibility(View.INVISIBLE);
            }
        });
        // The hand animation starts before its listener is set; both happen in this UI-thread
        // call, so the end callback still arrives.
        imgMoveHand.startAnimation(animation2);
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgFood.setVisibility(View.INVISIBLE);
                imgMoveFood.setVisibility(View.VISIBLE);
                imgMoveFood.startAnimation(animation1);
                imgMoveHand.clearAnimation();
                imgMoveHand.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Replaces every stored dog with a new living one, redraws the screen for it, sends {2, 1},
     * and starts the minute tick through AdoptDogDataTask. happyDogDao must already be set, which
     * onResume does.
     */
    private void adoptDog() {
        // The old timer is cancelled before a new one is created, since a cancelled Timer cannot
        // schedule again.
        cancelTimer();
        final List<HappyDog> list = happyDogDao.queryBuilder().list();
        if (list.size() > 0) {
            for (HappyDog happyDog : list) {
                happyDogDao.delete(happyDog);
            }
        }
        // The new dog starts with hunger 40, health 80, mood 80, growth 3, and its birth and save
        // times set to now.
        this.happyDog = new HappyDog(System.currentTimeMillis(), 3, 40, 80, 80, System.currentTimeMillis(), true, System.currentTimeMillis(),
                6, 5, 5, 5, 0);
        happyDogDao.insert(happyDog);
        relativeLayoutBg.setVisibility(View.VISIBLE);
        imgFeedDog.setVisibility(View.VISIBLE);
        imgFeedDog.setImageResource(R.drawable.anim_feed);
        animationDrawable = (AnimationDrawable) imgFeedDog.getDrawable();
        animationDrawable.start();
        imgFeedAdopt.setVisibility(View.GONE);
        setFeedProgress(progressBarHunger, happyDog.getHunger());
        setFeedProgress(progressBarHealthy, happyDog.getHealth());
        setFeedProgress(progressBarMood, happyDog.getMood());
        setFeedProgress(progressBarGrow, (int) happyDog.getGrowUp());
        // A new dog shows day 1, matching how onResume shows day 0.
        txtDay.setText("1天");
        final byte hand = (byte) Integer.valueOf(1).intValue();
        final byte[] handByte = {(byte) 2, hand};
        final Intent i = new Intent("com.by.ble.action.write");
        i.putExtra("text", handByte);
        sendBroadcast(i);
        timer = new Timer();
        timerTask = new AdoptDogDataTask(this);
        timer.schedule(timerTask, 0, 60 * 1000);
        imgFeedReadopt.setVisibility(View.GONE);
        // The hand hint appears only until the first adoption, which stores 1 under the feed
        // preference.
        final int feed = (int) SPUtils.get(getApplicationContext(), "feed", 0);
        if (feed == 0) {
            showHint();
            SPUtils.put(getApplicationContext(), "feed", 1);
        }
    }
}
