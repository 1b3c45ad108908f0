/*
 * Shows general settings as rows with an on/off switch: position 0 controls the shake flag and
 * position 1 the notification flag of the shared configEntity on the application object. Each bind
 * reads the current flag into the switch. Each toggle writes the flag back, saves the whole entity
 * through propertiesConfig and then moves the switch itself. Turning notifications on or off also
 * passes the new value to MyApplication.setJPushEnable. Row order in the data list has to match
 * these position numbers.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;

import java.util.List;

public class CommSetAdapter extends BaseRecyclerAdapter {

    public CommSetAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
        switchViewHolder.actionName.setText(mDatas.get(position).toString());
        // Only positions 0 and 1 are mapped to config flags; any further row keeps whatever switch
        // state its holder last had.
        switch (position) {
            case 0:
                switchViewHolder.switchView.toggleSwitch(MyApplication.getInstance().configEntity.isShakeEnable());
                break;
            case 1:
                switchViewHolder.switchView.toggleSwitch(MyApplication.getInstance().configEntity.isNotifyEnable());
                break;
        }
        // A new listener replaces the old one on every bind, so a recycled switch always writes to
        // the flag of the position it now shows.
        switchViewHolder.switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                switch (position) {
                    case 0:
                        MyApplication.getInstance().configEntity.setShakeEnable(true);
                        break;
                    case 1:
                        MyApplication.getInstance().configEntity.setNotifyEnable(true);
                        // Hands the notification flag to JPush right after changing it, reading
                        // the value back from configEntity.
                        MyApplication.setJPushEnable(mContext, MyApplication.getInstance().configEntity.isNotifyEnable());
                        break;
                }
                // Saves the whole entity after each change so stored settings match the in-memory
                // configEntity.
                MyApplication.getInstance().propertiesConfig.setConfig(MyApplication.getInstance().configEntity);
                // The listener sets the switch's visible state itself, and does so only after the
                // flag is stored.
                view.toggleSwitch(true);

            }

            @Override
            public void toggleToOff(SwitchView view) {
                switch (position) {
                    case 0:
                        MyApplication.getInstance().configEntity.setShakeEnable(false);
                        break;
                    case 1:
                        MyApplication.getInstance().configEntity.setNotifyEnable(false);
                        MyApplication.setJPushEnable(mContext, MyApplication.getInstance().configEntity.isNotifyEnable());
                        break;
                }
                MyApplication.getInstance().propertiesConfig.setConfig(MyApplication.getInstance().configEntity);
                // Same order as the on case: update the flag, save the config, then show the
                // switch as off.
                view.toggleSwitch(false);
            }
        });

    }


    @Override
    protected BaseRecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.settings_listitem_switch, parent, false);
        // Every row uses the switch layout, so this adapter has a single view type.
        return new SwitchViewHolder(v);
    }

    /**
     * Holds the label and switch of settings_listitem_switch, looked up once per inflated row.
     */
    private class SwitchViewHolder extends BaseRecyclerViewHolder {
        public TextView actionName;
        public SwitchView switchView;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            actionName = itemView.findViewById(R.id.settings_item_text);
            switchView = itemView.findViewById(R.id.settings_item_switch);
        }
    }

    private class ActionViewHolder extends BaseRecyclerViewHolder {
        public TextView actionName;

        public ActionViewHolder(View itemView) {
            super(itemView);
            actionName = itemView.findViewById(R.id.settings_item_text);
        }
    }


}
