/*
 * Draws row separators in RecyclerView's decoration pass; no space is reserved for them, so each
 * line overlaps the top pixel of the next row.
 */
package com.lanvavio.locker.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1 px grey line under every row but the last.
 */
public class ListViewDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public ListViewDecoration() {
        paint.setColor(0xFFE0E0E0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one short, so the last visible child has no line; with zero or one child nothing
        // is drawn.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The line is inset by the list's side paddings and is one pixel tall, starting at the
            // child's bottom edge.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, paint);
        }
    }
}
