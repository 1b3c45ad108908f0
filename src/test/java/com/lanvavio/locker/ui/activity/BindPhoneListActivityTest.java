/*
 * Uses the BoundLock rule with one other phone bound before this user. It opens settings row 1 and
 * waits until the list shows the other number, then the user's. Each test swipes a row open and
 * taps the menu's first item, then checks the toast or the list and LockStandIn's phones.
 */
package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standin.Phone;

/**
 * The phones the lock holds (settings row 1): another phone unbound from the swipe menu, one's own refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneListActivityTest {
    private static final String OTHER = "13900000002";
    @Rule
    public final BoundLock bound = new BoundLock(OTHER);
    private BindPhoneListActivity phones;

    @Before
    public void open() {
        phones = bound.open(1, BindPhoneListActivity.class);
        phones.onWindowFocusChanged(true);
        Phone.waitUntil(() -> BoundLock.rows(phones).equals(Arrays.asList(OTHER, BoundLock.USER)));
    }

    @Test
    public void anotherPhoneIsUnbound() {
        BoundLock.swipeMenu(phones, 0, 0);
        // Swiping row 0 removes the other phone from both the screen and the lock, leaving only
        // this user.
        Phone.waitUntil(() -> BoundLock.rows(phones).equals(Collections.singletonList(BoundLock.USER)));
        assertEquals(Collections.singletonList(BoundLock.USER), bound.lock.phones());
    }

    @Test
    public void ownPhoneIsRefused() {
        // Row 1 is the user's own phone. The refusal toast shows, and the lock keeps both numbers
        // in their bound order.
        BoundLock.swipeMenu(phones, 1, 0);
        assertEquals("不能删除自己的手机", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(OTHER, BoundLock.USER), bound.lock.phones());
    }
}
