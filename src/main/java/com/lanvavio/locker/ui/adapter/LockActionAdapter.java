/*
 * Lists lock actions as plain text rows in the settings_listitem layout, with one view type. A
 * click passes the view, its position and the entry's toString to the inherited listener, so the
 * receiver gets the label text rather than the raw entry.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.locker.R;

import java.util.List;

public class LockActionAdapter extends BaseRecyclerAdapter {

    public LockActionAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
        actionViewHolder.actionName.setText(mDatas.get(position).toString());
        actionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the label string rather than the entry object; the receiver must expect a
                // String here.
                mOnItemClickListener.onItemClick(v, position, mDatas.get(position).toString());
            }
        });
    }

    @Override
    protected BaseRecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.settings_listitem, parent, false);
        return new ActionViewHolder(v);
    }

    private class ActionViewHolder extends BaseRecyclerViewHolder {
        public TextView actionName;

        public ActionViewHolder(View itemView) {
            super(itemView);
            actionName = itemView.findViewById(R.id.settings_item_text);
        }
    }


}
