/*
 * Inspects the devices connected on a Bluetooth profile and records the first one whose name
 * starts with "PuppyGo" on the ProgrammingActivity, storing its address and the last seven
 * characters of its name. When no device is connected, or a longer name lacks that prefix, it
 * shows a toast and swaps the mIvRun image. The activity's isToast flag limits this to one showing
 * per 2500 ms. A lost service is passed to the activity's handler as message 1 after 300 ms.
 */
package com.by.happydogup.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.by.happydogup.R;

import java.util.List;

class PuppyGoProfileListener
implements BluetoothProfile.ServiceListener {
    final ProgrammingActivity activity;

    PuppyGoProfileListener(ProgrammingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Only the what value 1 is sent, so the handler decides what a lost service leads to.
        this.activity.mHandler.sendEmptyMessageDelayed(1, 300L);
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        List<BluetoothDevice> devices = proxy.getConnectedDevices();
        // The list is all this listener needs of the proxy, so it is closed whatever the list holds.
        this.activity.mBluetoothAdapter.closeProfileProxy(profile, proxy);
        if (devices != null && devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                // curName keeps the raw name of the last device visited, even one that does not
                // match, while connectname is trimmed only on a match.
                this.activity.curName = device.getName();
                this.activity.connectname = device.getName();
                // Devices without a name, and names of 8 characters or fewer, are skipped. That
                // keeps the substring calls below in range; a name of exactly 8 still yields a
                // 7-character tail.
                if (this.activity.connectname == null || this.activity.connectname.length() <= 8) continue;
                if (this.activity.connectname.substring(0, 7).equals("PuppyGo")) {
                    this.activity.commonAddress = device.getAddress();
                    // Keeps the last seven characters: "PuppyGoA1B2C3D" (14 characters) gives
                    // substring(7, 14), which is "A1B2C3D". The break stops at the first match, so
                    // later devices in the list change neither field.
                    this.activity.connectname = this.activity.connectname.substring(this.activity.connectname.length() - 7, this.activity.connectname.length());
                    break;
                }
                // A toast already shown within the last 2500 ms suppresses another. The runnable
                // posted below clears the flag when that time has passed.
                if (this.activity.isToast) continue;
                this.activity.isToast = true;
                Toast.makeText(this.activity, "\u8bf7\u5c06\u624b\u673a\u84dd\u7259\u8fde\u63a5PuppyGo", Toast.LENGTH_SHORT).show();
                this.activity.mIvRun.setImageResource(R.mipmap.action_btn_turn_lanyaduankai);
                this.activity.mIvRun.postDelayed(() -> this.activity.isToast = false, 2500L);
            }
        } else if (!this.activity.isToast) {
            this.activity.isToast = true;
            Toast.makeText(this.activity, "\u8bf7\u5c06\u624b\u673a\u84dd\u7259\u8fde\u63a5PuppyGo", Toast.LENGTH_SHORT).show();
            this.activity.mIvRun.setImageResource(R.mipmap.action_btn_turn_lanyaduankai);
            this.activity.mIvRun.postDelayed(() -> this.activity.isToast = false, 2500L);
        }
    }
}
