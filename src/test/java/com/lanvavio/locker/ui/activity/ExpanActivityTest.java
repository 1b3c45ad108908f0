/*
 * Builds ExpanActivity and reads its RecyclerView, checking the total item count and the first
 * five positions. Each group shows as a head row, then its content rows, then a footer row; group
 * 0 has no content row, so its footer sits directly at position 1.
 */
package com.lanvavio.locker.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanvavio.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpanActivityTest {

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so only
     * positions on screen can be read this way.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsHeadersRowsAndFooters() {
        ExpanActivity activity = Robolectric.buildActivity(ExpanActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lisv_rootview);
        assertEquals(65, list.getAdapter().getItemCount());
        assertEquals("0+head", text(list, 0, R.id.textView_head));
        assertEquals("0footer", text(list, 1, R.id.textView_footer));
        assertEquals("1+head", text(list, 2, R.id.textView_head));
        assertEquals("1=0", text(list, 3, R.id.textView_content));
        assertEquals("1footer", text(list, 4, R.id.textView_footer));
    }
}
