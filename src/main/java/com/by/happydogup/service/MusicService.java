/*
 * Plays either the .mp3 files found under a shared "happydog" folder on external storage or one
 * category's entries read through a DAO. onStartCommand chooses between them from flags and a
 * start index kept on BaseApplication. Commands arrive as local broadcasts at one receiver set up
 * in onCreate, which routes them to play, resumePlay, above, next or direct MediaPlayer calls.
 * play resets the player, picks a source for the current index and prepares it asynchronously;
 * onPrepared starts playback and a one-second Timer. The Timer posts message codes to a
 * main-looper Handler that turns them into outgoing broadcasts. Audio focus, the call state,
 * isUserPaused and mResumeAfterCall decide when playback pauses or resumes by itself.
 */
package com.by.happydogup.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.bean.CategoryListBean;
import com.by.happydogup.bean.CategoryListBeanDao;
import com.by.happydogup.receiver.MediaButtonIntentReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background music player driven by local broadcasts (and the system's Bluetooth adapter state);
 * it has no binder, and the UI learns
 * its state only from the CURRENT_MUSIC, ACTIVITY_PROGRESS and ACTIVITY_PLAYING broadcasts it
 * sends.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private MediaPlayer mediaPlayer;
    /**
     * Position in whichever list is active (localMusicList or chapters); -1 means nothing is
     * chosen, and then above and next return at once.
     */
    private int index = -1;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * These three are Handler message codes: playPosition sends CURRENT_MUSIC, progress sends
     * ACTIVITY_PROGRESS, and isPlaying sends ACTIVITY_PLAYING. The constant isPlaying is separate
     * from MediaPlayer.isPlaying().
     */
    private static final int playPosition = 0x01;
    private static final int progress = 0x02;
    private static final int isPlaying = 0x03;
    private AudioManager mAudioManager;
    /**
     * Cleared before each track switch and set in onPrepared; onCompletion advances to the next
     * track only while it is true.
     */
    private boolean isPrepared;//是否准备完成，true完成，false未完成
    /**
     * Only the PLAY toggle changes this; an audio focus gain resumes playback only while it is
     * false.
     */
    private boolean isUserPaused;//是否用户暂停，true暂停，false未暂停
    private TimerTask timerTask;
    /**
     * Chooses which list index points into, and whether play reads a file path or a chapter.
     */
    private boolean isPlayLocalMusic;
    private ArrayList<File> localMusicList;
    private List<CategoryListBean> chapters;
    /**
     * Written by fileIsExists as a side effect and read by play straight after that call.
     */
    private String mPath;
    private ComponentName mRemoteControlClientReceiverComponent;
    private BroadcastReceiver broadcastReceiver;
    private CategoryListBeanDao onlineMusicDao;

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state listening starts here and is undone in onDestroy with listen(..., LISTEN_NONE);
        // both calls must stay paired or the listener outlives the service.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mediaPlayer = new MediaPlayer();
        //注册监听
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);

        //注册本地广播管理器
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    case "action.by.intent.SEEK":
                        //拿到Activity发来的拖动条进度，并播放音乐进度
                        int prgress = intent.getIntExtra("touchProgress", -1);
                        mediaPlayer.seekTo(prgress);
                        break;
                    case "android.bluetooth.adapter.action.STATE_CHANGED":
                        int bstate = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        // Only the adapter turning off pauses playback; isUserPaused is left
                        // unchanged, so a later focus gain may resume it.
                        if (bstate == BluetoothAdapter.STATE_OFF) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                        break;
                    case "action.by.intent.PLAY":
                        //拿到Activity发来的广播，暂停或播放音乐

                        if (mediaPlayer.isPlaying()) {
                            // PLAY works as a toggle. A pause made here is marked as the user's,
                            // so a later focus gain will not restart it.
                            mediaPlayer.pause();
                            isUserPaused = true;
                        } else {
                            isUserPaused = false;
                            // Besides starting, resumePlay requests focus again, restarts the
                            // ticker and sends ACTIVITY_PLAYING.
                            resumePlay();
                        }
                        break;
                    case "action.by.intent.STOP":
                        //拿到Activity发来的广播，停止音乐
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        break;
                    case "action.by.intent.PAUSE":
                        //拿到Activity发来的广播，暂停音乐
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        break;
                    case "action.by.intent.ABOVE":
                        //拿到Activity发来的广播，播放上一首音乐
                        isPrepared = false;
                        above();
                        break;
                    case "action.by.intent.NEXT":
                        //拿到Activity发来的广播，播放下一首音乐
                        isPrepared = false;
                        next();
                        break;
                    case "action.by.intent.PROGRESS":
                        //拿到Activity发来的广播，继续发送本地广播
                        if (mediaPlayer.isPlaying()) {
                            // Replies with ACTIVITY_PLAYING after 100 ms, and only while audio is
                            // playing.
                            handler.sendEmptyMessageDelayed(isPlaying, 100);
                        }
                        break;
                    case "action.by.intent.CHOOSE":
                        //拿到Activity发来的广播，播放选中的音乐
                        int position = intent.getIntExtra("index", -1);
                        // Choosing the current track again is ignored so it does not restart. With
                        // index 3, choosing 3 does nothing; choosing 5 sets index to 5 and calls
                        // play.
                        if (position != index) {
                            index = position;
                            play();
                        }

                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("action.by.intent.SEEK");
        intentFilter.addAction("action.by.intent.PLAY");
        intentFilter.addAction("action.by.intent.STOP");
        intentFilter.addAction("action.by.intent.PAUSE");
        intentFilter.addAction("action.by.intent.ABOVE");
        intentFilter.addAction("action.by.intent.NEXT");
        intentFilter.addAction("action.by.intent.PROGRESS");
        intentFilter.addAction("action.by.intent.CHOOSE");
        // The same receiver is registered with both the local manager and the context, so
        // onDestroy unregisters it from both.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        // The adapter's state change is a system broadcast, which the local manager never gets.
        registerReceiver(broadcastReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every startService call. Each call rebuilds the list and restarts at the
        // position stored on the application.
        isPrepared = false;
        application = BaseApplication.getInstance();
        index = application.getPlayPosition();
        isPlayLocalMusic = application.isPlayLocalMusic();

        if (isPlayLocalMusic) {
            // A fresh list on each start, filled by the recursive scan below.
            localMusicList = new ArrayList<>();
            File f = Environment.getExternalStoragePublicDirectory(
                    "happydog");
            fileScan(f);
        } else {
            onlineMusicDao = application.getDaoSession().getCategoryListBeanDao();
            int categoryId = application.getCategoryId();
            List<CategoryListBean> list = onlineMusicDao.queryBuilder().where(CategoryListBeanDao.Properties.Cat.eq(categoryId)).build().list();
            // An empty query keeps chapters from an earlier start, or leaves it null on the first
            // start.
            if (list.size() > 0) {
                chapters = list;
            }
        }

        // Playback starts here only when focus is granted, although play() requests focus again
        // and ignores that result.
        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        mRemoteControlClientReceiverComponent = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        // 注册一个监听按钮的对系想
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
        //注册一个音频监听
        int result = mAudioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        //如果获取到AudioFocus
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //播放
            play();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Walks the tree depth-first and skips hidden files and folders. It adds files whose names end
     * in ".mp3"; the match is case-sensitive, so ".MP3" is not added. Order follows
     * File.listFiles, which gives no sorting guarantee.
     */
    private void fileScan(File file) {

        File[] files = file.listFiles();

        if (files != null) {

            for (File f : files) {
                if (f.isDirectory()) {
                    if (!f.isHidden()) {
                        fileScan(f);
                    }
                } else if (!f.isHidden()) {
                    if (f.getName().endsWith(".mp3")) {
                        localMusicList.add(f);
                        Log.d("haha", "fileScan: " + f.getName());
                    }
                }
            }
        }
    }

    /**
     * Returns early on API level 7 and lower. It clears mAudioManager after abandoning, and
     * onDestroy is its only caller.
     */
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            return;
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
            mAudioManager = null;
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Without this guard, a completion that follows a reset or a failed source would skip
        // ahead a track.
        if (isPrepared) {
            next();
        }

    }

    /**
     * Registers the media button receiver and requests focus again for every track. It sends
     * CURRENT_MUSIC before the load starts, so the UI learns the new index even if preparing later
     * fails.
     */
    public void play() {

        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        mRemoteControlClientReceiverComponent = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        // 注册一个监听按钮的对系想
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
        //注册一个音频监听
        mAudioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        //发送广播通知Activity当前播放的是哪首音乐
        handler.sendEmptyMessage(playPosition);

        if (mediaPlayer != null) {
            // reset returns the player to the Idle state, the only state in which setDataSource is
            // accepted.
            mediaPlayer.reset();
        }
        // Exceptions from the list lookup or setDataSource are printed and dropped, which leaves
        // the player reset with no track loaded.
        try {
            if (mediaPlayer != null) {
                String name;
                if (isPlayLocalMusic) {
                    File file = localMusicList.get(index);
                    // Drops the last four characters, the ".mp3" suffix: "song.mp3" becomes
                    // "song".
                    name = file.getName().substring(0, file.getName().length() - 4);
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                } else {
                    // Apostrophes are removed, and the same name is used for the cache lookup:
                    // "Dog's Day" is looked for as happydog/Dogs Day.mp3.
                    name = chapters.get(index).getName().replace("'", "");
                    // A copy already stored on the device is preferred to streaming the chapter's
                    // URL.
                    if (fileIsExists(name)) {
                        mediaPlayer.setDataSource(mPath);
                        Log.d("haha", "play: " + mPath);
                    } else {
                        String url = chapters.get(index).getUrl();
                        Log.d("haha", "play: " + url);
                        mediaPlayer.setDataSource(url);
                    }
                }
                // The name and index are stored on the application before preparing finishes.
                application.setCurMusic(name);
                application.setPlayPosition(index);
                // prepareAsync returns at once; playback begins in onPrepared.
                mediaPlayer.prepareAsync();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the file exists, and in that case also stores its absolute path in
     * mPath. A caller must read mPath right after a true result.
     */
    public boolean fileIsExists(String name) {
        try {
            File f = Environment.getExternalStoragePublicDirectory( "happydog/" + name + ".mp3");
            if (!f.exists()) {
                return false;
            }
            mPath = f.getAbsolutePath();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Called by the PLAY toggle, by a focus gain and by the end of a call. It starts the player as
     * it stands and restarts the ticker.
     */
    public void resumePlay() {

        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        mRemoteControlClientReceiverComponent = new ComponentName(getPackageName(),
                MediaButtonIntentReceiver.class.getName());
        // 注册一个监听按钮的对系想
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
        //注册一个音频监听
        mAudioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            timer();
            handler.sendEmptyMessage(isPlaying);
        }

    }

    //音频监听
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only full loss and gain are handled; transient loss and ducking changes fall through
            // with no action.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    //失去焦点时
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    //获得焦点时
                    if (!isUserPaused) {
                        resumePlay();
                    }
                    break;
            }
        }
    };

    /**
     * Sends CURRENT_MUSIC whenever the player exists, even if it was not playing.
     */
    private void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            handler.sendEmptyMessage(playPosition);
        }
    }

    /**
     * Bound to the main looper, so messages posted from the Timer thread are handled on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case playPosition:
                    Intent positon = new Intent("action.by.intent.CURRENT_MUSIC");
                    positon.putExtra("playPosition", index);
                    localBroadcastManager.sendBroadcast(positon);
                    break;
                case progress:
                    Intent intent = new Intent("action.by.intent.ACTIVITY_PROGRESS");
                    //将歌曲的播放进度发送给Activity
                    intent.putExtra("progress", mediaPlayer.getCurrentPosition());
                    //将歌曲的总时长发送给Activity
                    intent.putExtra("max", mediaPlayer.getDuration());
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case isPlaying:
                    Intent wave = new Intent("action.by.intent.ACTIVITY_PLAYING");
                    wave.putExtra("playPosition", index);
                    localBroadcastManager.sendBroadcast(wave);
                    break;
            }

        }
    };

    private Timer timer = null;

    /**
     * Cancels any earlier Timer and task so only one ticker runs. The new one fires at once and
     * then every 1000 ms. Each tick sends progress while playing and CURRENT_MUSIC otherwise, and
     * it keeps ticking while paused until timer() runs again or onDestroy.
     */
    public void timer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
        timer = new Timer();

        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (mediaPlayer.isPlaying()) {
                    handler.sendEmptyMessage(progress);
                } else {
                    handler.sendEmptyMessage(playPosition);
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Steps back and wraps from the first entry to the last. With 5 chapters, index 0 becomes 4
     * and index 3 becomes 2.
     */
    public void above() {
        if (index == -1) {
            return;
        }
        if (index - 1 == -1) {
            if (isPlayLocalMusic) {
                index = localMusicList.size() - 1;
            } else {
                // No list yet (an empty category query keeps chapters null): nothing to go back to.
                if (chapters == null) {
                    return;
                }
                index = chapters.size() - 1;
            }
        } else {
            index--;
        }
        // play stores the position again after choosing the source.
        application.setPlayPosition(index);
        play();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means MediaPlayer then calls onCompletion, which moves to the next track
        // only if isPrepared is still true.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Reached only through prepareAsync in play. Starting here and setting isPrepared
        // re-enables auto-advance for this track.
        mediaPlayer.start();
        isPrepared = true;
        handler.sendEmptyMessage(isPlaying);
        timer();
    }

    /**
     * Steps forward and wraps from the last entry to the first: with 5 entries, index 4 becomes 0
     * and index 2 becomes 3. Nothing happens if the active list is null.
     */
    public void next() {
        isPrepared = false;
        if (index == -1) {
            return;
        }

        if (isPlayLocalMusic) {
            if (localMusicList != null) {
                if (index + 1 == localMusicList.size()) {
                    index = 0;
                } else {
                    index++;
                }
                // play already stores the index on the application; the call after it repeats
                // that.
                play();
                application.setPlayPosition(index);
            }
        } else {
            if (chapters != null) {
                if (index + 1 == chapters.size()) {
                    index = 0;
                } else {
                    index++;
                }
                play();
                application.setPlayPosition(index);
            }
        }

    }
    /**
     * Ringing pauses playback only when the ring volume is above zero, so a silent ring leaves the
     * music playing. Going off-hook pauses it. Idle resumes playback only if this listener was the
     * one that paused it.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_RINGING) {

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                int ringvolume = audioManager

                        .getStreamVolume(AudioManager.STREAM_RING);
                if (ringvolume > 0) {

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                        // The flag is set before pausing so that the idle state later knows to
                        // resume.
                        mResumeAfterCall = true;
                        pause();
                    }
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                    mResumeAfterCall = true;
                    pause();
                }
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {

                if (mResumeAfterCall) {
                    resumePlay();
                    mResumeAfterCall = false;
                }
            }
        }
    };
    private boolean mResumeAfterCall = false;
    private BaseApplication application;

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            unregisterReceiver(broadcastReceiver);
        }
        // The ticker and what it posted use the player, which is released below.
        if (timer != null) {
            timer.cancel();
        }
        // Drops delayed PROGRESS replies and tick messages still queued, so none run after the
        // player is released.
        handler.removeCallbacksAndMessages(null);

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset before release returns the player to Idle first, so release starts from a
            // known state.
            mediaPlayer.reset();
            mediaPlayer.release();
        }


        // Non-null only once onStartCommand or play has run.
        if (mRemoteControlClientReceiverComponent != null) {
            ((AudioManager) getSystemService(Service.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
        }
        abandonAudioFocus();
        TelephonyManager tmgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
}
