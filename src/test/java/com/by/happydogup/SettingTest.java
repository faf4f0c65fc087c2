/*
 * Opens the settings screen from the launcher menu and checks how it talks to the dog through
 * TestApp's broadcasts. It covers the status request sent on opening, the reply shown as battery,
 * volume and theme, and the payloads sent by the volume buttons and theme box. It also walks the
 * Bluetooth chooser through Robolectric's adapter and GATT shadows until BleService connects.
 * Feedback is posted to a local server reached through the JVM http proxy. Icons are checked by
 * the resource id their drawable was created from.
 */
package com.by.happydogup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.by.happydogup.activity.SettingActivity;
import com.by.happydogup.service.BleService;

import example.api.FeedbackServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.by.happydogup.TestApp.click;
import static com.by.happydogup.TestApp.popup;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private static SettingActivity open() {
        return TestApp.openFromMenu(R.string.menu_setting, SettingActivity.class).get();
    }

    /**
     * Compares icons by the resource their drawable was created from, not by pixels.
     */
    private static int shownRes(SettingActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusReplyShowsBatteryVolumeAndThemeAndTheLevelIsCachedFiveMinutes() {
        SettingActivity a = open();
        assertEquals("版本号:1.0", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
        // Opening sends exactly one payload before any reply arrives.
        assertEquals(Arrays.asList("0804"), TestApp.written());

        // The assertions expect this reply to show level 75 in the high colour, the second volume
        // icon selected and the theme box checked.
        TestApp.reply("08280202");
        ProgressBar bar = a.findViewById(R.id.progress_bar_electric);
        assertEquals(75, bar.getProgress());
        ColorDrawable fill = (ColorDrawable) ((ClipDrawable) bar.getProgressDrawable()).getDrawable();
        assertEquals(a.getResources().getColor(R.color.progress_electric_high_color), fill.getColor());
        assertEquals(R.mipmap.more_volume_zhong_click, shownRes(a, R.id.img_setting_vloumn_2));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_set_theme)).isChecked());

        // opened again within five minutes: the stored level stays, volume and theme follow the dog
        SettingActivity b = open();
        // This reply differs from the first in every byte after the leading 08, so progress
        // staying at 75 can only come from the cached level.
        TestApp.reply("08210101");
        assertEquals(75, ((ProgressBar) b.findViewById(R.id.progress_bar_electric)).getProgress());
        assertEquals(R.mipmap.more_volume_xiao_click, shownRes(b, R.id.img_setting_vloumn_1));
        assertEquals(R.drawable.btn_setting_volume_2, shownRes(b, R.id.img_setting_vloumn_2));
        assertFalse(((CheckBox) b.findViewById(R.id.cb_set_theme)).isChecked());
    }

    @Test
    public void volumeButtonsAndThemeBoxSendTheirCommands() {
        SettingActivity a = open();
        // Drops the status request sent on opening, so only the payloads from the taps are
        // compared.
        TestApp.clearWritten();
        for (int id : new int[]{R.id.img_setting_vloumn_1, R.id.img_setting_vloumn_2, R.id.img_setting_vloumn_3}) {
            click(a.findViewById(id));
            // Each tap is followed by 200 ms of main-looper time; the expected list pairs every
            // volume payload with 07f2.
            ShadowLooper.idleMainLooper(200, MILLISECONDS);
        }
        // Only the last button tapped shows its selected icon; the first one is back to its plain
        // drawable.
        assertEquals(R.mipmap.more_volume_da_click, shownRes(a, R.id.img_setting_vloumn_3));
        assertEquals(R.drawable.btn_setting_volume_1, shownRes(a, R.id.img_setting_vloumn_1));
        CheckBox theme = a.findViewById(R.id.cb_set_theme);
        // Two taps on the theme box send two different payloads, 0806 then 0805.
        click(theme);
        click(theme);
        assertEquals(Arrays.asList("0803", "07f2", "0802", "07f2", "0801", "07f2", "0806", "0805"), TestApp.written());
    }

    @Test
    public void aPhoneWithoutBluetoothOpensTheScreenAndAnEmptyDeviceList() {
        // Without Bluetooth support the screen still opens and sends its status request, and the
        // chooser popup opens with no rows.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SettingActivity a = open();
        assertEquals(Arrays.asList("0804"), TestApp.written());
        click(a.findViewById(R.id.img_setting_ble));
        RecyclerView rows = popup().getContentView().findViewById(R.id.action_list);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void chosenDeviceStartsBleServiceWhichConnectsAndTheListCloses() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SettingActivity a = open();
        click(a.findViewById(R.id.img_setting_ble));
        PopupWindow list = popup();
        assertTrue(list.isShowing());

        BluetoothDevice dog = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        shadowOf(dog).setName("PuppyGo-1");
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
        shadowOf(other).setName("Headset");
        // The chooser started exactly one LE scan, and its callback is fed results directly.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // The same address is reported twice with different signal strengths, plus one device
        // named Headset; the list must show a single row.
        scan.onLeScan(dog, -50, new byte[0]);
        scan.onLeScan(other, -50, new byte[0]);
        scan.onLeScan(dog, -40, new byte[0]);
        ShadowLooper.idleMainLooper();

        RecyclerView rows = list.getContentView().findViewById(R.id.action_list);
        // Measuring and laying out the list makes the RecyclerView create its row views, which
        // getChildAt needs.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        click(rows.getChildAt(0).findViewById(R.id.action_name));

        // Choosing the row starts BleService with the address in the bleAdress extra and stops the
        // scan.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BleService.class.getName(), start.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", start.getStringExtra("bleAdress"));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Robolectric only records the start request, so the service is built from that same
        // intent.
        ServiceController<BleService> service = Robolectric.buildService(BleService.class, start).create().startCommand(0, 1);

        // After 200 ms the service has opened one GATT link. The connection and descriptor-write
        // callbacks are then driven by hand, after which the chooser closes.
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")).getBluetoothGatts();
        assertEquals(1, gatts.size());
        BluetoothGatt gatt = gatts.get(0);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, null, BluetoothGatt.GATT_SUCCESS);
        ShadowLooper.idleMainLooper();
        assertFalse(list.isShowing());
        service.destroy();
    }

    @Test
    public void feedbackIsCheckedThenPostedAndTheFormClosesOnRc200() throws Exception {
        FeedbackServer server = new FeedbackServer();
        // The app's http requests go to the local server on the port start returned; the finally
        // block undoes this and stops the server, so later tests are unaffected.
        TestApp.proxy(server.start(0));
        try {
            SettingActivity a = open();
            click(a.findViewById(R.id.img_setting_policy));
            PopupWindow form = popup();
            View page = form.getContentView();
            EditText text = page.findViewById(R.id.edit_feedbak);
            EditText contact = page.findViewById(R.id.edit_phone_email);
            View send = page.findViewById(R.id.btn_popup_setting_send);

            // The checks run in order: empty content is refused first, then a contact that is not
            // accepted, and only a phone number lets the form post.
            click(send);
            assertEquals("您还没有填写反馈内容", ShadowToast.getTextOfLatestToast());
            text.setText("小狗不会转圈");
            contact.setText("dog@home");
            click(send);
            assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
            contact.setText("13800138000");
            click(send);
            // Posting finishes off the main thread, so the test waits in real time until the form
            // closes.
            TestApp.waitFor(() -> !form.isShowing());

            assertEquals(1, server.forms().size());
            Map<String, String> posted = server.forms().get(0);
            assertEquals("小狗不会转圈", posted.get("content"));
            assertEquals("13800138000", posted.get("phone"));
            // A phone contact fills phone only, and the email key is left out of the form.
            assertFalse(posted.containsKey("email"));
            assertEquals("dog", posted.get("city"));
            assertTrue(posted.get("os_version").startsWith("android_"));

            // an empty contact is sent as empty email and phone
            click(a.findViewById(R.id.img_setting_policy));
            // A second form with content but no contact posts email and phone both as empty
            // strings.
            View page2 = popup().getContentView();
            ((EditText) page2.findViewById(R.id.edit_feedbak)).setText("好玩");
            click(page2.findViewById(R.id.btn_popup_setting_send));
            TestApp.waitFor(() -> server.forms().size() == 2);
            assertEquals("", server.forms().get(1).get("email"));
            assertEquals("", server.forms().get(1).get("phone"));
        } finally {
            TestApp.clearProxy();
            server.stop();
        }
    }
}
