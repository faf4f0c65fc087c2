/*
 * Shows the story list for the category held by BaseApplication and controls MusicService through
 * local broadcasts. Each onResume first fills the list from the local database rows for that
 * category, then fetches the list for the day of the month through Retrofit and RxJava, stores new
 * items in the DAO and appends entries whose names are not shown yet. It also registers a receiver
 * that updates the seek bar, title and play button from service broadcasts. Tapping an item plays
 * a local mp3 if one exists; otherwise it checks the network and, on mobile data without a saved
 * opt-out, asks first in a popup. Playback starts by putting the index into the service intent.
 * Downloads go through Aria, whose start and complete events reach this activity through
 * MusicActivity$$DownloadListenerProxy, and a second popup lists mp3 files found on external
 * storage for local playback or deletion.
 */
package com.by.happydogup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.by.happydogup.R;
import com.by.happydogup.adapter.DownLoadMusicListAdapter;
import com.by.happydogup.adapter.StoryListAdapter;
import com.by.happydogup.api.StoryApi;
import com.by.happydogup.bean.CategoryListBean;
import com.by.happydogup.bean.CategoryListBeanDao;
import com.by.happydogup.bean.OnlineMusic;
import com.by.happydogup.service.MusicService;
import com.by.happydogup.utils.SPUtils;
import com.by.happydogup.utils.Utils;
import com.by.happydogup.view.AlwaysMarqueeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MusicActivity extends AppCompatActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.begin_music)
    TextView beginMusic;
    @BindView(R.id.end_music)
    TextView endMusic;
    @BindView(R.id.previous_music)
    ImageView previousMusic;
    @BindView(R.id.next_music)
    ImageView nextMusic;
    @BindView(R.id.play_music)
    ImageView playMusic;
    @BindView(R.id.progress_music)
    SeekBar progressMusic;
    @BindView(R.id.volume_music)
    SeekBar volumeMusic;
    @BindView(R.id.story_list_recycler)
    RecyclerView mRecycler;
    @BindView(R.id.music_volume_s)
    ImageView musicVolumeS;
    @BindView(R.id.music_volume_e)
    ImageView musicVolumeE;
    @BindView(R.id.music_return)
    ImageView musicReturn;
    @BindView(R.id.txt_music_category)
    TextView txtMusicCategory;
    @BindView(R.id.txt_music_name)
    AlwaysMarqueeTextView txtMusicName;
    @BindView(R.id.img_downloaded)
    ImageView imgDownloaded;


    /**
     * Adapter over mList. Its data is what the name-dedupe loops in initView and getData compare
     * against, and downloadMusic edits its rows by position.
     */
    private StoryListAdapter mAdapter;
    private AudioManager mAudioManager;
    /**
     * Local copy of the play state, used only to pick the play-button icon. Each play tap toggles
     * it, an ACTIVITY_PLAYING broadcast sets it true and a CURRENT_MUSIC broadcast sets it false.
     */
    private boolean isPlay;
    /**
     * Fetched anew on each onResume from the application's DAO session. initView reads rows from
     * it by category, and getData inserts rows into it after checking by name.
     */
    private CategoryListBeanDao onlineMusicDao;
    private List<CategoryListBean> mList;//全部数据
    /**
     * Holds adapter positions. It is created once in onCreate and is not cleared on resume, so a
     * position blocks a second download of that row for the life of the activity.
     */
    private List<Integer> mDownLoadList;  //已开始下载的位置集合
    /**
     * Scratch flag shared by both dedupe loops. It is set when a name matches, and the else branch
     * resets it to false so the next item starts clear.
     */
    private boolean isExist;
    /**
     * Category read from BaseApplication on each onResume. It filters both the database query and
     * the network results, and beginService writes it back before starting the service.
     */
    private int mCategoryId;
    private AnimationDrawable animationDrawable;   //正在播放动画的drawable
    private View errorView;
    private StoryApi storyApi;
    private LinearLayoutManager layoutManager;
    /**
     * A single intent reused for every startService call; beginService overwrites its index extra
     * each time.
     */
    private Intent intent;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True while the user drags the progress bar, so ACTIVITY_PROGRESS broadcasts do not move the
     * thumb under the finger.
     */
    private boolean istouch;
    /**
     * Holds whichever popup was shown last. All three popups close through this field, and so does
     * the play action in the downloaded list.
     */
    private PopupWindow mPopWindow;
    /**
     * Set by fileIsExists to the absolute path of the file it found.
     */
    private String mPath;

    private BaseApplication application;
    private DownLoadMusicListAdapter downLoadAdapter;
    /**
     * Backing list of the downloaded-files popup. It is rebuilt empty each time the popup opens
     * and then filled by fileScan.
     */
    private ArrayList<File> musicFlieList;
    /**
     * Subscription of the latest getData request, disposed in onPause so that response callbacks
     * stop after the activity pauses.
     */
    private Disposable disposable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        // Registers this activity with Aria so its @Download methods receive task events. The
        // proxy class routes onTaskStart and onTaskComplete to it.
        Aria.download(this).register();
        ButterKnife.bind(this);

        // Created here rather than in onResume, so the positions of started downloads survive
        // pause and resume.
        mDownLoadList = new ArrayList<>();
        intent = new Intent(this, MusicService.class);

        application = BaseApplication.getInstance();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    //如果音乐在播放，就停止播放
    private void pauseMusic() {
        // Sent with sendBroadcast rather than the LocalBroadcastManager, so the pause action and
        // its command extra can reach receivers outside this app.
        Intent freshIntent = new Intent();
        freshIntent.setAction("com.android.music.musicservicecommand.pause");
        freshIntent.putExtra("command", "pause");
        sendBroadcast(freshIntent);
    }


    @Override
    protected void onResume() {
        // Runs first, so the pause request goes out every time the screen returns.
        pauseMusic();
        //获取数据库实例
        onlineMusicDao = application.getDaoSession().getCategoryListBeanDao();
        //获取分类ID
        mCategoryId = application.getCategoryId();
        String categoryName = application.getCategoryName();
        if (categoryName != null) {
            txtMusicCategory.setText(categoryName);
        }
        String curMusic = application.getCurMusic();
        if (curMusic != null) {
            txtMusicName.setText(curMusic);
        }
        // A fresh list on every resume. initView builds a new adapter over it, so the rows are
        // rebuilt from the database and the network each time.
        mList = new ArrayList<>();
        // Order matters. initView must create mAdapter before getData sets its empty view, and
        // init must assign localBroadcastManager before the broadcast below uses it.
        initView();
        getData();
        init();
        // Sent through the manager that init just set up. PROGRESS is not one of the actions the
        // receiver filters for, so this activity does not receive its own request.
        Intent isPlaying = new Intent("action.by.intent.PROGRESS");
        localBroadcastManager.sendBroadcast(isPlaying);

        super.onResume();
    }

    /**
     * Creates the local receiver for progress, current-track, playing and download events. It runs
     * on every onResume, and onPause unregisters it.
     */
    public void init() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "action.by.intent.ACTIVITY_PROGRESS":
                            if (!istouch) {
                                // Both extras default to -1 when they are absent. The values go
                                // into Date as milliseconds, so with mm:ss a value of 83000 shows
                                // as 01:23, and minutes wrap after 59: 3,660,000 shows as 01:00.
                                int progress = intent.getIntExtra("progress", -1);
                                int max = intent.getIntExtra("max", -1);
                                progressMusic.setMax(max);
                                progressMusic.setProgress(progress);
                                Date date1 = new Date(progress);
                                Date date2 = new Date(max);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                                // UTC keeps the time-zone offset out of the label; without it, a
                                // zone at +08:30 would add 30 to the minutes shown.
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                beginMusic.setText(simpleDateFormat.format(date1));
                                endMusic.setText(simpleDateFormat.format(date2));
                            }
                            break;
                        case "action.by.intent.CURRENT_MUSIC":
                            // A track change resets the icon to play until an ACTIVITY_PLAYING
                            // broadcast arrives. The new title is read from the application, not
                            // from the intent.
                            isPlay = false;
                            playMusic.setImageResource(R.drawable.btn_music_play);
                            application.getPlayPosition();
                            txtMusicName.setText(application.getCurMusic());
                            break;
                        case "action.by.intent.ACTIVITY_PLAYING":
                            isPlay = true;
                            playMusic.setImageResource(R.mipmap.list_btn_suspend);
                            break;
                        case "action.by.intent.DOWNLOAD":
                            // Only redraws the story rows; the list data itself is not reloaded.
                            mAdapter.notifyDataSetChanged();
                            Log.d("haha", "onReceive: 成功");
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.by.intent.ACTIVITY_PROGRESS");
        intentFilter.addAction("action.by.intent.CURRENT_MUSIC");
        intentFilter.addAction("action.by.intent.ACTIVITY_PLAYING");
        intentFilter.addAction("action.by.intent.DOWNLOAD");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initView() {
        // The bar's range equals the music stream's step count, so the bar's progress maps one to
        // one to a volume index.
        if (mAudioManager != null) {
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumeMusic.setMax(maxVolume);
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeMusic.setProgress(currentVolume);
        }

        progressMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both service updates and drags, so the start-time label follows the
                // thumb while dragging even though service updates are ignored then.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                beginMusic.setText(simpleDateFormat.format(new Date(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                istouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int touchProgress = seekBar.getProgress();
                // Seeking is requested only on release, with a single SEEK broadcast carrying the
                // final position in the same units the progress broadcasts use.
                Intent intent = new Intent("action.by.intent.SEEK");
                intent.putExtra("touchProgress", touchProgress);
                localBroadcastManager.sendBroadcast(intent);

                // Cleared after the broadcast, so the next progress update can move the bar again.
                istouch = false;
            }
        });

        volumeMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.getProgress();
                volumeMusic.setProgress(progress);
                if (mAudioManager != null) {
                    // Sets the stream to the bar's value, and FLAG_PLAY_SOUND plays a tone at the
                    // new level. Calls to setProgress from code, such as those in onKeyDown, also
                    // end up here.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int touchProgress = seekBar.getProgress();
                volumeMusic.setProgress(touchProgress);
                if (mAudioManager != null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, touchProgress, AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });

        layoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);
        // Built over the fresh mList, so mAdapter.getData() starts empty for the dedupe loop
        // below.
        mAdapter = new StoryListAdapter(R.layout.item_music, mList);
        mRecycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        // Inflated once per resume and kept. getData swaps it in as the empty view when a request
        // fails, and tapping it runs getData again.
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) mRecycler.getParent(), false);
        //该方式是先显示加载动画，再显示错误提示
        errorView.setOnClickListener(v -> getData());
        // The loading view shows until rows arrive or getData replaces it with errorView.
        mAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) mRecycler.getParent());

        // Cached rows of the current category are shown first, so the list has content before the
        // network answers or when there is no network at all.
        List<CategoryListBean> list = onlineMusicDao.queryBuilder().
                where(CategoryListBeanDao.Properties.Cat.eq(mCategoryId)).build().list();
        if (list.size() > 0) {
            List<CategoryListBean> musicList = mAdapter.getData();
            for (CategoryListBean item : list) {
                //去重复
                for (int i = 0; i < musicList.size(); i++) {
                    // The name is the dedupe key: an item is added only if no row has an equal
                    // name, so two cached rows both named X give one row. getName() must not
                    // return null here.
                    if (item.getName().equals(musicList.get(i).getName())) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    mAdapter.addData(item);
                } else {
                    isExist = false;
                }
            }
        }

        //音乐帧动画，播放声音显示的中间部分
        animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources().getDrawable(R.mipmap.donghua_1), 200);
        animationDrawable.addFrame(getResources().getDrawable(R.mipmap.donghua_2), 200);
        animationDrawable.addFrame(getResources().getDrawable(R.mipmap.donghua_3), 200);
        animationDrawable.addFrame(getResources().getDrawable(R.mipmap.donghua_4), 200);

        // Repeats the four 200 ms frames as an 800 ms cycle.
        animationDrawable.setOneShot(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress;
        // Returning true consumes the key, so only this code changes the volume. The stream moves
        // one step and the bar is moved to match. That setProgress call fires the bar's listener,
        // which sets the stream to the bar's value again. SeekBar clamps to 0..max, so a raise at
        // max leaves the bar at max.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                progress = volumeMusic.getProgress() + 1;
                volumeMusic.setProgress(progress);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                progress = volumeMusic.getProgress() - 1;
                volumeMusic.setProgress(progress);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void beginService(int position) {
        // The category is stored before the service starts. The index extra is the caller's
        // adapter position; after setPlayLocalMusic(true) it is a position in the downloaded-files
        // popup instead of the story list.
        application.setCategoryId(mCategoryId);
        intent.putExtra("index", position);
        startService(intent);
    }

    //获取网络数据
    private void getData() {
        // Resets to the loading view on each call, so a retry from the error view shows loading
        // again.
        mAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) mRecycler.getParent());
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("http://resource.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        Retrofit retrofit = builder.build();
        // A new Retrofit client is built on every call, including retries.
        storyApi = retrofit.create(StoryApi.class);

        //对应的月份日期
        Calendar cal = Calendar.getInstance();
        // The request takes the day of the month, 1 to 31; on the 7th it calls getStroyList(7).
        int day = cal.get(Calendar.DATE);

        Observable<OnlineMusic> storyList = storyApi.getStroyList(day);
        // onNext edits the adapter, so results are observed on the main thread, while
        // subscribeOn(io) keeps the request itself off the UI thread.
        storyList.observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new Observer<OnlineMusic>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(OnlineMusic storyList) {
                        // Only an rc of 200 is treated as success. Any other code shows the error
                        // view, as a failed request does.
                        if (storyList.getRc() == 200) {
                            List<CategoryListBean> dataList = storyList.getData().getCategoryList();
                            for (CategoryListBean dataListBean : dataList) {    //放入数据库
                                // Only items of the current category are kept. Other items in the
                                // response are neither stored nor shown.
                                if (dataListBean.getCat() == mCategoryId) {
                                    String name = dataListBean.getName();
                                    List<CategoryListBean> list = onlineMusicDao.queryBuilder().
                                            where(CategoryListBeanDao.Properties.Name.eq(name)).build().list();
                                    // The database check is by name across all categories. A name
                                    // already stored under any category, or an empty name, is not
                                    // inserted again, but the row can still be added to the list
                                    // below.
                                    if (list.size() == 0 && name.length() > 0) {
                                        onlineMusicDao.insert(dataListBean);
                                    }

                                    // Same name dedupe as in initView, checked against rows added
                                    // from the database or earlier in this response.
                                    List<CategoryListBean> musicList = mAdapter.getData();
                                    for (int i = 0; i < musicList.size(); i++) {
                                        if (name.equals(musicList.get(i).getName())) {
                                            isExist = true;
                                        }
                                    }
                                    if (!isExist) {
                                        mAdapter.addData(dataListBean);
                                    } else {
                                        isExist = false;
                                    }
                                }
                            }
                        } else {
                            // A reply with any other rc shows errorView, whose click handler
                            // retries.
                            mAdapter.setEmptyView(errorView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failed requests end here; errorView lets the user retry with a tap.
                        mAdapter.setEmptyView(errorView);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //如果本地有，直接播放，如果没有，判断网络啊
        if (fileIsExists(((StoryListAdapter) adapter).getItem(position).getName())) {
            txtMusicName.setText(((StoryListAdapter) adapter).getItem(position).getName());
            application.setPlayPosition(position);
            application.setPlayLocalMusic(false);
            beginService(position);
        } else {
            boolean networkConnected = Utils.isNetworkConnected(this);
            if (networkConnected) {
                // net stays 0 until the user picks the popup's do-not-ask option, which stores 1.
                int net = (int) SPUtils.get(this, "net", 0);
                String netType = Utils.getCurrentNetType(this);
                if (netType != null) {
                    // Matched against the exact string Utils returns for mobile data; any other
                    // non-null type plays without asking.
                    if (netType.equals("2G/3G/4G网络")) {
                        if (net == 0) {
                            Toast.makeText(application, "当前处于2G/3G/4G网络，请注意流量消耗", Toast.LENGTH_SHORT).show();
                            showPopupWindow(adapter, position);
                        } else {
                            txtMusicName.setText(((StoryListAdapter) adapter).getItem(position).getName());
                            application.setPlayPosition(position);
                            application.setPlayLocalMusic(false);
                            beginService(position);
                        }

                    } else {
                        txtMusicName.setText(((StoryListAdapter) adapter).getItem(position).getName());
                        application.setPlayPosition(position);
                        application.setPlayLocalMusic(false);
                        beginService(position);
                    }
                }
            } else {  //未连接网络
                Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Serves two adapters: the story list with play and download buttons, and the
        // downloaded-files popup with delete and play. The instanceof check picks the branch.
        if (adapter instanceof StoryListAdapter) {
            switch (view.getId()) {
                case R.id.item_music_name://播放
                    //首先判断本地是否有，如果有，直接播放，也得跟视频一样，判断网络，弹PopupWindow
                    if (fileIsExists(((StoryListAdapter) adapter).getItem(position).getName())) {
                        txtMusicName.setText(((StoryListAdapter) adapter).getItem(position).getName());
                        application.setPlayPosition(position);
                        application.setPlayLocalMusic(false);
                        beginService(position);
                    } else {
                        boolean networkConnected = Utils.isNetworkConnected(this);
                        if (networkConnected) {
                            int net = (int) SPUtils.get(this, "net", 0);
                            String netType = Utils.getCurrentNetType(this);
                            if (netType != null) {
                                if (netType.equals("2G/3G/4G网络")) {
                                    if (net == 0) {
                                        Toast.makeText(application, "当前处于2G/3G/4G网络，请注意流量消耗", Toast.LENGTH_SHORT).show();
                                        showPopupWindow(adapter, position);
                                    } else {
                                        txtMusicName.setText(((StoryListAdapter) adapter).getItem(position).getName());
                                        application.setPlayPosition(position);
                                        application.setPlayLocalMusic(false);
                                        beginService(position);
                                    }

                                } else {
                                    txtMusicName.setText(((StoryListAdapter) adapter).getItem(position).getName());
                                    application.setPlayPosition(position);
                                    application.setPlayLocalMusic(false);
                                    beginService(position);
                                }
                            }
                        } else {  //未连接网络
                            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.item_music_download://下载按钮
                    //判断网络，移动网络下弹PopupWindow
                    boolean networkConnected = Utils.isNetworkConnected(this);
                    if (networkConnected) {
                        // Downloads use their own key, download, so a saved opt-out for playback
                        // does not skip the download warning.
                        int net = (int) SPUtils.get(this, "download", 0);
                        String netType = Utils.getCurrentNetType(this);
                        if (netType != null) {
                            if (netType.equals("2G/3G/4G网络")) {
                                if (net == 0) {
                                    Toast.makeText(application, "当前处于2G/3G/4G网络，请注意流量消耗", Toast.LENGTH_SHORT).show();
                                    showDownloadNetPopupWindow((StoryListAdapter) adapter, position);
                                } else {
                                    downloadMusic((StoryListAdapter) adapter, position);
                                }
                            } else {
                                downloadMusic((StoryListAdapter) adapter, position);
                            }
                        }
                    } else {  //未连接网络
                        Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        } else if (adapter instanceof DownLoadMusicListAdapter) {
            switch (view.getId()) {
                case R.id.music_delete:  //删除按钮
                    // Items in the popup list are the Files that fileScan added. The file is
                    // deleted from storage and its row removed from the popup.
                    File file = (File) adapter.getData().get(position);
                    if (file != null) {
                        file.delete();
                        adapter.remove(position);
                    }
                    break;
                case R.id.music_name:  //播放音乐
                    String path = ((DownLoadMusicListAdapter) adapter).getItem(position).getName();
                    // Drops the last four characters, the .mp3 suffix that fileScan requires, so
                    // song.mp3 becomes song.
                    path = path.substring(0, path.length() - 4);
                    txtMusicName.setText(path);
                    // Local mode, in which the position indexes the popup's file list rather than
                    // the story list.
                    application.setPlayPosition(position);
                    application.setPlayLocalMusic(true);
                    beginService(position);
                    // The popup is closed after playback starts.
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //下载歌曲
    private void downloadMusic(StoryListAdapter adapter, int position) {
        //防止id重复
        if (mDownLoadList != null && !mDownLoadList.contains(position)) {
            // The position is recorded before starting, so a second tap on the same row, or
            // confirming the popup twice, does not start another download.
            mDownLoadList.add(position);
            CategoryListBean item = adapter.getItem(position);
            if (item != null) {
                String name = item.getName();
                String url = item.getUrl();
                // Single quotes are stripped from both name and url. fileIsExists strips them the
                // same way, so the saved file name and the lookup agree.
                name = name.replace("'", "");
                url = url.replace("'", "");

                // The target is <external storage>/happydog/<name>.mp3.
                String downloadPath = Environment.getExternalStorageDirectory() + "/happydog/" + name + ".mp3";
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "happydog");
                // A name that resolves outside the folder, such as one starting with ../, is not
                // downloaded, and its position is released so the row can be tried again.
                if (!isInsideFolder(downloadDir, new File(downloadPath))) {
                    // Integer.valueOf selects remove(Object); remove(int) would remove by index
                    // instead.
                    mDownLoadList.remove(Integer.valueOf(position));
                    return;
                }

                Aria.download(this)
                        .load(url)
                        .setDownloadPath(downloadPath) //文件保存路径
                        .start();
            }
            // Sets idx on the row to 10086, passes this activity to the adapter's downloadMusic,
            // then writes the row back with setData so it redraws.
            CategoryListBean categoryListBean = mAdapter.getData().get(position);
            categoryListBean.setIdx(10086);
            mAdapter.downloadMusic(this);
            mAdapter.setData(position, categoryListBean);
        }
    }

    private boolean isInsideFolder(File base, File target) {
        try {
            // Compares canonical paths, which resolve .. and symlinks. The trailing separator
            // keeps a sibling such as happydog2 from matching the happydog prefix. Any IOException
            // counts as outside.
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @OnClick({R.id.play_music, R.id.next_music, R.id.previous_music, R.id.music_return, R.id.img_downloaded})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_music:
                // The icon flips from the local flag at once without waiting for the service, and
                // the same PLAY action is sent in both states.
                if (isPlay) {
                    isPlay = false;
                    playMusic.setImageResource(R.drawable.btn_music_play);
                } else {
                    isPlay = true;
                    playMusic.setImageResource(R.mipmap.list_btn_suspend);
                }
                Intent play = new Intent("action.by.intent.PLAY");
                localBroadcastManager.sendBroadcast(play);
                break;
            case R.id.next_music:
                // Next and previous only send broadcasts; the title here changes only when a
                // CURRENT_MUSIC broadcast arrives.
                Intent next = new Intent("action.by.intent.NEXT");
                localBroadcastManager.sendBroadcast(next);
                break;
            case R.id.previous_music:
                Intent above = new Intent("action.by.intent.ABOVE");
                localBroadcastManager.sendBroadcast(above);
                break;
            case R.id.music_return:
                finish();
                break;
            case R.id.img_downloaded:
                showDownloadMusicPopupWindow();
                break;
            default:
                break;
        }
    }

    @Download.onTaskStart
    public void onTaskStart(DownloadTask task) {
        Log.d("haha", "开始: " + task.getDownloadEntity().getFileName());
    }

    @Download.onTaskComplete
    public void onTaskComplete(DownloadTask task) {
        Log.d("haha", "完成onTaskComplete: " + task.getDownloadEntity().getFileName());
        // Redraws the story list so a finished download's row can update.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        // init registers a new receiver and getData a new request on every onResume.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        // Disposing stops the pending request's callbacks. disposable holds only the latest
        // subscription.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showPopupWindow(BaseQuickAdapter adapter, int position) {
        // Full-screen popup for playing on mobile data. Continue plays once, cancel only closes,
        // and do-not-ask plays and stores net=1 so later taps skip the popup. getItem may return
        // null, so the title is set only when there is an item; playback starts either way.
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        View contentView = getLayoutInflater().inflate(R.layout.popup_net_notification, null);
        View sure = contentView.findViewById(R.id.txt_continue);
        View cancel = contentView.findViewById(R.id.txt_no_play);
        View noNotification = contentView.findViewById(R.id.txt_no_notification);

        sure.setOnClickListener(v -> {
            CategoryListBean item = ((StoryListAdapter) adapter).getItem(position);
            if (item != null) {
                txtMusicName.setText(item.getName());
            }
            application.setPlayPosition(position);
            application.setPlayLocalMusic(false);
            beginService(position);
            mPopWindow.dismiss();
        });
        cancel.setOnClickListener(v -> {
            mPopWindow.dismiss();
        });

        noNotification.setOnClickListener(v -> {
            CategoryListBean item = ((StoryListAdapter) adapter).getItem(position);
            if (item != null) {
                txtMusicName.setText(item.getName());
            }
            application.setPlayPosition(position);
            application.setPlayLocalMusic(false);
            beginService(position);
            mPopWindow.dismiss();
            SPUtils.put(MusicActivity.this, "net", 1);
        });

        // Width and height cover the whole display, and focusable true lets the popup take touches
        // and the back key.
        mPopWindow = new PopupWindow(contentView, width, height, true);
        mPopWindow.setFocusable(true);    //设置PopupWindow可获得焦点
        mPopWindow.setTouchable(true);     //设置PopupWindow可触摸
        mPopWindow.setOutsideTouchable(true);
        //弹窗在主界面中央显示
        mPopWindow.showAtLocation(musicReturn, Gravity.CENTER, width, 0);
    }

    private void showDownloadNetPopupWindow(StoryListAdapter adapter, int position) {
        // Same choices for downloads. Continue downloads once, and do-not-ask downloads and stores
        // download=1. downloadMusic's position check stops a repeated confirm from starting a
        // second task.
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        View contentView = getLayoutInflater().inflate(R.layout.popup_download_net_notification, null);
        View sure = contentView.findViewById(R.id.txt_continue);
        View cancel = contentView.findViewById(R.id.txt_no_play);
        View noNotification = contentView.findViewById(R.id.txt_no_notification);

        sure.setOnClickListener(v -> {
            downloadMusic(adapter, position);
            mPopWindow.dismiss();
        });
        cancel.setOnClickListener(v -> {
            mPopWindow.dismiss();
        });

        noNotification.setOnClickListener(v -> {
            downloadMusic(adapter, position);
            mPopWindow.dismiss();
            SPUtils.put(MusicActivity.this, "download", 1);
        });

        mPopWindow = new PopupWindow(contentView, width, height, true);
        mPopWindow.setFocusable(true);    //设置PopupWindow可获得焦点
        mPopWindow.setTouchable(true);     //设置PopupWindow可触摸
        mPopWindow.setOutsideTouchable(true);
        //弹窗在主界面中央显示
        mPopWindow.showAtLocation(musicReturn, Gravity.CENTER, width, 0);
    }


    //判断本地是否已经下载
    public boolean fileIsExists(String path) {
        // Looks for <public dir>/happydog/<path without quotes>.mp3, the name that downloadMusic
        // writes. Any exception, such as one from a null path, is reported as not downloaded.
        try {
            File f = Environment.getExternalStoragePublicDirectory("happydog/" + path.replace("'", "") + ".mp3");
            if (!f.exists()) {
                return false;
            }
            mPath = f.getAbsolutePath();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void showDownloadMusicPopupWindow() {
        // Lists every non-hidden .mp3 under the happydog folder and its subfolders, rebuilt each
        // time the popup opens.
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        View contentView = getLayoutInflater().inflate(R.layout.popup_download_music, null);

        mPopWindow = new PopupWindow(contentView, width, height, true);
        mPopWindow.setFocusable(true);    //设置PopupWindow可获得焦点
        mPopWindow.setTouchable(true);     //设置PopupWindow可触摸
        mPopWindow.setOutsideTouchable(true);
        RecyclerView mRecyclerView = contentView.findViewById(R.id.action_list);
        ImageView actionReturn = contentView.findViewById(R.id.action_return);
        actionReturn.setOnClickListener(v -> {
            // Back closes the popup and clears mPopWindow, so the play handler's null check skips
            // dismiss, then redraws the story list.
            if (mPopWindow != null) {
                mPopWindow.dismiss();
                mPopWindow = null;
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        musicFlieList = new ArrayList<>();
        downLoadAdapter = new DownLoadMusicListAdapter(R.layout.popup_music_list, musicFlieList);
        mRecyclerView.setAdapter(downLoadAdapter);
        // fileScan adds to downLoadAdapter directly, so the adapter must exist before the scan
        // runs.
        File f = Environment.getExternalStoragePublicDirectory("happydog");
        fileScan(f);
        // Delete and play clicks in the popup go to the DownLoadMusicListAdapter branch of
        // onItemChildClick.
        downLoadAdapter.setOnItemChildClickListener(this);
        downLoadAdapter.notifyDataSetChanged();
        //弹窗在主界面中央显示
        mPopWindow.showAtLocation(imgDownloaded, Gravity.CENTER, width, 0);
    }

    private void fileScan(File file) {
        // Depth-first walk: non-hidden directories are entered recursively and hidden entries
        // skipped. Only names ending in .mp3 are added, in listFiles order, and the match is
        // case-sensitive, so .MP3 is left out. listFiles returns null for a missing or unreadable
        // folder, which ends that branch with nothing added.
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                if (item.isDirectory() && !item.isHidden()) {
                    fileScan(item);
                } else {
                    if (!item.isHidden() && item.getName().endsWith(".mp3")) {  //判断是否是mp3文件
                        downLoadAdapter.addData(item);
                        Log.d("haha", "fileScan: " + item.getName());
                    }
                }
            }
        }
    }
}
