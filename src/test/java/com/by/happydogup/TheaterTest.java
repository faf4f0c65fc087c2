/*
 * Drives the stories hub (PuzzleActivity), the theater that scans for and connects dogs, the type
 * picker and the interactive player under Robolectric. The setup registers three simulated devices
 * on the shadow Bluetooth adapter. Each test then moves the main looper forward by set amounts of
 * time to step through the theater's timed scan and its one-by-one connections. After each step it
 * checks the views and compares the hex strings each dog received (Dog.written) and those in
 * TestApp.written() against fixed lists.
 */
package com.by.happydogup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.by.happydogup.activity.InteractiveActivity;
import com.by.happydogup.activity.MusicCategoryActivity;
import com.by.happydogup.activity.PuzzleActivity;
import com.by.happydogup.activity.TheaterActivity;
import com.by.happydogup.activity.TheaterSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stories hub and theater. Robolectric's Bluetooth shadows play two dogs that advertise as the
 * theater looks for them and serve 0000AE00 (write 0000AE01, notify 0000AE02), plus a stranger.
 */
@RunWith(RobolectricTestRunner.class)
public class TheaterTest {
    private BluetoothAdapter adapter;
    private TestApp.Dog dogA;
    private TestApp.Dog dogB;

    @Before
    public void dogsAdvertise() {
        // The adapter comes from the application's BluetoothManager, the same system service the
        // activities obtain, so the devices added to its shadow are the ones they scan.
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        dogA = new TestApp.Dog(adapter, "11:22:33:44:55:01", "blEP.LA-01");
        // This device is not kept in a field because it is the stranger: with three devices
        // advertising, the result text must still read 2.
        new TestApp.Dog(adapter, "11:22:33:44:55:02", "Phone");
        dogB = new TestApp.Dog(adapter, "11:22:33:44:55:03", "blEY.LB-03");
    }

    @Test
    public void puzzleBracketsItsVisitAndOpensStoriesAndTheater() {
        ActivityController<PuzzleActivity> puzzle = TestApp.openFromMenu(R.string.menu_puzzle, PuzzleActivity.class);
        // Opening the puzzle from the menu adds exactly one "07f1" to TestApp.written().
        assertEquals(Arrays.asList("07f1"), TestApp.written());
        puzzle.get().findViewById(R.id.ivSouceOnline).performClick();
        // nextScreen takes the intent off Robolectric's started-activity queue, so each check sees
        // only the screen its own click started.
        assertEquals(MusicCategoryActivity.class.getName(), nextScreen(puzzle.get()).getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        puzzle.get().findViewById(R.id.ivTheater).performClick();
        assertEquals(TheaterActivity.class.getName(), nextScreen(puzzle.get()).getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        // A pause and resume returns to the puzzle as if from another screen, adding a second
        // "07f1"; the full teardown adds "07f2", giving the three-entry list below.
        puzzle.pause().resume();
        puzzle.pause().stop().destroy();
        assertEquals(Arrays.asList("07f1", "07f1", "07f2"), TestApp.written());
    }

    @Test
    public void theaterFindsTheTwoDogsAndConnectsThemOneByOneWithTheirActivation() {
        TheaterActivity theater = openTheater();
        // At 9 s into the 10 s scan, the bar reads 50 and the scanning panel is still shown.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(50, ((ProgressBar) theater.findViewById(R.id.pbScanProgress)).getProgress());
        assertEquals(View.VISIBLE, theater.findViewById(R.id.rlayoutScanning).getVisibility());

        // the scan ends after 10 s; the first dog is connected and activated 500 ms later
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, theater.findViewById(R.id.rlayoutScanResult).getVisibility());
        assertEquals("寻找到2个小伙伴", ((TextView) theater.findViewById(R.id.tv_result)).getText().toString());
        // At 11 s, only the first dog has been connected and written to; the second waits for its
        // own slot.
        assertEquals(Arrays.asList("0a01", "075a"), dogA.written);
        assertTrue(dogB.written.isEmpty());

        // 15 s on, the second; the activation goes to every connected dog
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        // At 26 s in total, dogA has received the pair twice (once for each connection made) and
        // dogB once.
        assertEquals(Arrays.asList("0a01", "075a", "0a01", "075a"), dogA.written);
        assertEquals(Arrays.asList("0a01", "075a"), dogB.written);

        // Scanning again drops both connections and restarts the scan from the scanning panel.
        TestApp.click(theater.findViewById(R.id.ivScanAgain));
        assertTrue(!dogA.connected() && !dogB.connected());
        assertEquals(View.VISIBLE, theater.findViewById(R.id.rlayoutScanning).getVisibility());
        // 11 s is a full 10 s scan plus the 500 ms before the first dog connects; the count is
        // still 2 because the dogs are counted again.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("寻找到2个小伙伴", ((TextView) theater.findViewById(R.id.tv_result)).getText().toString());
        assertTrue(dogA.connected());
        TestApp.click(theater.findViewById(R.id.img_return_game));
        assertTrue(!dogA.connected() && theater.isFinishing());
        // Leaving from the theater's return button ends with "07f2", as leaving the puzzle does.
        assertEquals("07f2", TestApp.written().get(TestApp.written().size() - 1));
    }

    @Test
    public void aDogThatFailsToConnectIsPassedForTheNext() {
        // dogA refuses its first connection attempt.
        dogA.refusals = 1;
        TheaterActivity theater = openTheater();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("寻找到2个小伙伴", ((TextView) theater.findViewById(R.id.tv_result)).getText().toString());
        assertFalse(dogA.connected());
        // dogB has its activation within the same 11 s, so a dog that fails is passed over at once
        // instead of after the 15 s slot.
        assertEquals(Arrays.asList("0a01", "075a"), dogB.written);
    }

    @Test
    public void scanningAgainWhileADogIsStillConnectingCountsTheDogsFoundAnew() {
        // the first dog is slow to answer its connection
        shadowOf(dogA.device).setGattConnectionInterceptor(gatt -> { });
        TheaterActivity theater = openTheater();
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        TestApp.click(theater.findViewById(R.id.ivScanAgain));
        assertEquals(50, ((ProgressBar) theater.findViewById(R.id.pbScanProgress)).getProgress());
    }

    @Test
    public void leavingTheTheaterWithBackStopsItsScanAndItsConnections() {
        // back while scanning: no dog is connected afterwards
        ActivityController<TheaterActivity> theater = openTheaterController();
        // Back is pressed 5 s into the scan, before any dog is found and connected.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        back(theater);
        // 30 s covers the rest of the scan and both connection slots, so any timer that survived
        // the back key would have connected a dog by now.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // No BluetoothGatt on either device means connectGatt was never called for them.
        assertTrue(shadowOf(dogA.device).getBluetoothGatts().isEmpty() && shadowOf(dogB.device).getBluetoothGatts().isEmpty());

        // back while connecting one by one: the connected dog is let go, the next never connected
        theater = openTheaterController();
        // At 11 s dogA is connected and dogB is still waiting for its 15 s slot when back is
        // pressed.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(dogA.connected());
        back(theater);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(dogA.connected());
        assertTrue(shadowOf(dogB.device).getBluetoothGatts().isEmpty());
    }

    @Test
    public void anItemPlaysAcrossTheDogsSegmentBySegmentThenTheNext() {
        TheaterActivity theater = openTheater();
        // 30 s is enough for both dogs to connect (10 s scan, 500 ms, then 15 s).
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        theater.findViewById(R.id.ivGoin).performClick();
        TheaterSelectActivity select = TestApp.started(theater, TheaterSelectActivity.class).get();
        select.findViewById(R.id.ivPoetry).performClick();
        InteractiveActivity play = TestApp.started(select, InteractiveActivity.class).get();
        ShadowLooper.idleMainLooper();
        // The lists are cleared so the checks below see only what the player writes.
        dogA.written.clear();
        dogB.written.clear();
        // a finished segment before any item is chosen plays nothing
        dogA.notifies("07bb");
        assertTrue(dogA.written.isEmpty() && dogB.written.isEmpty());

        // 小雨点: idx 02, three segments: A plays 1, B plays 2, A plays 3, then 春天来了 (idx 03)
        TestApp.click(((RecyclerView) play.findViewById(R.id.story_list_recycler)).findViewHolderForAdapterPosition(1).itemView);
        assertEquals("小雨点", text(play, R.id.tvContentTitle));
        assertEquals("小雨点，沙沙沙", text(play, R.id.tvSegContent));
        // Choosing an item sends "0759" to every dog; the first segment goes to dogA as 07, then
        // idx 02, then segment 01.
        assertEquals(Arrays.asList("0759", "070201"), dogA.written);
        assertEquals(Arrays.asList("0759"), dogB.written);
        // dogA's finished notification moves play to segment 2, which is sent to dogB.
        dogA.notifies("07bb");
        assertEquals("落在花园里", text(play, R.id.tvSegContent));
        assertEquals(Arrays.asList("0759", "070202"), dogB.written);
        dogB.notifies("07bb");
        assertEquals(Arrays.asList("0759", "070201", "070203"), dogA.written);
        // Once the third and last segment ends, the next item (idx 03) starts with its first
        // segment on dogA.
        dogA.notifies("07bb");
        assertEquals("春天来了", text(play, R.id.tvContentTitle));
        assertEquals("小草绿了", text(play, R.id.tvSegContent));
        assertEquals(Arrays.asList("0759", "070201", "070203", "070301"), dogA.written);
        assertEquals(Arrays.asList("0759", "070202"), dogB.written);

        dogB.written.clear();
        // dogB's list is cleared first, so the expected list holds only what this volume button
        // and the return button send to dogB.
        TestApp.click(play.findViewById(R.id.img_setting_vloumn_2));
        TestApp.click(play.findViewById(R.id.img_return_game));
        assertEquals(Arrays.asList("0759", "0802", "07f1", "0759"), dogB.written);
        assertTrue(play.isFinishing());
    }

    @Test
    public void eachTypeListsItsItemsFromTheDataFile() {
        // The type picker is opened directly with setup(), without passing through the theater or
        // any connected dog.
        TheaterSelectActivity select = Robolectric.buildActivity(TheaterSelectActivity.class).setup().get();
        int[] buttons = {R.id.ivPoetry, R.id.ivSong, R.id.ivTalk, R.id.ivNurseryRhyme};
        String[] titles = {"诗歌", "儿歌", "相声", "童谣"};
        for (int i = 0; i < buttons.length; i++) {
            TestApp.click(select.findViewById(buttons[i]));
            InteractiveActivity play = TestApp.started(select, InteractiveActivity.class).get();
            // Before any item is chosen, the title shows the type's name.
            assertEquals(titles[i], text(play, R.id.tvContentTitle));
            // Each type lists three items from the data file.
            assertEquals(3, ((RecyclerView) play.findViewById(R.id.story_list_recycler)).getAdapter().getItemCount());
        }
    }

    /** Puzzle (from the menu), then its theater button. */
    private TheaterActivity openTheater() {
        return openTheaterController().get();
    }

    private ActivityController<TheaterActivity> openTheaterController() {
        // Each call opens a new puzzle screen from the menu, so the theater is started from a
        // fresh puzzle.
        PuzzleActivity puzzle = TestApp.openFromMenu(R.string.menu_puzzle, PuzzleActivity.class).get();
        puzzle.findViewById(R.id.ivTheater).performClick();
        return TestApp.started(puzzle, TheaterActivity.class);
    }

    /** The system back key, and the screen's end. */
    private static void back(ActivityController<TheaterActivity> screen) {
        // Robolectric does not run lifecycle callbacks when onBackPressed finishes the activity,
        // so the controller runs pause, stop and destroy itself.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
    }

    private static Intent nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
