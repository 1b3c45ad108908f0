/*
 * Shows finger entries as swipeable text rows titled with each entry's toString. The base swipe
 * adapter gets the row layout from createContentView and the holder from createHolder.
 * showViewHolder fills the title and routes clicks to the inherited listener with the raw entry.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.locker.R;

import java.util.List;

public class FingerSwipeAdapter extends BaseSwipeAdapter {


    public FingerSwipeAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        FingerViewHolder fingerHolder = (FingerViewHolder) holder;
        fingerHolder.fingerName.setText(mDatas.get(position).toString());
        fingerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the entry up again at click time, using the position captured when the row
                // was bound.
                mOnItemClickListener.onItemClick(v, position, mDatas.get(position));
            }
        });
    }

    @Override
    protected View createContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.item_finger_list, parent, false);
    }

    @Override
    protected BaseRecyclerViewHolder createHolder(View realContentView, int viewType) {
        return new FingerViewHolder(realContentView);
    }

    private class FingerViewHolder extends BaseRecyclerViewHolder {
        public TextView fingerName;

        public FingerViewHolder(View itemView) {
            super(itemView);
            fingerName = itemView.findViewById(R.id.tv_title);
        }
    }
}
