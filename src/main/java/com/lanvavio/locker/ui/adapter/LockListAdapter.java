/*
 * Shows locks as swipeable rows built from the DeviceEntity items in the inherited data list:
 * name, MAC address and a connection-state label. The base swipe adapter gets the lock_listitem
 * layout from createContentView and the holder from createHolder, and showViewHolder fills it. A
 * click hands the DeviceEntity back to the inherited listener.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.locker.R;
import com.lanvavio.locker.model.entity.DeviceEntity;

import java.util.List;

public class LockListAdapter extends BaseSwipeAdapter {


    public LockListAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        // Every item must be a DeviceEntity; it is final so the click handler returns this same
        // object.
        final DeviceEntity deviceEntity = (DeviceEntity) mDatas.get(position);
        LockViewHolder lockHolder = (LockViewHolder) holder;
        String deviceName = deviceEntity.getName();
        // A null or empty name falls back to the unknown_device string.
        if (deviceName != null && deviceName.length() > 0) {
            lockHolder.deviceName.setText(deviceName);
        } else {
            lockHolder.deviceName.setText(R.string.unknown_device);
        }
        // States 0, 1 and 2 map to the out-of-range, nearby and connected labels; any other value
        // leaves the text unchanged.
        switch (deviceEntity.getConnectState()) {
            case 0:
                lockHolder.connectState.setText("不在范围内");
                break;
            case 1:
                lockHolder.connectState.setText("在附近");
                break;
            case 2:
                lockHolder.connectState.setText("已连接");
                break;
        }
        lockHolder.deviceAddress.setText(deviceEntity.getMac());
        // Set on every bind so a recycled row is always clickable.
        lockHolder.itemView.setEnabled(true);
        lockHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position, deviceEntity);
            }
        });
    }

    @Override
    protected View createContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.lock_listitem, parent, false);
    }

    @Override
    protected BaseRecyclerViewHolder createHolder(View realContentView, int viewType) {
        return new LockViewHolder(realContentView);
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
