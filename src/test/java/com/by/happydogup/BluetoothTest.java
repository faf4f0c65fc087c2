/*
 * Checks the two ways the app reaches the dog over BLE. One is the auto-connect service the main
 * screen starts once the dog's audio side is connected; the other is the service that connects on
 * a broadcast request. Each test builds its services with Robolectric controllers and records them
 * for teardown. Results are read from the broadcasts the app sent and from the bytes the dog's
 * GATT link last received. Writes go in as broadcasts of bytes, and notifications come back as
 * read broadcasts.
 */
package com.by.happydogup;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.by.happydogup.activity.BaseApplication;
import com.by.happydogup.activity.MainActivity;
import com.by.happydogup.activity.TestActivity;
import com.by.happydogup.service.BleAutoConnectService;
import com.by.happydogup.service.BleService;
import com.by.happydogup.utils.CHexConver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's Bluetooth shadows play the dog: an audio device "PuppyGo-…" and a BLE device that
 * advertises and serves 0000AE00 (write 0000AE01, notify 0000AE02).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private static final String AUDIO = "00:11:22:33:44:55";
    // the BLE side pairs with the audio side whose address is its own, byte by byte reversed
    private static final String DOG = "55:44:33:22:11:00";
    private static final String SUCCESS = "com.by.ble.action.connect.success";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private BluetoothAdapter adapter;
    private TestApp.Dog dog;

    @Before
    public void dogAdvertises() {
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        dog = new TestApp.Dog(adapter, DOG, "blEY.LB");
    }

    @After
    public void stopServices() {
        // unlike a phone, the shadow answers a disconnect() at once, into the stopping service: the
        // links go first
        for (BluetoothGatt gatt : shadowOf(dog.device).getBluetoothGatts()) {
            gatt.close();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    @Test
    public void appStartConnectsThePairedDogThenCarriesWritesAndNotifications() throws Exception {
        // Reversed, the stranger's address is 00:11:22:33:44:66, not the audio address, so the
        // service must not link to it.
        BluetoothDevice stranger = new TestApp.Dog(adapter, "66:44:33:22:11:00", "blEY.LB").device;
        // the dog of another audio address, 02:11:22:33:44:55
        BluetoothDevice neighbour = new TestApp.Dog(adapter, "55:44:33:22:11:02", "blEY.LB").device;
        launchWithAudioConnected();
        await(SUCCESS, 1);
        assertTrue(BaseApplication.getInstance().getBleConnected());
        assertTrue(shadowOf(stranger).getBluetoothGatts().isEmpty());
        assertTrue(shadowOf(neighbour).getBluetoothGatts().isEmpty());
        // Lets the main thread run for 200 ms so the first command after connecting is written
        // before it is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("0a01", writtenToDog());

        carriesWritesAndNotifications();
    }

    /** A write broadcast reaches the dog's write characteristic; the dog's notification comes back. */
    private void carriesWritesAndNotifications() {
        write("075a");
        assertEquals("075a", writtenToDog());
        dog.notifies("07bb");
        assertEquals("07bb", lastRead());
    }

    @Test
    public void aNewLaunchReconnectsADroppedDog() throws Exception {
        ServiceController<BleAutoConnectService> service = launchWithAudioConnected();
        await(SUCCESS, 1);
        // Drops the link from the dog's side; the app learns of it on the main thread.
        shadowOf(dog.gatt()).notifyDisconnection(DOG);
        ShadowLooper.idleMainLooper();
        assertFalse(BaseApplication.getInstance().getBleConnected());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The relaunch queued a second start of the same service; it goes to the existing
        // controller with start id 2, so the second success comes from the service already
        // running.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await(SUCCESS, 2);
        // Each connection leaves one GATT: the dropped one and the new one.
        assertEquals(2, shadowOf(dog.device).getBluetoothGatts().size());
    }

    @Test
    public void bleServiceConnectsOnRequestThenCarriesWritesAndNotifications() {
        startBleService();
        assertEquals(1, broadcasts(SUCCESS).size());
        assertTrue(BaseApplication.getInstance().isConnect());
        assertEquals("0a01", writtenToDog());

        // a write request without bytes writes nothing
        app.sendBroadcast(new Intent("com.by.ble.action.write"));
        ShadowLooper.idleMainLooper();
        carriesWritesAndNotifications();
    }

    @Test
    public void bleServiceMakesAClosedLinkAgain() throws Exception {
        startBleService();
        // Closes the link from the app's side while the service keeps running.
        app.sendBroadcast(new Intent("com.by.ble.action.close"));
        ShadowLooper.idleMainLooper();
        assertFalse(BaseApplication.getInstance().isConnect());
        // the service's reconnect timer
        await(SUCCESS, 2);
        // The closed link and the reconnected one each left a GATT on the device.
        assertEquals(2, shadowOf(dog.device).getBluetoothGatts().size());
        carriesWritesAndNotifications();
    }

    @Test
    public void bleServiceRetriesAFailedConnection() {
        dog.refusals = 1;
        startBleService();
        // There is no timer wait here: the failure, the retry and the success all happen within
        // the main-looper idle in startBleService, which gives one failed broadcast, one success
        // and two GATTs.
        assertEquals(1, broadcasts("com.by.ble.action.connect.failed").size());
        assertEquals(1, broadcasts(SUCCESS).size());
        assertEquals(2, shadowOf(dog.device).getBluetoothGatts().size());
        assertEquals("0a01", writtenToDog());
    }

    @Test
    public void testScreenStartConnectsTheFoundDeviceAndWrites0a01() {
        TestActivity screen = TestApp.openFromMenu(R.string.menu_test, TestActivity.class).get();
        // Taps the first child of the screen's content view; afterwards the dog holds 0a01 as its
        // latest write, the same as after the services connect.
        TestApp.click(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("0a01", writtenToDog());
    }

    /**
     * Launches the app with the dog's audio side connected; runs the service it starts (Robolectric
     * only records the start).
     */
    private ServiceController<BleAutoConnectService> launchWithAudioConnected() {
        BluetoothDevice audio = adapter.getRemoteDevice(AUDIO);
        shadowOf(audio).setName("PuppyGo-112233");
        // An A2DP proxy that lists the audio device as connected is installed on the adapter
        // together with the profile state, so the main screen finds the dog's audio side.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(audio, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen stored the audio address and asked for the auto-connect service, which
        // the next lines check and then run.
        assertEquals(AUDIO, BaseApplication.getInstance().getBluetoothMac());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BleAutoConnectService.class.getName(), start.getComponent().getClassName());
        ServiceController<BleAutoConnectService> service = Robolectric.buildService(BleAutoConnectService.class, start);
        services.add(service);
        // create and then startCommand with start id 1 run onStartCommand the way the system
        // would.
        return service.create().startCommand(0, 1);
    }

    /**
     * Started as Settings and Block programming start it, then asked to connect.
     */
    private void startBleService() {
        // The dog's BLE address travels in the extra named bleAdress.
        Intent start = new Intent(app, BleService.class).putExtra("bleAdress", DOG);
        services.add(Robolectric.buildService(BleService.class, start).create().startCommand(0, 1));
        app.sendBroadcast(new Intent("com.by.ble.action.connect"));
        // Runs the broadcast receivers, and with them the whole connect, on the main looper before
        // returning.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the auto-connect service's timer thread, which hands its work to the main thread.
     */
    private void await(String action, int count) throws InterruptedException {
        TestApp.waitFor(() -> broadcasts(action).size() >= count);
        // Expects exactly count, so an extra broadcast that has arrived by then fails the test.
        assertEquals(count, broadcasts(action).size());
    }

    private void write(String hex) {
        app.sendBroadcast(new Intent("com.by.ble.action.write").putExtra("text", CHexConver.hexStr2Bytes(hex)));
        ShadowLooper.idleMainLooper();
    }

    private String writtenToDog() {
        // Lower-case hex of the last bytes the dog's GATT link received; earlier writes are not
        // kept here.
        return CHexConver.bytesToHex(shadowOf(dog.gatt()).getLatestWrittenBytes());
    }

    private String lastRead() {
        List<Intent> reads = broadcasts("com.by.ble.action.read.success");
        // The read bytes of the newest read broadcast; with none sent, get(-1) throws
        // IndexOutOfBoundsException.
        return CHexConver.bytesToHex(reads.get(reads.size() - 1).getByteArrayExtra("read"));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Every broadcast the app sent during the test, in the order sent, filtered by action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
