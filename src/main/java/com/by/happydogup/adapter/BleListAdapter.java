package com.by.happydogup.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Renders each scanned device as its name and address; the row's text is registered as a child
 * click target, so a tap chooses the device.
 */
public class BleListAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public BleListAdapter(@LayoutRes int layoutResId, @Nullable List<BluetoothDevice> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        // A device without a name shows as "null" followed by its address, because string
        // concatenation turns a null into that text. Only the text view reports clicks.
        helper.setText(R.id.action_name, item.getName() + "  " + item.getAddress())
                .addOnClickListener(R.id.action_name);
    }
}
