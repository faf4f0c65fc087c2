/*
 * Builds the launcher menu from two parallel arrays, one button per entry. On creation it records
 * the app's version name in BaseApplication, then looks for a connected Bluetooth audio device.
 * That lookup finishes later, through a profile proxy callback. If a device's name fits the prefix
 * check, its address is stored in BaseApplication and BleAutoConnectService is started.
 */
package com.by.happydogup.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.by.happydogup.R;
import com.by.happydogup.service.BleAutoConnectService;

/**
 * The launcher: one button for each top-level screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * String resources for the buttons. Entry i labels the screen at SCREENS[i], so both arrays
     * must keep the same length and order. Otherwise the loop in onCreate reads past the end of
     * TITLES or puts a label on the wrong screen.
     */
    private static final int[] TITLES = {
            R.string.menu_feed,
            R.string.menu_action,
            R.string.menu_remote,
            R.string.menu_rhythm,
            R.string.menu_programme,
            R.string.menu_programming,
            R.string.menu_puzzle,
            R.string.menu_theme,
            R.string.menu_setting,
            R.string.menu_document,
            R.string.menu_test,
    };
    private static final Class<?>[] SCREENS = {
            FeedActivity.class,
            ActionActivity.class,
            RemoteControlActivity.class,
            RhythmActivity.class,
            ProgrammeActivity.class,
            ProgrammSelectActivity.class,
            PuzzleActivity.class,
            ThemeActivity.class,
            SettingActivity.class,
            DocumentActivity.class,
            TestActivity.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Looks up this package's own PackageInfo. If it throws, the stack trace is printed
            // and setVersion is skipped, but the menu is still built.
            BaseApplication.getInstance().setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout menu = findViewById(R.id.main_menu);
        for (int i = 0; i < SCREENS.length; i++) {
            // Copied into a local because the lambda cannot capture the changing loop index; each
            // button keeps its own target class.
            Class<?> screen = SCREENS[i];
            Button button = new Button(this);
            button.setText(TITLES[i]);
            button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
            menu.addView(button);
        }
        // Runs after the menu is built, so the buttons appear even when Bluetooth is absent or
        // nothing matches.
        startBleLink();
    }

    /**
     * Finds the connected "PuppyGo" audio device, records its address and starts the auto-connect
     * service, which pairs the dog's BLE side on that address.
     */
    private void startBleLink() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // A device without Bluetooth yields a null manager or adapter, and the lookup then ends
        // without any message.
        final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Only the first profile found connected is queried, because the return after
        // getProfileProxy ends the loop. With A2DP connected, the headset profile is never
        // checked.
        for (int profile : new int[]{BluetoothProfile.A2DP, BluetoothProfile.HEADSET}) {
            if (adapter.getProfileConnectionState(profile) == BluetoothProfile.STATE_CONNECTED) {
                adapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        // The loop stops at the first match. The prefix has 7 characters and the
                        // name must be longer than 8, so a name must carry at least two more
                        // characters after the prefix.
                        for (BluetoothDevice device : proxy.getConnectedDevices()) {
                            String name = device.getName();
                            if (name != null && name.length() > 8 && name.startsWith("PuppyGo")) {
                                BaseApplication.getInstance().setBluetoothMac(device.getAddress());
                                startService(new Intent(MainActivity.this, BleAutoConnectService.class));
                                break;
                            }
                        }
                        // The proxy is released whether or not a device matched.
                        adapter.closeProfileProxy(profile, proxy);
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }
                }, profile);
                return;
            }
        }
    }
}
