/*
 * Shows phone entries as swipeable text rows, each titled with the entry's toString. The base
 * swipe adapter gets the row layout from createContentView and the holder from createHolder, and
 * showViewHolder then fills the row. The entry equal to the current user's id gets a person icon,
 * and clicks go to the inherited listener.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.locker.MyApplication;
import com.lanvavio.locker.R;

import java.util.List;

public class BindPhoneSwipeAdapter extends BaseSwipeAdapter {


    public BindPhoneSwipeAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, final int position) {
        PhoneViewHolder phoneHolder = (PhoneViewHolder) holder;
        phoneHolder.phoneName.setText(mDatas.get(position).toString());
        // The match is on toString, so an entry is marked only when its text equals user.getId()
        // exactly.
        if (mDatas.get(position).toString().equals(MyApplication.getInstance().user.getId())) {
            Drawable personIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_action_person_dark);
            // setCompoundDrawables draws nothing without bounds, so the icon's own minimum size is
            // used.
            personIcon.setBounds(0, 0, personIcon.getMinimumWidth(), personIcon.getMinimumHeight());
            phoneHolder.phoneName.setCompoundDrawables(personIcon, null, null, null);
        } else {
            // Clears the icon explicitly because holders are recycled, and a row reused from the
            // user's entry would otherwise keep it.
            phoneHolder.phoneName.setCompoundDrawables(null, null, null, null);
        }
        phoneHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the clicked view, the position captured at bind time and the raw entry
                // at that position.
                mOnItemClickListener.onItemClick(v, position, mDatas.get(position));
            }
        });
    }

    @Override
    protected View createContentView(ViewGroup parent, int viewType) {
        return mInflater.inflate(R.layout.item_bind_phone_list, parent, false);
    }

    @Override
    protected BaseRecyclerViewHolder createHolder(View realContentView, int viewType) {
        return new PhoneViewHolder(realContentView);
    }

    private class PhoneViewHolder extends BaseRecyclerViewHolder {
        public TextView phoneName;

        public PhoneViewHolder(View itemView) {
            super(itemView);
            phoneName = itemView.findViewById(R.id.tv_title);
        }
    }
}
