/*
 * Shared ViewHolder base that every row holder in these adapters extends.
 */
package com.lanvavio.locker.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
