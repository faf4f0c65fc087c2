/*
 * Drives the online stories screens under Robolectric against a ResourceServer started afresh for
 * each test, which serves from a temporary folder that serveSample fills from the test resources,
 * and TestApp.proxy routes the app's requests to that server's port. ShadowMediaPlayer is set up
 * so every data source reports a 125000 ms length, and the create listener keeps the shadow of the
 * most recently created player in the player field, which the tests check for data source and
 * state. Each test reaches MusicActivity through the hub and the category grid via openStories,
 * starts MusicService from the intent the screen queued with runService, and polls asynchronous
 * results with TestApp.waitFor. tearDown stops the server and clears the proxy so no routing is
 * left for the next test.
 */
package com.by.happydogup;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.by.happydogup.activity.MusicActivity;
import com.by.happydogup.activity.MusicCategoryActivity;
import com.by.happydogup.activity.PuzzleActivity;
import com.by.happydogup.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import server.ResourceServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online stories: categories, the track list from the resource server's stand-in, playing through
 * MusicService, downloads. The app's URLs reach the stand-in through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The two tracks of the sample list in list order; assertions compare them with the player's
     * data source, so they have to match the URLs the served story list gives.
     */
    private static final String HONGMAO = "http://resource.example/audio/xiaohongmao.mp3";
    private static final String XIAOZHU = "http://resource.example/audio/sanzhixiaozhu.mp3";

    /**
     * Each test gets a fresh, empty root, so a test that never calls serveSample runs against a
     * server with nothing to serve, which the server failure test relies on.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ResourceServer server;
    /**
     * Null until the app creates a MediaPlayer; after a track change it refers to whichever player
     * was created last.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.start(0, folder.getRoot());
        // The port is read back from the server rather than fixed, so the proxy always points at
        // the instance this test started.
        TestApp.proxy(server.getPort());
        // Duration 125000 ms with no preparation delay; 125 s is 2 min 5 s, the 02:05 the screen
        // is expected to show.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @After
    public void tearDown() {
        server.stop();
        TestApp.clearProxy();
    }

    /** Puts the sample folder (story list and audio) where the server serves from. */
    private void serveSample() throws Exception {
        // A relative path, so the tests have to run with the module directory as the working
        // directory.
        Path sample = Paths.get("src/test/resources/resource");
        try (Stream<Path> files = Files.walk(sample)) {
            // Files.walk visits a directory before its contents, so Files.copy recreates each
            // directory (empty) before its files are copied in; the walk's root relativizes to an
            // empty path that resolves to the folder root itself, and the isDirectory check skips
            // it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = folder.getRoot().toPath().resolve(sample.relativize(file).toString());
                if (!Files.isDirectory(to)) {
                    Files.copy(file, to);
                }
            }
        }
    }

    /**
     * Measures and lays out the list at 1000 by 2000 px before each lookup so the RecyclerView
     * binds view holders; without a layout pass findViewHolderForAdapterPosition finds no holder
     * for the position.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // row lays the list out again for every position, so each name is read from a freshly
        // bound holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.item_music_name)).getText().toString());
        }
        return names;
    }

    /** Opens the categories from the Stories hub and taps the first one (经典故事). */
    private ActivityController<MusicActivity> openStories() {
        PuzzleActivity hub = TestApp.openFromMenu(R.string.menu_puzzle, PuzzleActivity.class).get();
        TestApp.click(hub.findViewById(R.id.ivSouceOnline));
        // Clearing here leaves only what the category screen writes, so the list can be compared
        // exactly with "06f1".
        TestApp.clearWritten();
        MusicCategoryActivity categories = TestApp.started(hub, MusicCategoryActivity.class).get();
        assertEquals(Arrays.asList("06f1"), TestApp.written());
        RecyclerView grid = categories.findViewById(R.id.music_recycler_view);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Tapping the first category queues MusicActivity; the return button then finishes the
        // grid and adds "06f2".
        row(grid, 0).performClick();
        categories.findViewById(R.id.music_return).performClick();
        assertEquals(Arrays.asList("06f1", "06f2"), TestApp.written());
        assertTrue(categories.isFinishing());
        return TestApp.started(categories, MusicActivity.class);
    }

    /** Taps a view of the latest popup (the mobile data prompt, the downloaded list). */
    private static View popupView(int id) {
        // Checks the popup is showing before looking inside it, so a tap never lands on one
        // already dismissed.
        assertTrue(TestApp.popup().isShowing());
        return TestApp.popup().getContentView().findViewById(id);
    }

    /** Starts MusicService as the screen asked to (the app never stops it). */
    private ServiceController<MusicService> runService(MusicActivity music, int index) {
        // The "index" extra is read with a default of -1, so a missing extra fails the check; the
        // service is built from that same intent, startCommand passes flags 0 and start id 1, and
        // idling the looper lets work the service posts run.
        Intent intent = shadowOf(music).getNextStartedService();
        assertEquals(index, intent.getIntExtra("index", -1));
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** Presses a headset key (the system hands it to the app's media button receiver). */
    private static void headsetKey(int keyCode) {
        // Only an ACTION_DOWN event is sent, as one key press.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON);
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        RuntimeEnvironment.getApplication().sendBroadcast(key);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storiesListFromTheServerPlayThroughMusicService() throws Exception {
        serveSample();
        ActivityController<MusicActivity> screen = openStories();
        MusicActivity music = screen.get();
        RecyclerView list = music.findViewById(R.id.story_list_recycler);
        // The list arrives from the server in the background, so the test polls until both rows
        // are there.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // category 1 only, each name once
        assertEquals(Arrays.asList("小红帽", "三只小猪"), names(list));
        assertEquals("经典故事", ((TextView) music.findViewById(R.id.txt_music_category)).getText().toString());

        // on mobile data the screen asks first
        row(list, 0).performClick();
        // txt_continue is the mobile data prompt's button that goes on with playback.
        popupView(R.id.txt_continue).performClick();
        ServiceController<MusicService> service = runService(music, 0);
        assertEquals(DataSource.toDataSource(HONGMAO), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("小红帽", ((TextView) music.findViewById(R.id.txt_music_name)).getText().toString());
        ImageView play = music.findViewById(R.id.play_music);
        assertEquals(R.mipmap.list_btn_suspend, shadowOf(play.getDrawable()).getCreatedFromResId());
        TextView end = music.findViewById(R.id.end_music);
        // The end time is filled in asynchronously from the 125000 ms duration.
        TestApp.waitFor(() -> "02:05".equals(end.getText().toString()));

        TestApp.click(music.findViewById(R.id.next_music));
        assertEquals(DataSource.toDataSource(XIAOZHU), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // the headset's pause key, then the play button resumes; a one-button headset's hook
        // key pauses as well
        headsetKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        TestApp.click(play);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        headsetKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        TestApp.click(play);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // Bluetooth turned off (the dog's speaker goes) pauses too: the system's broadcasts
        for (int state : new int[] {BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            off.putExtra(BluetoothAdapter.EXTRA_STATE, state);
            RuntimeEnvironment.getApplication().sendBroadcast(off);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        TestApp.click(play);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // a closed screen hears no more from the service: the next track shows on a new one only
        TestApp.click(music.findViewById(R.id.music_return));
        screen.pause().stop().destroy();
        // With two tracks, next from the second wraps to the first, so the new screen shows 小红帽
        // while the destroyed one still holds 三只小猪.
        MusicActivity again = Robolectric.buildActivity(MusicActivity.class).setup().get();
        TestApp.click(again.findViewById(R.id.next_music));
        assertEquals("小红帽", ((TextView) again.findViewById(R.id.txt_music_name)).getText().toString());
        assertEquals("三只小猪", ((TextView) music.findViewById(R.id.txt_music_name)).getText().toString());

        // the system stops the service: nothing of it runs on (a phone's released player throws
        // where it is used, and an uncaught throw ends the app)
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Throws from any thread are collected instead of ending the run; the finally block
        // restores the previous handler so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            service.destroy();
            // Real time, not looper time, so work on other threads gets 1.5 s to run after the
            // service is destroyed.
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }

    @Test
    public void previousDoesNothingWhenTheRestartedServiceHasNoList() throws Exception {
        // the system restarts the service (the app never stops it) in a new process: no category
        // chosen yet, so it holds no list
        Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        MusicActivity music = openStories().get();
        TestApp.click(music.findViewById(R.id.previous_music));
        // IDLE means no data source was ever set on the last created player.
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    @Test
    public void downloadSavesTheTrackAndTheDownloadedListPlaysIt() throws Exception {
        serveSample();
        MusicActivity music = openStories().get();
        RecyclerView list = music.findViewById(R.id.story_list_recycler);
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Counts onChanged calls so the test can wait for exactly one refresh after the download.
        AtomicInteger refreshed = new AtomicInteger();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed.incrementAndGet();
            }
        });
        row(list, 0).findViewById(R.id.item_music_download).performClick();
        popupView(R.id.txt_continue).performClick();

        // The file is named after the track's title under happydog on external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "happydog/小红帽.mp3");
        TestApp.waitFor(saved::exists);
        // Compares byte for byte with the served file, so a partial or altered download fails.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/resource/audio/xiaohongmao.mp3")),
                Files.readAllBytes(saved.toPath()));
        // Aria's onTaskComplete refreshes the list: the row offers no download any more
        TestApp.waitFor(() -> refreshed.get() == 1);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.item_music_download).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.item_music_download).getVisibility());

        // a downloaded track plays from its file, with no question about mobile data
        row(list, 0).performClick();
        runService(music, 0);
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), player.getDataSource());

        music.findViewById(R.id.img_downloaded).performClick();
        RecyclerView downloaded = (RecyclerView) popupView(R.id.action_list);
        assertEquals(1, downloaded.getAdapter().getItemCount());
        row(downloaded, 0).findViewById(R.id.music_name).performClick();
        runService(music, 0);
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }

    @Test
    public void serverFailureShowsTheErrorViewTapRetriesCachedListStays() throws Exception {
        // No serveSample before opening, so the first load fails and row 0 becomes the error view,
        // whose first child holds the failure text.
        MusicActivity music = openStories().get();
        RecyclerView list = music.findViewById(R.id.story_list_recycler);
        String failed = music.getString(R.string.music_load_failed);
        TestApp.waitFor(() -> failed.equals(((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString()));

        serveSample();
        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        // Also waits for item_music_name, since the error row may still be bound when the count
        // first reaches 2.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 0).findViewById(R.id.item_music_name) != null);
        assertEquals(Arrays.asList("小红帽", "三只小猪"), names(list));

        // the list is kept: with the server gone, the screen shows it again
        server.stop();
        // Built with setup and read at once, with no waitFor, so the names can only come from what
        // the earlier load kept.
        MusicActivity again = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView cached = again.findViewById(R.id.story_list_recycler);
        assertEquals(Arrays.asList("小红帽", "三只小猪"), names(cached));
    }
}
