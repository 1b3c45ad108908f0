/*
 * Callback that receives only the position of the clicked list item.
 */
package com.lanvavio.locker.ui.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
