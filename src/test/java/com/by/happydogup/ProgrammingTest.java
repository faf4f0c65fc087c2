/*
 * Drives the block-programming screens through Robolectric as a user would, checking what is sent
 * to the dog and what the project files hold. It also calls the static compiler functions
 * directly. Screen tests open the project list from the menu, add blocks by tapping toolbox
 * entries, and set fields through spinners. They then tap run, feed state replies through TestApp
 * and compare the broadcast payloads. Compiler tests share static block tables, so each test
 * clears them and resets stsc_top before reading a listing.
 */
package com.by.happydogup;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.activity.ProgrammSelectActivity;
import com.by.happydogup.activity.ProgrammingActivity;
import com.by.happydogup.compiler.GlobalMembersPuppyGoLanguage;
import com.by.happydogup.utils.FileUtil;
import com.google.blockly.android.ui.BlockView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.by.happydogup.compiler.GlobalMembersPuppyGoLanguage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgrammingTest {

    /**
     * Built by the first openProject call in a test, and paused while an editor is in front of it.
     */
    private ActivityController<ProgrammSelectActivity> list;
    /**
     * Cached so that a second openProject in the same test taps the same list;
     * projectIsRenamedAndDeleted also sets it so that dialog() can find its fragments.
     */
    private ProgrammSelectActivity select;
    private final List<ActivityController<ProgrammingActivity>> opened = new ArrayList<>();

    /** Ends the screens' state timers, which would else tick into later tests. */
    @After
    public void destroyOpened() {
        for (ActivityController<ProgrammingActivity> screen : opened) {
            screen.destroy();
        }
    }

    /** Opens the project list from the menu and taps the entry at position. */
    private ProgrammingActivity openProject(int position) {
        // Only the first call goes through the launcher menu; later calls reuse the list, which
        // the caller must have resumed first.
        if (select == null) {
            list = TestApp.openFromMenu(R.string.menu_programming, ProgrammSelectActivity.class);
            select = list.get();
        }
        ((RecyclerView) select.findViewById(R.id.program_list)).getChildAt(position).performClick();
        // The list is paused, as it would be on leaving the foreground, before the editor it asked
        // for is built from its pending intent.
        list.pause();
        opened.add(TestApp.started(select, ProgrammingActivity.class));
        ProgrammingActivity activity = opened.get(opened.size() - 1).get();
        // lets the screen's first state timer tick (300 ms after it opens) pass before bytes are counted
        try {
            // The wait is in real time, not on Robolectric's clock; idling the main looper
            // afterwards runs whatever was queued there by then.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Each type must be the tag of a toolbox view, and the taps run in the order given, so the
     * order of types is the order the blocks are added.
     */
    private static void add(ProgrammingActivity activity, String... types) {
        for (String type : types) {
            activity.findViewById(R.id.blockly_toolbox).findViewWithTag(type).performClick();
        }
    }

    /**
     * Depth-first search that returns the first BlockView of the given type, or null. Callers
     * dereference the result, so the type must be on screen; with two blocks of one type, only the
     * first one found is used.
     */
    private static BlockView block(View view, String type) {
        if (view instanceof BlockView && ((BlockView) view).getBlock().getType().equals(type)) {
            return (BlockView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BlockView found = block(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void setField(ProgrammingActivity activity, String type, int option) {
        // The block view's first child is taken as its field row, and every Spinner in that row
        // gets the same option index. In the first test, setField(left_kick, 2) is saved as field
        // number 3.
        ViewGroup row = (ViewGroup) block(activity.getWindow().getDecorView(), type).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Spinner) {
                ((Spinner) row.getChildAt(i)).setSelection(option);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static void run(ProgrammingActivity activity) {
        activity.mIvRun.performClick();
        // Two seconds of main-looper time are enough for the first payload; each later block waits
        // for a state reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void projectIsCreatedSavedAndReopened() {
        ProgrammingActivity activity = openProject(0);
        add(activity, "normal_start", "repeat_number");
        // the loop's statement input, then a block into it
        ((ViewGroup) block(activity.getWindow().getDecorView(), "repeat_number")).getChildAt(1).performClick();
        add(activity, "left_kick");
        setField(activity, "left_kick", 2);
        // Tapping the loop block itself makes the next block follow the loop rather than go inside
        // it; the saved XML below checks this order.
        block(activity.getWindow().getDecorView(), "repeat_number").performClick();
        add(activity, "sit_down");
        // a tapped block shows its action on the dog
        TestApp.clearWritten();
        block(activity.getWindow().getDecorView(), "sit_down").performClick();
        assertEquals(Arrays.asList("0b02"), TestApp.written());

        // Return saves the project and finishes the editor; exactly one ProjectAi file must exist
        // afterwards.
        activity.findViewById(R.id.blockly_return).performClick();
        assertTrue(activity.isFinishing());
        File[] files = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("ProjectAi"));
        assertEquals(1, files.length);
        String saved = FileUtil.readFile2String(files[0]);
        // Ids and positions vary, so the pattern accepts any id, x and y but fixes the nesting:
        // repeat (param 1) holding left_kick (number 3), with sit_down as the loop's next block.
        assertTrue(saved, saved.matches("(?s).*<block type=\"normal_start\" id=\"[^\"]+\" x=\"\\d+\" y=\"\\d+\"><next>"
                + "<block type=\"repeat_number\" id=\"[^\"]+\"><field name=\"param\">1</field><statement name=\"while_do\">"
                + "<block type=\"left_kick\" id=\"[^\"]+\"><field name=\"number\">3</field></block></statement><next>"
                + "<block type=\"sit_down\" id=\"[^\"]+\"/></next></block></next></block></xml>.*"));

        // openProject paused the list, so it must be resumed before it is tapped again.
        list.resume();
        ShadowLooper.idleMainLooper();
        // Position 1 is now the project just saved; leaving it unchanged must write back identical
        // text.
        ProgrammingActivity reopened = openProject(1);
        reopened.findViewById(R.id.blockly_return).performClick();
        assertEquals(saved, FileUtil.readFile2String(files[0]));
    }

    @Test
    public void normalStartProgramRunsOneBlockForEachStateReply() {
        BaseApplication.getInstance().setBleConnected(true);
        ProgrammingActivity activity = openProject(0);
        // start; standing; repeat 2 times { number 3 }; tumble
        add(activity, "normal_start", "standing", "repeat_number");
        ((ViewGroup) block(activity.getWindow().getDecorView(), "repeat_number")).getChildAt(1).performClick();
        add(activity, "number");
        block(activity.getWindow().getDecorView(), "repeat_number").performClick();
        add(activity, "tumble");
        setField(activity, "repeat_number", 1);
        setField(activity, "number", 3);
        TestApp.clearWritten();
        run(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blockly_mo).getVisibility());
        assertEquals(Arrays.asList("0b01"), TestApp.written());
        // Each state reply lets the program take one more step. With repeat at index 1 the loop
        // makes two passes, so the first two replies send the number block twice.
        TestApp.reply("120000000002");
        TestApp.reply("120000000002");
        assertEquals(Arrays.asList("0b01", "1018", "1018"), TestApp.written());
        TestApp.reply("120000000002");
        // The third reply moves on to tumble, whose payload appears only after two more seconds of
        // main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("0b01", "1018", "1018", "0b12"), TestApp.written());

        TestApp.clearWritten();
        // Tapping run again while the program runs stops it: three payloads go out and the running
        // overlay hides.
        activity.mIvRun.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("0b03", "1001", "1205"), TestApp.written());
        assertEquals(View.GONE, activity.findViewById(R.id.blockly_mo).getVisibility());
    }

    @Test
    public void kicksRunTheirCountOnEveryPassOfALoop() {
        BaseApplication.getInstance().setBleConnected(true);
        ProgrammingActivity activity = openProject(0);
        // start; repeat 2 times { left kick; right kick; both kicks; sit down }, each kick once
        add(activity, "normal_start", "repeat_number");
        ((ViewGroup) block(activity.getWindow().getDecorView(), "repeat_number")).getChildAt(1).performClick();
        add(activity, "left_kick", "right_kick", "right_left_kick", "sit_down");
        setField(activity, "repeat_number", 1);
        TestApp.clearWritten();
        run(activity);
        // Run sends the first payload and each of the seven replies sends one more. The eight
        // payloads show all four blocks sent once per pass, with two passes.
        for (int i = 0; i < 7; i++) {
            TestApp.reply("120000000002");
        }
        assertEquals(Arrays.asList("0b08", "0b09", "0b0a", "0b02", "0b08", "0b09", "0b0a", "0b02"), TestApp.written());
    }

    @Test
    public void triggerStartWaitsForItsSensor() {
        BaseApplication.getInstance().setBleConnected(true);
        ProgrammingActivity activity = openProject(0);
        add(activity, "khead_start", "sit_down");
        TestApp.clearWritten();
        // A trigger start sends nothing when run and waits, showing a prompt instead.
        run(activity);
        assertEquals(new ArrayList<String>(), TestApp.written());
        assertEquals("请 按头 开始", ((TextView) activity.findViewById(R.id.blockly_tips3)).getText().toString());
        // This reply does not start the program; the next one, which differs in its second byte,
        // releases sit_down.
        TestApp.reply("120000000002");
        assertEquals(new ArrayList<String>(), TestApp.written());
        TestApp.reply("120100000002");
        assertEquals(Arrays.asList("0b02"), TestApp.written());
    }

    @Test
    public void twoStartBlocksOfOneKindDoNotCompile() {
        BaseApplication.getInstance().setBleConnected(true);
        ProgrammingActivity activity = openProject(0);
        add(activity, "normal_start", "standing", "normal_start", "sit_down");
        TestApp.clearWritten();
        // The duplicate start fails compilation before anything runs; the three payloads sent are
        // the same ones a stop sends.
        run(activity);
        assertEquals("编译不通过！发现重复的程序开始块。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blockly_tips).getVisibility());
        assertEquals(Arrays.asList("0b03", "1001", "1205"), TestApp.written());
    }

    @Test
    public void projectIsRenamedAndDeleted() throws Exception {
        // A blank file is made before the list opens, so the list starts with two items.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "ProjectAi1.xml").createNewFile());
        select = TestApp.openFromMenu(R.string.menu_programming, ProgrammSelectActivity.class).get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = select.findViewById(R.id.program_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Long-press opens the option dialog. Confirming a rename with an empty name is refused
        // with the deleteTips toast, and the rename dialog stays findable, so a name can then be
        // typed and confirmed.
        list.getChildAt(1).performLongClick();
        option("option", R.id.btnRename);
        option("rename", R.id.btnYes);
        assertEquals(select.getString(R.string.deleteTips), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog("rename").getView().findViewById(R.id.et_rename)).setText("dog");
        option("rename", R.id.btnYes);
        assertTrue(new File(select.getFilesDir(), "ProjectAidog.xml").exists());

        // The renamed file is still at position 1; deleting it removes the file and brings the
        // count back to one.
        list.getChildAt(1).performLongClick();
        option("option", R.id.btnDelete);
        option("delete", R.id.btnYes);
        assertFalse(new File(select.getFilesDir(), "ProjectAidog.xml").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private DialogFragment dialog(String tag) {
        // Idling first lets pending fragment transactions commit; findFragmentByTag gives null if
        // no dialog with that tag is shown.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) select.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void option(String tag, int button) {
        TestApp.click(dialog(tag).getView().findViewById(button));
    }

    /** A listing read into linked blocks, stepped through as the dog's state and messages change. */
    @Test
    public void compilerStepsThroughACodeListing() {
        plBlocksClear();
        stsc_top = 0;
        // main: start; if standing {2001} else {2002}; while obstacle {3001}. Second chain: head start {4001}.
        op_code_file_read1("1001\n5002 6001\n2001\n5003\n2002\n5004\n5005 6004\n3001\n5006\n0\n1004\n4001\n");
        // Creating another block of code 1001 once the listing holds one must return -3 rather
        // than an id.
        assertEquals(-3, pl_BlockCreate(1001, new int[8]));
        pl_RunExcInit();
        assertEquals(Arrays.asList(1001, 5002, 2001, 5004), step(4));
        // After message 7 the while loop keeps entering its body. Message 3 runs the head-start
        // chain's two blocks before the loop resumes. After message 8 the loop ends with 5006, and
        // -1 means nothing is left to run.
        pl_RunExcSetMsg(7);
        assertEquals(Arrays.asList(5005, 3001, 5005, 3001), step(4));
        pl_RunExcSetMsg(3);
        assertEquals(Arrays.asList(1004, 4001, 5005, 3001), step(4));
        pl_RunExcSetMsg(8);
        assertEquals(Arrays.asList(5005, 5006, -1), step(3));

        pl_RunExcInit();
        // A fresh run with the fourth status value set takes the else branch, 5003 then 2002.
        pl_RunExcSetStatus(new int[]{0, 0, 0, 1, 0});
        assertEquals(Arrays.asList(1001, 5002, 5003, 2002, 5004), step(5));
    }

    /** An if/else group is deleted with its else and end blocks, made by hand or read from a listing. */
    @Test
    public void compilerDeletesAnIfElseGroupWhole() {
        plBlocksClear();
        stsc_top = 0;
        int start = pl_BlockCreate(1001, new int[8]);
        int[] ids = new int[3];
        // Asking for the if group with its else returns three and fills ids with the linked
        // blocks.
        assertEquals(3, pl_ComBlocksCreate(ids, 6001, 2));
        // Deleting by the first id clears all three blocks to code -1 and leaves the start block
        // alone.
        pl_ComBlockDelete(ids[0]);
        assertEquals(1001, plBlocks.code[start]);
        assertEquals(Arrays.asList(-1, -1, -1), Arrays.asList(plBlocks.code[ids[0]], plBlocks.code[ids[1]], plBlocks.code[ids[2]]));

        plBlocksClear();
        // start; if standing {2001} else {2002}
        op_code_file_read1("1001\n5002 6001\n2001\n5003\n2002\n5004\n");
        // Id 1 is the 5002 line; deleting it also clears its 5003 else and 5004 end, while the
        // bodies 2001 and 2002 stay.
        pl_ComBlockDelete(1);
        assertEquals(Arrays.asList(1001, -1, 2001, -1, 2002, -1),
                Arrays.asList(plBlocks.code[0], plBlocks.code[1], plBlocks.code[2], plBlocks.code[3], plBlocks.code[4], plBlocks.code[5]));
    }

    /** The blocks whose parameters are packed take them from their line of the listing. */
    @Test
    public void compilerReadsPackedParameters() {
        plBlocksClear();
        stsc_top = 0;
        // start; motor 1 2 3 4; emoji 1 2 3 4 5 6 7 8; var 1 op 2 value 5
        op_code_file_read1("1001\n2024 1 2 3 4\n4018 1 2 3 4 5 6 7 8\n5007 1 2 5\n");
        // Ids are 0 start, 1 motor, 2 emoji, 3 var. The motor's 1 and 2 are packed a byte each, 1
        // + 512 = 513 in slot 0, and 4 lands in slot 2.
        assertEquals(1 + (2 << 8), (int) compara(1).get(0));
        assertEquals(4, (int) compara(1).get(2));
        // The emoji's eight values fill three ints, three bytes each: 1 + 512 + 196608 = 197121,
        // then 4, 5, 6, then 7 and 8. The var block keeps its three values unpacked.
        assertEquals(Arrays.asList(1 + (2 << 8) + (3 << 16), 4 + (5 << 8) + (6 << 16), 7 + (8 << 8)), compara(2));
        assertEquals(Arrays.asList(1, 2, 5), compara(3));
    }

    private static List<Integer> compara(int id) {
        // codepara maps a block id to its row in codecomparalist; only the first three ints of
        // that row are read.
        int[] slot = plBlocks.codecomparalist[plBlocks.codepara[id]];
        return Arrays.asList(slot[0], slot[1], slot[2]);
    }

    private static List<Integer> step(int count) {
        List<Integer> codes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each call gives the id of the next block to run, or -1; ids are turned into codes so
            // that traces read like the listing.
            int id = pl_RunExcGetBlock("");
            codes.add(id == -1 ? -1 : GlobalMembersPuppyGoLanguage.plBlocks.code[id]);
        }
        return codes;
    }
}
