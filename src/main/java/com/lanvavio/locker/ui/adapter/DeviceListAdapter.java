/*
 * Lists Bluetooth devices one row each, reading the name and hardware address straight from
 * BluetoothDevice objects in the inherited data list. Rows reuse the lock_listitem layout but hide
 * its connection-state text. A click hands the device object to the listener. Every element of the
 * data list must be a BluetoothDevice, or the cast in showViewHolder fails.
 */
package com.lanvavio.locker.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.locker.R;

import java.util.List;

/**
 * RecyclerView adapter that lists Bluetooth devices.
 */
public class DeviceListAdapter extends BaseRecyclerAdapter {

    public DeviceListAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        // Final so the click listener below can hand back this exact device.
        final BluetoothDevice bluetoothDevice = (BluetoothDevice) mDatas.get(position);
        LockViewHolder lockHolder = (LockViewHolder) holder;
        String deviceName = bluetoothDevice.getName();
        // getName returns null for a device whose name is not known, and empty is treated the
        // same, so both fall back to the unknown_device string.
        if (deviceName != null && deviceName.length() > 0) {
            lockHolder.deviceName.setText(deviceName);
        } else {
            lockHolder.deviceName.setText(R.string.unknown_device);
        }
        lockHolder.deviceAddress.setText(bluetoothDevice.getAddress());
        // This list never fills the layout's connection-state field, so it is removed with GONE.
        lockHolder.connectState.setVisibility(View.GONE);
        // Set on every bind so a recycled row is always enabled.
        lockHolder.itemView.setEnabled(true);
        lockHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position, bluetoothDevice);
            }
        });
    }

    @Override
    protected BaseRecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.lock_listitem, parent, false);
        return new LockViewHolder(v);
    }

    private class LockViewHolder extends BaseRecyclerViewHolder {
        public TextView deviceName;
        public TextView deviceAddress;
        public TextView connectState;

        public LockViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.device_name);
            deviceAddress = itemView.findViewById(R.id.device_address);
            connectState = itemView.findViewById(R.id.connect_state);
        }
    }

}
