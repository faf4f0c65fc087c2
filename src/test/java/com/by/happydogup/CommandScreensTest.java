/*
 * Opens each command screen the way a user would, taps its controls and fakes the dog's replies
 * with TestApp.reply. It then compares the hex commands written to the dog with the expected list.
 * Several screens write an opening command when they start and a closing one when the return
 * button or stopping leaves them. clearWritten empties the record between steps, so each assertion
 * sees only the commands of its own step.
 */
package com.by.happydogup;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.by.happydogup.activity.ActionActivity;
import com.by.happydogup.activity.DanceActivity;
import com.by.happydogup.activity.DocumentActivity;
import com.by.happydogup.activity.RemoteControlActivity;
import com.by.happydogup.activity.RhythmActivity;
import com.by.happydogup.activity.ShowActivity;
import com.by.happydogup.activity.ThemeActivity;
import com.by.happydogup.activity.ThemeSetActivity;
import com.by.happydogup.view.RemoteControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static com.by.happydogup.TestApp.clearWritten;
import static com.by.happydogup.TestApp.reply;
import static com.by.happydogup.TestApp.written;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device-command screens (part 2): Action, Dance, Show, Theme, Remote control, Rhythm game, Help.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandScreensTest {

    private static List<String> hex(String... commands) {
        return Arrays.asList(commands);
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            // each tap handled before the next (ButterKnife takes a second tap only after the first is handled)
            TestApp.click(activity.findViewById(id));
        }
    }

    /**
     * Taps the view id of from, which must start screen, and starts it.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        return TestApp.started(from, screen).get();
    }

    @Test
    public void actionButtonsSendTheirCommands() {
        ActionActivity action = TestApp.openFromMenu(R.string.menu_action, ActionActivity.class).get();
        // Arriving from the menu, the record holds only 04f1.
        assertEquals(hex("04f1"), written());
        clearWritten();
        click(action, R.id.actionUp, R.id.actionDown, R.id.actionLeft, R.id.actionRight, R.id.actionPaxia,
                R.id.actionDaoli, R.id.actionPee, R.id.actionDagun, R.id.actionManbu, R.id.actionPufu);
        // The codes follow the button list in order, so each id is paired with its code by
        // position.
        assertEquals(hex("0402", "0401", "0407", "0408", "0403", "0404", "0405", "0406", "040a", "0409"), written());
        clearWritten();
        click(action, R.id.img_return_game);
        assertEquals(hex("04f2"), written());
        assertTrue(action.isFinishing());
    }

    @Test
    public void danceToggleSendsStartAndStopAndFollowsTheDog() {
        ActionActivity action = TestApp.openFromMenu(R.string.menu_action, ActionActivity.class).get();
        clearWritten();
        DanceActivity dance = open(action, R.id.actionDance, DanceActivity.class);
        assertEquals(hex("0419"), written());
        clearWritten();
        CheckBox toggle = dance.findViewById(R.id.btn_dance_toggle);
        toggle.performClick();
        // The dog's reply decides the box, whatever the tap set it to: 04bb clears it, 04cc sets
        // it and 04dd leaves it set.
        reply("04bb");
        assertFalse(toggle.isChecked());
        reply("04cc");
        assertTrue(toggle.isChecked());
        reply("04dd");
        assertTrue(toggle.isChecked());
        // The tap and the replies together write three commands, in this order.
        assertEquals(hex("0417", "0418", "0417"), written());
    }

    @Test
    public void showButtonsSendTheirGames() {
        ActionActivity action = TestApp.openFromMenu(R.string.menu_action, ActionActivity.class).get();
        clearWritten();
        ShowActivity show = open(action, R.id.actionShow, ShowActivity.class);
        click(show, R.id.btn_game_1, R.id.btn_game_2, R.id.btn_game_3, R.id.btn_game_4, R.id.btn_game_5,
                R.id.btn_game_6, R.id.btn_game_7, R.id.btn_game_8, R.id.btn_game_9, R.id.btn_game_10,
                R.id.btn_stopPlay, R.id.img_return_game);
        // Twelve taps write twelve codes in the same order; the game codes do not follow button
        // order, so game 3 sends 0411.
        assertEquals(hex("040b", "040c", "0411", "040d", "0412", "040e", "0413", "040f", "0414", "0410", "0415",
                "0416"), written());
        assertTrue(show.isFinishing());
    }

    @Test
    public void themeSetSendsTouchesOfTheChosenTheme() {
        ThemeActivity theme = TestApp.openFromMenu(R.string.menu_theme, ThemeActivity.class).get();
        click(theme, R.id.imgDogTheme);
        // getNextStartedActivity takes the dog theme's start off Robolectric's queue, so open
        // below finds the people theme's start; the dog theme is passed as theme 0.
        assertEquals(0, shadowOf(theme).getNextStartedActivity().getIntExtra("theme", -1));
        ThemeSetActivity set = open(theme, R.id.imgPeopleTheme, ThemeSetActivity.class);
        assertEquals("人声主题", ((TextView) set.findViewById(R.id.tvThemeTitle)).getText().toString());
        assertEquals(hex("06f1"), written());
        clearWritten();
        click(set, R.id.btnTouchHead, R.id.btnTouchChin, R.id.btnTouchBack, R.id.imgOriginaSound,
                R.id.imgThemeSetUp, R.id.img_return_game);
        // Six taps write five commands, so one of the taps before return writes none.
        assertEquals(hex("060201", "060202", "060203", "060204", "06f2"), written());
        assertTrue(set.isFinishing());
    }

    private static void touch(View view, int action, double degrees) {
        // r is a third of the smaller side, which is two thirds of the joystick's radius: past the
        // dead zone and exactly at the knob's limit.
        float r = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float x = view.getWidth() / 2f + (float) (r * Math.sin(Math.toRadians(degrees)));
        // sin gives x and minus cos gives y because screen y grows downward; 90 degrees lands r to
        // the right of the centre, at the same height.
        float y = view.getHeight() / 2f - (float) (r * Math.cos(Math.toRadians(degrees)));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void joystickDrivesTheDogAndCallButtonsSendTheirCommands() {
        ActivityController<RemoteControlActivity> controller =
                TestApp.openFromMenu(R.string.menu_remote, RemoteControlActivity.class);
        RemoteControlActivity remote = controller.get();
        assertEquals(hex("03f1"), written());
        clearWritten();
        RemoteControlView joystick = remote.findViewById(R.id.remote_surface_view);
        // A zero size would put every touch at the centre, inside the dead zone, and send nothing.
        assertTrue(joystick.getWidth() > 0);
        // up, then clockwise round the pad, then back to the centre and let go
        touch(joystick, MotionEvent.ACTION_DOWN, 0);
        for (int degrees = 45; degrees < 360; degrees += 45) {
            touch(joystick, MotionEvent.ACTION_MOVE, degrees);
        }
        // 10 degrees rounds to the up sector, so moving back from 315 sends forward again; the
        // lift then sends stop.
        touch(joystick, MotionEvent.ACTION_MOVE, 10);
        touch(joystick, MotionEvent.ACTION_UP, 10);
        // The down at 0 and seven moves give eight codes, one for each sector; the move back and
        // the lift add the last two.
        assertEquals(hex("0301", "0306", "0304", "0308", "0302", "0307", "0303", "0305", "0301", "0309"), written());
        clearWritten();
        click(remote, R.id.btn_remote_call_1, R.id.btn_remote_call_2, R.id.btn_remote_call_3,
                R.id.btn_remote_call_4, R.id.btn_remote_call_5, R.id.btn_remote_call_6);
        assertEquals(hex("030b00", "030c00", "030d00", "030e00", "030f00", "031000"), written());

        View notice = remote.findViewById(R.id.txt_notification);
        reply("03bb");
        assertEquals(View.VISIBLE, notice.getVisibility());
        reply("03cc");
        assertEquals(View.GONE, notice.getVisibility());
        clearWritten();
        // Pausing and stopping the screen, not only the return button, writes the closing 03f2.
        controller.pause().stop();
        assertEquals(hex("03f2"), written());
    }

    @Test
    public void rhythmSongPlaysNoteByNoteInTheChosenTone() {
        ActivityController<RhythmActivity> controller = TestApp.openFromMenu(R.string.menu_rhythm, RhythmActivity.class);
        RhythmActivity rhythm = controller.get();
        assertEquals(hex("0517"), written());
        clearWritten();
        // the third button plays the second list of R.array.game_music: 3,2,1,...
        String[] notes = rhythm.getResources().getStringArray(R.array.game_music)[1].split(",");
        click(rhythm, R.id.btn_game_3);
        PopupWindow popup = TestApp.popup();
        assertTrue(popup.isShowing());
        View tones = popup.getContentView();
        reply("05bb");
        tones.findViewById(R.id.btn_tone_2).performClick();
        // Advances the main looper by 20 ms so tasks the tone tap posted for that window run
        // before the commands are checked.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The last command is the song's first note, written as 0502 plus two hex digits: note 3
        // gives 050203.
        assertEquals(hex("050103", "050102", "0510", "050203"), written());
        // the new tone starts the song from its first note; the dog asks for a note past the last
        // one: the song starts again
        for (int i = 1; i < notes.length; i++) {
            // Each 05bb asks for the next note; notes.length - 1 of them move from the first note
            // to the last.
            reply("05bb");
        }
        // %02x writes the note in hex, so a note of 10 would read 05020a.
        assertEquals(String.format("0502%02x", Integer.parseInt(notes[notes.length - 1])), lastWritten());
        reply("05bb");
        assertEquals("050203", lastWritten());

        // show sends the tone's show code and the song; a second tap, or the dog's end of show, stops it
        clearWritten();
        View show = tones.findViewById(R.id.btn_show);
        show.performClick();
        show.performClick();
        show.performClick();
        reply("05cc");
        show.performClick();
        // Taps alternate start and stop: the first writes 050901 and the second 0516. The third
        // starts the show again, then 05cc ends it from the dog's side, so the fourth tap starts
        // it rather than stopping it.
        assertEquals(hex("050901", "0516", "050901", "050901"), written());

        tones.findViewById(R.id.btn_return).performClick();
        assertFalse(popup.isShowing());
        clearWritten();
        controller.pause().stop();
        // Stopping the screen writes the closing 0519.
        assertEquals(hex("0519"), written());
    }

    private static String lastWritten() {
        List<String> all = written();
        // Throws IndexOutOfBoundsException when nothing was written.
        return all.get(all.size() - 1);
    }

    @Test
    public void helpDocumentShowsTheHelpPage() throws Exception {
        DocumentActivity document = TestApp.openFromMenu(R.string.menu_document, DocumentActivity.class).get();
        WebView page = document.findViewById(R.id.wvDocument);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/web/110712291744/index.html", url);
        // Strips the asset URL prefix to open the same file through the asset manager, which
        // proves the page exists.
        try (InputStream in = document.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        }
        click(document, R.id.music_return);
        assertTrue(document.isFinishing());
    }
}
