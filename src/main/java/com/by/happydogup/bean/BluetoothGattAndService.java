/*
 * Holds a BluetoothGatt connection together with one of its services, so both can be passed around
 * as a single value. Either field stays null until its setter is called.
 */
package com.by.happydogup.bean;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

public class BluetoothGattAndService {
    private BluetoothGatt mBluetoothGatt;

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        mBluetoothGatt = bluetoothGatt;
    }

    public BluetoothGattService getBluetoothGattService() {
        return mBluetoothGattService;
    }

    public void setBluetoothGattService(BluetoothGattService bluetoothGattService) {
        mBluetoothGattService = bluetoothGattService;
    }

    /**
     * Although declared last, this field is the one read and written by the two service accessors
     * above.
     */
    private BluetoothGattService mBluetoothGattService;
}
