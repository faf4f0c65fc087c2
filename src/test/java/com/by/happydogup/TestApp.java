package com.by.happydogup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.by.happydogup.activity.MainActivity;
import com.by.happydogup.utils.CHexConver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the app as a user reaches it (the launcher menu, taps, popups), the broadcasts that
 * stand between the screens and the dog, and a dog played by Robolectric's Bluetooth shadows.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the launcher, taps the menu button titled title and starts the screen it opens, which
     * must be screen.
     */
    public static <T extends Activity> ActivityController<T> openFromMenu(int title, Class<T> screen) {
        // A new launcher on each call. Robolectric only records the next screen's intent, so
        // started() builds that screen from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menuButton(main, title).performClick();
        return started(main, screen);
    }

    /**
     * Starts the screen that from asked to start next, which must be screen.
     */
    public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /**
     * Taps view and lets the main thread handle the tap.
     */
    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The popup shown last.
     */
    public static PopupWindow popup() {
        // The latest popup of the whole app, not of one screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Waits (up to 30 s) until done holds, letting the main thread's clock move on with the time
     * waited: for work on other threads, which hands its results to the main thread.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Fails the test once 30 s of real time have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Points the app's http URLs (JVM proxy setting) at a stand-in server on localhost.
     */
    public static void proxy(int port) {
        // JVM-wide: every http connection that uses the default proxy selector goes through the
        // given port until clearProxy runs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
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
        // fail throws, so the return below never runs.
        fail("no menu button " + text);
        return null;
    }

    /**
     * The payloads broadcast to the dog so far (com.by.ble.action.write), as lower-case hex.
     */
    public static List<String> written() {
        List<String> hex = new ArrayList<>();
        // Every broadcast since the last clearWritten, in send order; other actions are skipped.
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
        // Clears all recorded broadcasts, not only the writes.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    /**
     * The dog's reply, as the BLE service broadcasts it (com.by.ble.action.read.success).
     */
    public static void reply(String hex) {
        Intent intent = new Intent("com.by.ble.action.read.success");
        intent.putExtra("read", CHexConver.hexStr2Bytes(hex));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main thread, so idling delivers the reply before the caller's next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A BLE dog: advertises as name and serves 0000AE00 (write 0000AE01, notify 0000AE02). Each
     * connection attempt is answered a moment later, as by a radio: refused (status 133) while
     * refusals last, else connected.
     */
    public static class Dog {
        public final BluetoothDevice device;
        /** What was written to the dog, in order, as hex. */
        public final List<String> written = new ArrayList<>();
        /**
         * Kept so that notifies() can set its value and report the change.
         */
        public final BluetoothGattCharacteristic notification =
                new BluetoothGattCharacteristic(uuid("AE02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        /**
         * Counts down once per attempt. With 2, the first two attempts are refused and the third
         * connects; below zero every attempt connects.
         */
        public int refusals;

        public Dog(BluetoothAdapter adapter, final String address, String name) {
            device = adapter.getRemoteDevice(address);
            shadowOf(device).setName(name);
            // Scans through the LE scanner find the dog at -50 signal strength.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
            final BluetoothGattService service = new BluetoothGattService(uuid("AE00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // setValue is overridden so every value the app writes is recorded in written.
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("AE01"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
                @Override
                public boolean setValue(byte[] value) {
                    written.add(CHexConver.bytesToHex(value));
                    return super.setValue(value);
                }
            });
            // 2902 is the standard Client Characteristic Configuration descriptor, which is
            // written to turn notifications on.
            notification.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notification);
            // Runs on each connect call to this device: the link gets the service and may notify
            // on AE02.
            shadowOf(device).setGattConnectionInterceptor(gatt -> {
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).allowCharacteristicNotification(notification);
                // Posted, so the answer reaches the app only after its connect call has returned.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (refusals-- > 0) {
                        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                    } else {
                        shadowOf(gatt).notifyConnection(address);
                    }
                });
            });
        }

        /** The latest link to the dog. */
        public BluetoothGatt gatt() {
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            // Throws when the dog was never connected; connected() checks for that first.
            return gatts.get(gatts.size() - 1);
        }

        public boolean connected() {
            return !shadowOf(device).getBluetoothGatts().isEmpty() && shadowOf(gatt()).isConnected();
        }

        public void notifies(String hex) {
            // Sets the value first, because the callback reads it from the characteristic.
            notification.setValue(CHexConver.hexStr2Bytes(hex));
            shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), notification);
            ShadowLooper.idleMainLooper();
        }

        private static UUID uuid(String short16) {
            // Bluetooth base UUID: AE01 becomes 0000AE01-0000-1000-8000-00805F9B34FB.
            return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805F9B34FB");
        }
    }
}
