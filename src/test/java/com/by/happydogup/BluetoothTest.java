package com.by.happydogup;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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
import java.util.UUID;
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
    // the BLE side pairs with the audio side when its first byte is the audio address's last
    private static final String DOG = "55:44:33:22:11:00";
    private static final String SUCCESS = "com.by.ble.action.connect.success";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();
    private BluetoothAdapter adapter;
    private BluetoothDevice dog;
    private BluetoothGattCharacteristic notification;
    private int refusedConnects;

    @Before
    public void dogAdvertises() {
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        dog = advertise(DOG);
        final BluetoothGattService service = new BluetoothGattService(uuid("AE00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("AE01"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notification = new BluetoothGattCharacteristic(uuid("AE02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notification.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notification);
        // each connection attempt is answered a moment later, as by a radio
        shadowOf(dog).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(notification);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (refusedConnects-- > 0) {
                    shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    shadowOf(gatt).notifyConnection(DOG);
                }
            });
        });
    }

    @After
    public void stopServices() {
        // unlike a phone, the shadow answers a disconnect() at once, into the stopping service: the
        // links go first
        for (BluetoothGatt gatt : shadowOf(dog).getBluetoothGatts()) {
            gatt.close();
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    @Test
    public void appStartConnectsThePairedDogThenCarriesWritesAndNotifications() throws Exception {
        BluetoothDevice stranger = advertise("66:44:33:22:11:00");
        launchWithAudioConnected();
        await(SUCCESS, 1);
        assertTrue(BaseApplication.getInstance().getBleConnected());
        assertTrue(shadowOf(stranger).getBluetoothGatts().isEmpty());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("0a01", writtenToDog());

        write("075a");
        assertEquals("075a", writtenToDog());
        dogNotifies("07bb");
        assertEquals("07bb", lastRead());
    }

    @Test
    public void aNewLaunchReconnectsADroppedDog() throws Exception {
        ServiceController<BleAutoConnectService> service = launchWithAudioConnected();
        await(SUCCESS, 1);
        shadowOf(gatt()).notifyDisconnection(DOG);
        ShadowLooper.idleMainLooper();
        assertFalse(BaseApplication.getInstance().getBleConnected());

        Robolectric.buildActivity(MainActivity.class).setup();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await(SUCCESS, 2);
        assertEquals(2, shadowOf(dog).getBluetoothGatts().size());
    }

    @Test
    public void bleServiceConnectsOnRequestThenCarriesWritesAndNotifications() {
        startBleService();
        assertEquals(1, broadcasts(SUCCESS).size());
        assertTrue(BaseApplication.getInstance().isConnect());
        assertEquals("0a01", writtenToDog());

        write("075a");
        assertEquals("075a", writtenToDog());
        dogNotifies("07bb");
        assertEquals("07bb", lastRead());
    }

    @Test
    public void bleServiceRetriesAFailedConnection() {
        refusedConnects = 1;
        startBleService();
        assertEquals(1, broadcasts("com.by.ble.action.connect.failed").size());
        assertEquals(1, broadcasts(SUCCESS).size());
        assertEquals(2, shadowOf(dog).getBluetoothGatts().size());
        assertEquals("0a01", writtenToDog());
    }

    @Test
    public void testScreenStartConnectsTheFoundDeviceAndWrites0a01() {
        TestActivity screen = TestApp.openFromMenu(R.string.menu_test, TestActivity.class).get();
        ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0a01", writtenToDog());
    }

    private BluetoothDevice advertise(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("blEY.LB");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return device;
    }

    /**
     * Launches the app with the dog's audio side connected; runs the service it starts (Robolectric
     * only records the start).
     */
    private ServiceController<BleAutoConnectService> launchWithAudioConnected() {
        BluetoothDevice audio = adapter.getRemoteDevice(AUDIO);
        shadowOf(audio).setName("PuppyGo-112233");
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(audio, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AUDIO, BaseApplication.getInstance().getBluetoothMac());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BleAutoConnectService.class.getName(), start.getComponent().getClassName());
        ServiceController<BleAutoConnectService> service = Robolectric.buildService(BleAutoConnectService.class, start);
        services.add(service);
        return service.create().startCommand(0, 1);
    }

    /**
     * Started as Settings and Block programming start it, then asked to connect.
     */
    private void startBleService() {
        Intent start = new Intent(app, BleService.class).putExtra("bleAdress", DOG);
        services.add(Robolectric.buildService(BleService.class, start).create().startCommand(0, 1));
        app.sendBroadcast(new Intent("com.by.ble.action.connect"));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the auto-connect service's timer thread, which hands its work to the main thread.
     */
    private void await(String action, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && broadcasts(action).size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, broadcasts(action).size());
    }

    private void write(String hex) {
        app.sendBroadcast(new Intent("com.by.ble.action.write").putExtra("text", CHexConver.hexStr2Bytes(hex)));
        ShadowLooper.idleMainLooper();
    }

    private void dogNotifies(String hex) {
        notification.setValue(CHexConver.hexStr2Bytes(hex));
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), notification);
        ShadowLooper.idleMainLooper();
    }

    private BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(dog).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    private String writtenToDog() {
        return CHexConver.bytesToHex(shadowOf(gatt()).getLatestWrittenBytes());
    }

    private String lastRead() {
        List<Intent> reads = broadcasts("com.by.ble.action.read.success");
        return CHexConver.bytesToHex(reads.get(reads.size() - 1).getByteArrayExtra("read"));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805F9B34FB");
    }
}
