/*
 * Starts ProgressActicity and follows the dialog it shows. The cancel button stays hidden while
 * the ring runs, appears once the ring reaches 100, and dismisses the dialog when clicked.
 */
package com.lanvavio.locker.ui.activity;

import android.app.Dialog;
import android.view.View;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.view.RoundProgressBarWidthNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgressActicityTest {

    @Test
    public void ringRunsToTheEndAndOffersCancel() {
        Robolectric.buildActivity(ProgressActicity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RoundProgressBarWidthNumber ring = (RoundProgressBarWidthNumber) dialog.findViewById(R.id.progress);
        View cancel = dialog.findViewById(R.id.cancel);
        assertEquals(View.GONE, cancel.getVisibility());

        // Advances the main looper's clock by 15 seconds, so every delayed progress step runs
        // without real waiting; a ring that needs longer than that fails the check for 100.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(100, ring.getProgress());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertFalse(dialog.isShowing());
    }
}
