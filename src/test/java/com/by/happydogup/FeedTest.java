package com.by.happydogup;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.activity.FeedActivity;
import com.by.happydogup.bean.Food;
import com.by.happydogup.bean.HappyDog;
import com.by.happydogup.bean.HappyDogDao;
import com.by.happydogup.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feeding game: adopting a dog and feeding it by dragging foods onto it with the screen's own
 * touch handling, the dog's death, and the decay that catches up on the minutes the screen was away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class FeedTest {

    /**
     * Milliseconds, the unit of System.currentTimeMillis and of the dog's stored times.
     */
    private static final long MINUTE = 60 * 1000;

    @Test
    public void adoptThenFeedByDraggingFoodsOntoTheDog() throws InterruptedException {
        // Opening the screen writes 02f1 on its own, before any adoption.
        ActivityController<FeedActivity> screen = TestApp.openFromMenu(R.string.menu_feed, FeedActivity.class);
        FeedActivity feed = screen.get();
        assertEquals(Arrays.asList("02f1"), TestApp.written());
        TestApp.clearWritten();

        feed.findViewById(R.id.img_feed_adopt).performClick();
        HappyDog dog = theDog();
        // A newly adopted dog starts at hunger 40, health 80 and mood 80.
        assertEquals(Arrays.asList(40, 80, 80), Arrays.asList(dog.getHunger(), dog.getHealth(), dog.getMood()));
        assertTrue(dog.getIsLife());
        assertEquals(Arrays.asList("0201"), TestApp.written());
        // The first adoption shows the hint once. Tapping through it starts its looping demo, which
        // Robolectric would run for ever; the test puts it away instead.
        View hint = feed.findViewById(R.id.relative_layout_feed_hand);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The "feed" flag goes to 1 once the hint has been shown, so later visits skip it. The
        // second test sets it first for that reason.
        assertEquals(1, SPUtils.get(feed, "feed", 0));
        hint.setVisibility(View.GONE);
        TestApp.clearWritten();

        drag(feed, "胡萝卜");
        assertEquals(Arrays.asList("0202"), TestApp.written());
        assertTrue(((TextView) feed.findViewById(R.id.txt_feed_click)).getText().toString().startsWith("胡萝卜"));
        assertEquals(R.drawable.anim_feeding, dogImage(feed));
        // A carrot adds 5 hunger, 10 health and 5 mood: 40,80,80 becomes 45,90,85.
        assertEquals(Arrays.asList(45, 90, 85), bars(feed));
        // No second feed before the dog has answered.
        drag(feed, "蛋糕");
        assertEquals("请等待狗狗吃完再喂养", ShadowToast.getTextOfLatestToast());
        // The refused cake writes nothing, so only the carrot's 0202 is listed.
        assertEquals(1, TestApp.written().size());
        // The dog's 02bb answer ends the eating animation and unblocks the next feed.
        TestApp.reply("02bb");
        assertEquals(R.drawable.anim_feed, dogImage(feed));

        // A second cake has a byte of its own.
        drag(feed, "蛋糕");
        TestApp.reply("02bb");
        // Snapshot the threads before the last feed, so the timer it starts can be told apart from
        // threads that were already running.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        drag(feed, "蛋糕");
        TestApp.reply("02bb");
        Thread timeout = timerStartedSince(running);
        assertEquals(Arrays.asList("0202", "0202", "0203"), TestApp.written());
        // Stopping writes 02f2 after the three feed writes and saves the dog, so the stored values
        // below are the values after feeding.
        screen.pause().stop();
        assertEquals("02f2", TestApp.written().get(3));
        dog = theDog();
        assertEquals(Arrays.asList(55, 70, 95), Arrays.asList(dog.getHunger(), dog.getHealth(), dog.getMood()));
        // The feed's timeout timer ends with the screen.
        screen.destroy();
        // The join is bounded, so a timer that outlives the screen fails the assertion instead of
        // hanging the run.
        timeout.join(5000);
        assertFalse(timeout.isAlive());
    }

    @Test
    public void chocolateOrNoHealthLeftKillsTheDog() {
        // The hint is marked as already shown, so its looping demo never starts here.
        SPUtils.put(RuntimeEnvironment.getApplication(), "feed", 1);
        ActivityController<FeedActivity> screen = TestApp.openFromMenu(R.string.menu_feed, FeedActivity.class);
        FeedActivity feed = screen.get();
        feed.findViewById(R.id.img_feed_adopt).performClick();
        TestApp.clearWritten();
        drag(feed, "巧克力");
        // Chocolate writes 0206, a byte of its own, and the dog dies once it has answered.
        assertEquals(Arrays.asList("0206"), TestApp.written());
        TestApp.reply("02bb");
        assertBuried(feed);
        screen.pause().stop();
        assertFalse(theDog().getIsLife());

        // Back on the screen the dead dog leaves the store, and the dog adopted again dies when a
        // feed takes its health to 0: grapes take 30 of its 80.
        feed = TestApp.openFromMenu(R.string.menu_feed, FeedActivity.class).get();
        // Reopening drops the dead dog from the store but still shows the tombstone until
        // readoption.
        assertEquals(0, dao().count());
        assertEquals(R.mipmap.feed_grow_tombstone, dogImage(feed));
        feed.findViewById(R.id.img_feed_readopt).performClick();
        assertTrue(theDog().getIsLife());
        // Health goes 80, 50, 20, and the third grapes leave none. The animation check confirms
        // the dog is alive before each feed.
        for (int i = 0; i < 3; i++) {
            assertEquals(R.drawable.anim_feed, dogImage(feed));
            drag(feed, "葡萄");
            TestApp.reply("02bb");
        }
        assertBuried(feed);
    }

    @Test
    public void statsCatchUpOnTheMinutesTheScreenWasAway() {
        long now = System.currentTimeMillis();
        dao().insert(new HappyDog(now, 0f, 40, 80, 80, now - 3 * 24 * 60 * MINUTE, true, now - 3 * MINUTE, 6, 5, 5, 5, 0));
        // Hunger drops a point every 6 minutes here and mood every 5: after 3 minutes away nothing
        // has dropped, after 3 more both have, as the counters go on from where the screen left them.
        ActivityController<FeedActivity> screen = TestApp.openFromMenu(R.string.menu_feed, FeedActivity.class);
        // The day count comes from the creation time set 3 days back.
        assertEquals("3天", ((TextView) screen.get().findViewById(R.id.txt_day)).getText().toString());
        assertEquals(Arrays.asList(40, 80, 80), bars(screen.get()));
        // The state write after 02f1 goes out only once the main looper has run, so each visit
        // idles before its writes are checked.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        screen.pause().stop();
        away(3 * MINUTE);
        TestApp.clearWritten();
        screen = TestApp.openFromMenu(R.string.menu_feed, FeedActivity.class);
        // Six minutes in all: hunger has dropped once at minute 6, and mood once at minute 5.
        // Health is unchanged.
        assertEquals(Arrays.asList(39, 80, 79), bars(screen.get()));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // On a live dog the state write is 020b, and on a dead one it is 020c.
        assertEquals(Arrays.asList("02f1", "020b"), TestApp.written());
        screen.pause().stop();

        // Three days away: hunger and health run out and the dog dies (state byte 12).
        away(3 * 24 * 60 * MINUTE);
        TestApp.clearWritten();
        screen = TestApp.openFromMenu(R.string.menu_feed, FeedActivity.class);
        assertEquals("狗狗死了", ShadowToast.getTextOfLatestToast());
        assertBuried(screen.get());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("02f1", "020c"), TestApp.written());
        screen.pause().stop();
        assertFalse(theDog().getIsLife());
    }

    @Test
    public void lowHealthAloneWearsTheMoodAPointEachQuarterHour() {
        long now = System.currentTimeMillis();
        dao().insert(new HappyDog(now, 0f, 80, 40, 80, now, true, now - 20 * MINUTE, 6, 5, 5, 5, 0));
        // 20 minutes away, fed but at health 40: mood drops when its health counter runs out
        // (5 minutes), then once more 15 minutes later; hunger drops at minutes 6, 10, 14 and 18.
        ActivityController<FeedActivity> screen = TestApp.openFromMenu(R.string.menu_feed, FeedActivity.class);
        // Four hunger drops take 80 to 76, two mood drops take 80 to 78, and health stays at 40.
        assertEquals(Arrays.asList(76, 40, 78), bars(screen.get()));
        screen.pause().stop();
    }

    private static HappyDogDao dao() {
        return BaseApplication.getInstance().getDaoSession().getHappyDogDao();
    }

    private static HappyDog theDog() {
        List<HappyDog> dogs = dao().loadAll();
        // Every helper that reads the dog assumes exactly one row in the store.
        assertEquals(1, dogs.size());
        return dogs.get(0);
    }

    /**
     * Moves the dog's save time back, as if the screen had been away that long.
     */
    private static void away(long millis) {
        HappyDog dog = theDog();
        // The screen measures the time away from the saved time, so moving that time back stands
        // in for waiting.
        dog.setTime(dog.getTime() - millis);
        dao().update(dog);
    }

    /**
     * The timer thread started since the threads in before were running.
     */
    private static Thread timerStartedSince(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Timer-" is the default name prefix of java.util.Timer threads.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                return thread;
            }
        }
        throw new AssertionError("no timer started");
    }

    private static List<Integer> bars(FeedActivity feed) {
        return Arrays.asList(((ProgressBar) feed.findViewById(R.id.progress_bar_hunger)).getProgress(),
                ((ProgressBar) feed.findViewById(R.id.progress_bar_healthy)).getProgress(),
                ((ProgressBar) feed.findViewById(R.id.progress_bar_mood)).getProgress());
    }

    private static int dogImage(FeedActivity feed) {
        return shadowOf(((ImageView) feed.findViewById(R.id.img_feed_dog)).getDrawable()).getCreatedFromResId();
    }

    private static void assertBuried(FeedActivity feed) {
        assertEquals(R.mipmap.feed_grow_tombstone, dogImage(feed));
        assertEquals(Arrays.asList(0, 0, 0), bars(feed));
        assertEquals(0, ((ProgressBar) feed.findViewById(R.id.progress_bar_grow)).getProgress());
        assertEquals("0天", ((TextView) feed.findViewById(R.id.txt_day)).getText().toString());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.img_feed_readopt).getVisibility());
    }

    /**
     * Scrolls the food named name into sight and drags it onto the dog, as a finger would.
     */
    private static void drag(FeedActivity feed, String name) {
        ViewGroup slots = feed.findViewById(R.id.img_relative_layout);
        View food = null;
        for (int i = 0; i < slots.getChildCount(); i++) {
            Object tag = slots.getChildAt(i).getTag();
            // Food names are compared without spaces. If several slots match, the last one wins;
            // if none does, the scroll below throws.
            if (tag instanceof Food && ((Food) tag).getName().replace(" ", "").equals(name)) {
                food = slots.getChildAt(i);
            }
        }
        // Scroll the slot into view first, because the touch is aimed at its on-screen centre.
        feed.findViewById(R.id.move_horizontal_view).scrollTo(food.getLeft(), 0);
        int[] from = centre(food);
        int[] to = centre(feed.findViewById(R.id.img_feed_dog));
        View window = feed.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // A short move upward comes before the move onto the dog, so the screen's handler sees the
        // drag start away from the target.
        touch(window, MotionEvent.ACTION_MOVE, from[0], from[1] - 100);
        touch(window, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(window, MotionEvent.ACTION_UP, to[0], to[1]);
        // Run the work the drop posted before the caller checks writes or images.
        ShadowLooper.idleMainLooper();
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        // Window coordinates, because the events are sent to the decor view.
        view.getLocationInWindow(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static void touch(View window, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        window.dispatchTouchEvent(event);
        // Dispatch is synchronous, so the event can go back to the pool right away.
        event.recycle();
    }
}
