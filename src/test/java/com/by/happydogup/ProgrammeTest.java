/*
 * Tests the programming screen, where actions tapped in a bottom row build a sequence that is
 * played on the dog, saved as named groups and loaded again. Before each test the "programme"
 * preference is set to 1 so the first-visit hints stay hidden, the screen is opened from the menu
 * and the main looper is idled. Helpers tap rows of the RecyclerViews and of the latest popup, and
 * reply passes the dog's answer through TestApp, then advances the looper 30 ms so work the screen
 * posts after an answer runs. Writes are checked through TestApp.written, cleared wherever only
 * later writes matter.
 */
package com.by.happydogup;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.activity.ProgrammeActivity;
import com.by.happydogup.bean.ActionInfo;
import com.by.happydogup.bean.DaoSession;
import com.by.happydogup.utils.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {

    private ActivityController<ProgrammeActivity> controller;
    private ProgrammeActivity activity;

    @Before
    public void open() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "programme", 1);
        controller = TestApp.openFromMenu(R.string.menu_programme, ProgrammeActivity.class);
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the offered actions at these places of the bottom row. */
    private void choose(int... positions) {
        RecyclerView row = activity.findViewById(R.id.choose_recycler_view);
        for (int position : positions) {
            // Scrolling and idling first binds a holder for that position, which
            // findViewHolderForAdapterPosition needs.
            row.scrollToPosition(position);
            ShadowLooper.idleMainLooper();
            TestApp.click(row.findViewHolderForAdapterPosition(position).itemView);
        }
    }

    /** The action indexes in the sequence grid. */
    private List<Integer> sequence() {
        RecyclerView grid = activity.findViewById(R.id.action_recycler_view);
        List<Integer> indexes = new ArrayList<>();
        // The adapter is used raw, so getData yields plain objects, each cast to ActionInfo.
        for (Object info : ((BaseQuickAdapter) grid.getAdapter()).getData()) {
            indexes.add(((ActionInfo) info).getIndex());
        }
        return indexes;
    }

    private void click(int id) {
        TestApp.click(activity.findViewById(id));
    }

    private View popup() {
        PopupWindow window = TestApp.popup();
        // Idles after taking the latest popup so its content is laid out before a lookup.
        ShadowLooper.idleMainLooper();
        return window.getContentView();
    }

    /** Taps the view id in the popup list's row at position. */
    private void clickRow(int position, int id) {
        RecyclerView list = popup().findViewById(R.id.action_list);
        TestApp.click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    private void save(String name) {
        // popup is called twice but both times returns the latest popup, the save dialog opened
        // here.
        click(R.id.programming_btn_file);
        ((EditText) popup().findViewById(R.id.action_group_name)).setText(name);
        TestApp.click(popup().findViewById(R.id.sure_save));
    }

    private void reply(String hex) {
        TestApp.reply(hex);
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsTheSequenceToItsEndWithTheChosenMusic() {
        assertEquals(Arrays.asList("01f1"), TestApp.written());
        choose(0, 1, 14);
        assertEquals(Arrays.asList(1, 2, 16), sequence());
        click(R.id.programming_btn_music);
        // Row 5 of the music popup picks a track; the writes are cleared after it so play's writes
        // stand alone.
        clickRow(5, R.id.action_name);
        TestApp.clearWritten();

        click(R.id.programming_btn_play);
        // The file button stays unclickable while the sequence plays and is clickable again once
        // it ends.
        assertFalse(activity.findViewById(R.id.programming_btn_file).isClickable());
        reply("01dd");
        reply("01bb");
        reply("01bb");
        reply("01bb");
        assertEquals(Arrays.asList("010f", "0123", "0101", "0102", "0110", "01aa"), TestApp.written());
        assertTrue(activity.findViewById(R.id.programming_btn_file).isClickable());
        assertFalse(BaseApplication.getInstance().isProgramePlay());
    }

    @Test
    public void stopsOnTheUserOrTheDeviceAndWhenLeaving() {
        // Position 2 gives action index 3; the roll button, tapped mid-play, ends that run.
        choose(2);
        click(R.id.programming_btn_play);
        reply("01dd");
        click(R.id.programming_btn_roll);
        reply("01bb");
        click(R.id.programming_btn_play);
        reply("01dd");
        // On this second run the 01cc answer ends play without a further "01aa" being written.
        reply("01cc");
        reply("01bb");
        assertEquals(Arrays.asList("01f1", "010f", "011e", "0103", "01aa", "010f", "011e", "0103"), TestApp.written());
        TestApp.clearWritten();
        // Leaving the screen while idle still writes "01aa" after "01f2".
        controller.pause().stop();
        assertEquals(Arrays.asList("01f2", "01aa"), TestApp.written());
    }

    @Test
    public void stopsWhenTheDogDoesNotAnswer() throws InterruptedException {
        choose(0);
        click(R.id.programming_btn_play);
        reply("01dd");
        TestApp.clearWritten();
        // the watchdog's timer runs on its own thread, 6 s after the action
        TestApp.waitFor(() -> !TestApp.written().isEmpty());
        assertEquals(Arrays.asList("01aa"), TestApp.written());
        assertTrue(activity.findViewById(R.id.programming_btn_music).isClickable());
    }

    @Test
    public void savesLoadsAndDeletesGroups() {
        DaoSession db = BaseApplication.getInstance().getDaoSession();
        choose(0, 1);
        save("跳舞");
        choose(2);
        // the thread clock moves on between two saves, as on a phone
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save("打滚");
        // Five action rows: the first group holds 1 and 2, and the second holds 1, 2 and 3, as
        // choose(2) adds to the sequence already there.
        assertEquals(2, db.getActionGroupNameDao().count());
        assertEquals(5, db.getActionInfoDao().count());

        // Cancel drops the last action, taking the sequence from three entries back to two.
        click(R.id.programming_btn_cancel);
        assertEquals(Arrays.asList(1, 2), sequence());
        click(R.id.programming_btn_records);
        assertEquals("跳舞", ((TextView) popup().findViewById(R.id.action_name)).getText().toString());
        // Deleting 跳舞 removes its group and its 2 action rows, leaving 打滚 with 3, which loading
        // restores as 1, 2, 3.
        clickRow(0, R.id.action_delete);
        assertEquals(1, ((RecyclerView) popup().findViewById(R.id.action_list)).getAdapter().getItemCount());
        assertEquals(1, db.getActionGroupNameDao().count());
        assertEquals(3, db.getActionInfoDao().count());
        clickRow(0, R.id.action_name);
        assertEquals(Arrays.asList(1, 2, 3), sequence());
    }

    @Test
    public void refusesEmptyOrTakenNamesAndEmptyProgrammes() {
        click(R.id.programming_btn_play);
        assertEquals("请先添加动作", ShadowToast.getTextOfLatestToast());
        click(R.id.programming_btn_records);
        assertEquals("还没有保存组合", ShadowToast.getTextOfLatestToast());
        choose(0);
        save("");
        assertEquals("请填写名字", ShadowToast.getTextOfLatestToast());
        // The second save with the same name is refused, so only one group of one action is
        // stored.
        save("坐");
        save("坐");
        assertEquals("已经有这个组合啦", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BaseApplication.getInstance().getDaoSession().getActionInfoDao().count());
        // Twenty-two taps against a limit of 21: the last tap is refused with the limit toast.
        for (int i = 0; i < 22; i++) {
            choose(3);
        }
        assertEquals(21, sequence().size());
        assertEquals("已经到最大数目了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheHintsStepByStepOnTheFirstVisitOnly() {
        // The preference is reset while the screen is stopped, so restart and resume show the
        // hints as on a first visit.
        controller.pause().stop();
        SPUtils.put(activity, "programme", 0);
        controller.restart().resume();
        // Gives the delayed first hint 500 ms of looper time to show.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View shade = activity.findViewById(R.id.programming_relative_bg);
        List<String> hints = new ArrayList<>();
        for (int step = 0; step < 6; step++) {
            hints.add(((TextView) popup().findViewById(R.id.txt_pop_hint)).getText().toString());
            assertEquals(View.VISIBLE, shade.getVisibility());
            // A touch anywhere moves on to the next hint; after the sixth the shade is gone.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertEquals(Arrays.asList("选择好动作后，点击开始表演", "点击删除编程动作", "点击保存编程动作",
                "点击查看保存的记录", "点击选择背景音乐", "点击选择编程动作"), hints);
        assertEquals(View.GONE, shade.getVisibility());
        controller.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, shade.getVisibility());
    }
}
