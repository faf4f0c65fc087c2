package com.by.happydogup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.by.happydogup.activity.MainActivity;
import com.by.happydogup.utils.CHexConver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the app as a user reaches it (the launcher menu) and the broadcasts that stand
 * between the screens and the dog.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the launcher, taps the menu button titled title and starts the screen it opens, which
     * must be screen.
     */
    public static <T extends Activity> ActivityController<T> openFromMenu(int title, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menuButton(main, title).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static Button menuButton(MainActivity main, int title) {
        ViewGroup menu = main.findViewById(R.id.main_menu);
        String text = main.getString(title);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return (Button) child;
            }
        }
        fail("no menu button " + text);
        return null;
    }

    /**
     * The payloads broadcast to the dog so far (com.by.ble.action.write), as lower-case hex.
     */
    public static List<String> written() {
        List<String> hex = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.by.ble.action.write".equals(intent.getAction())) {
                hex.add(CHexConver.bytesToHex(intent.getByteArrayExtra("text")));
            }
        }
        return hex;
    }

    /**
     * Forgets the broadcasts sent so far.
     */
    public static void clearWritten() {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /**
     * The dog's reply, as the BLE service broadcasts it (com.by.ble.action.read.success).
     */
    public static void reply(String hex) {
        Intent intent = new Intent("com.by.ble.action.read.success");
        intent.putExtra("read", CHexConver.hexStr2Bytes(hex));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }
}
