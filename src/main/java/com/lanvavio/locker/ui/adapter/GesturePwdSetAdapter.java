/*
 * Builds the gesture-password settings list, with each position doubling as its view type. Row 0
 * is a switch showing whether a saved pattern exists, and every later row is a plain action row.
 * Turning the switch on opens GuideGesturePasswordActivity. Turning it off opens
 * UnlockGesturePasswordActivity with TO_DELPWD. The listener leaves the switch itself alone, and
 * each bind sets it from savedPatternExists. Row 1 is clickable and visible only while a pattern
 * is saved.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.activity.GuideGesturePasswordActivity;
import com.lanvavio.locker.ui.activity.UnlockGesturePasswordActivity;

import java.util.List;

public class GesturePwdSetAdapter extends BaseRecyclerAdapter {


    public GesturePwdSetAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so rows never share holders; createItemViewHolder
        // maps type 0 to the switch layout and any other type to the action layout.
        return position;
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        // Branches on the holder's view type, which equals its position; types above 1 match no
        // case and are left unbound.
        switch (holder.getItemViewType()) {
            case 0:
                SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
                switchViewHolder.actionName.setText(mDatas.get(position).toString());
                // The switch reflects whether a pattern is actually saved, not a stored
                // preference.
                switchViewHolder.switchView.toggleSwitch(MyApplication.getInstance().getLockPatternUtils().savedPatternExists());
                switchViewHolder.switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                    @Override
                    public void toggleToOn(SwitchView view) {
                        // Only starts the guide screen; the switch follows the real pattern state
                        // when the row is bound again.
                        mContext.startActivity(new Intent(mContext, GuideGesturePasswordActivity.class));
                    }

                    @Override
                    public void toggleToOff(SwitchView view) {
                        Intent intent = new Intent(mContext, UnlockGesturePasswordActivity.class);
                        // Passes TO_DELPWD under the "flag" extra so the unlock screen opens in
                        // that mode.
                        intent.putExtra("flag", UnlockGesturePasswordActivity.TO_DELPWD);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case 1:
                ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
                actionViewHolder.actionName.setText(mDatas.get(position).toString());
                actionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, position, mDatas.get(position));
                    }
                });
                // With no saved pattern, row 1 is hidden with GONE, so its action is reachable
                // only once a pattern exists.
                if (MyApplication.getInstance().getLockPatternUtils().savedPatternExists())
                    actionViewHolder.itemView.setVisibility(View.VISIBLE);
                else actionViewHolder.itemView.setVisibility(View.GONE);
                break;
        }

    }


    @Override
    protected BaseRecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View v;
        BaseRecyclerViewHolder holder;
        switch (viewType) {
            case 0:
                v = mInflater.inflate(R.layout.settings_listitem_switch, parent, false);
                holder = new SwitchViewHolder(v);
                break;
            // Every type other than 0, including 1, gets the plain action layout.
            default:
                v = mInflater.inflate(R.layout.settings_listitem, parent, false);
                holder = new ActionViewHolder(v);
        }
        return holder;
    }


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
