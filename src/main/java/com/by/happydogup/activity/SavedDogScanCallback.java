/*
 * Connects ProgrammingActivity to a scanned BLE device whose address equals the one saved under
 * "bleMac". The lookup and the connect run on the UI thread.
 */
package com.by.happydogup.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.by.happydogup.utils.SPUtils;

class SavedDogScanCallback
implements BluetoothAdapter.LeScanCallback {
    final ProgrammingActivity activity;

    SavedDogScanCallback(ProgrammingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.activity.runOnUiThread(() -> {
            // The saved address is read again for each scan result, and with no saved address
            // nothing is connected. A matching device reported several times reaches connectBle
            // once per report.
            String bleMac = (String)SPUtils.get(this.activity, "bleMac", "");
            if (bleMac.isEmpty()) {
                return;
            }
            if (!device.getAddress().equals(bleMac)) return;
            this.activity.connectBle(device);
        });
    }
}
