/*
 * Adapts a list owned by the caller to a RecyclerView. The item count is the list's size, and
 * building and binding holders go straight to the two abstract methods. The list is held by
 * reference, so the caller edits it and then notifies the adapter. mOnItemClickListener is only
 * stored here and fires only when a subclass calls it.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the plain lists. Subclasses build each row's holder and bind it, and wire their own
 * clicks to mOnItemClickListener.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    protected Context mContext;
    /**
     * Raw list, the same object passed in; it must not be null since getItemCount reads its size.
     */
    protected List mDatas;
    protected LayoutInflater mInflater;
    protected OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        showViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    protected abstract BaseRecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void showViewHolder(BaseRecyclerViewHolder holder, int position);

    /**
     * model arrives as Object, so a receiver casts it to the row type its subclass passes.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object model);

        void onItemLongClick(View view, int position, Object model);
    }
}
