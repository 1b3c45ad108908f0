/*
 * Adapts a caller-owned list to a RecyclerView like the plain base, but splits row creation in
 * two: the subclass first builds the content view, then wraps that view in a holder. The count is
 * the list's size, the list is kept by reference and edited by the caller, and the click listener
 * is only stored for subclasses to call.
 */
package com.lanvavio.locker.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base of the swipe lists. SwipeMenuRecyclerView wraps each row built here in its own swipe menu
 * layout; subclasses build the content view, its holder, and bind it.
 */
public abstract class BaseSwipeAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
    protected Context mContext;
    protected List mDatas;
    protected LayoutInflater mInflater;
    protected OnItemClickListener mOnItemClickListener;

    public BaseSwipeAdapter(Context context, List datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The content view is made before the holder, so createHolder always receives the view
        // that createContentView just built, together with the same viewType.
        return createHolder(createContentView(parent, viewType), viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        showViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    protected abstract View createContentView(ViewGroup parent, int viewType);

    protected abstract BaseRecyclerViewHolder createHolder(View realContentView, int viewType);

    protected abstract void showViewHolder(BaseRecyclerViewHolder holder, int position);

    /**
     * Same shape as BaseRecyclerAdapter's interface but a separate type, so one listener fits both
     * adapters only by implementing both.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object model);

        void onItemLongClick(View view, int position, Object model);
    }
}
