package com.lanvavio.locker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanvavio.locker.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.DefaultItemTouchHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import standin.Phone;

/**
 * The lock's fingerprints (settings row 0): enrolled and named, listed, dragged, renamed and deleted from the swipe
 * menu, deleted from the fingerprint's own screen, and the lock's refusal of a slot it no longer holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {
    @Rule
    public final BoundLock bound = new BoundLock();
    private FingerPrintActivity list;

    @Before
    public void open() {
        list = bound.open(0, FingerPrintActivity.class);
        // Every test starts with focus given, and the tests give it again wherever they expect the
        // rows to be loaded anew.
        list.onWindowFocusChanged(true);
    }

    @Test
    public void enrolledFingerIsNamedAndListed() {
        enrol("拇指");
        assertEquals("指纹注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(1), bound.lock.fingerSlots());
        list.onWindowFocusChanged(true);
        Phone.waitUntil(() -> BoundLock.rows(list).equals(Collections.singletonList("拇指")));
    }

    @Test
    public void afterADragTheSwipeMenuRenamesAndDeletesTheFingerOnThatRow() throws Exception {
        enrol("甲");
        enrol("乙");
        list.onWindowFocusChanged(true);
        Phone.waitUntil(() -> BoundLock.rows(list).equals(Arrays.asList("甲", "乙")));
        SwipeMenuRecyclerView recycler = list.findViewById(R.id.recycler_view);
        // The drag goes straight to the move listener held in the library's private
        // mDefaultItemTouchHelper field, reached by reflection, so no touch gesture is needed; if
        // that field is renamed, getDeclaredField throws NoSuchFieldException.
        Field helper = SwipeMenuRecyclerView.class.getDeclaredField("mDefaultItemTouchHelper");
        helper.setAccessible(true);
        ((DefaultItemTouchHelper) helper.get(recycler)).getOnItemMoveListener()
                .onItemMove(recycler.findViewHolderForAdapterPosition(0), recycler.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("乙", "甲"), BoundLock.rows(list));

        // After the drag, row 0 holds the second finger, so the rename must change that finger
        // only. The reloaded rows come back with the first finger first again, so the dragged
        // order is not what is shown afterwards.
        BoundLock.swipeMenu(list, 0, 0); // 修改
        View popup = BoundLock.popup();
        ((EditText) popup.findViewById(R.id.finger_name)).setText("丙");
        popup.findViewById(R.id.edit_btn).performClick();
        Phone.waitUntil(() -> "指纹名称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        list.onWindowFocusChanged(true);
        Phone.waitUntil(() -> BoundLock.rows(list).equals(Arrays.asList("甲", "丙")));

        // Row 1 of the reloaded list is the renamed finger, so after the delete only slot 1, from
        // the first enrolment, is left on the lock.
        BoundLock.swipeMenu(list, 1, 1); // 删除
        Phone.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singleton(1), bound.lock.fingerSlots());
        Phone.waitUntil(() -> BoundLock.rows(list).equals(Collections.singletonList("甲")));
    }

    @Test
    public void fingerDeletedOnItsScreenIsGoneAndTheLockRefusesItAgain() {
        enrol("拇指");
        list.onWindowFocusChanged(true);
        Phone.waitUntil(() -> BoundLock.rows(list).equals(Collections.singletonList("拇指")));
        ((SwipeMenuRecyclerView) list.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(0).performClick();
        // The edit screen is built by hand from the intent the list fired, and the same intent is
        // kept so a second, stale screen can be built later.
        Intent intent = shadowOf(list).getNextStartedActivity();
        FingerPrintEditActivity edit = Robolectric.buildActivity(FingerPrintEditActivity.class, intent).setup().get();
        assertEquals("拇指", Account.text(edit, R.id.tv_finger_name));

        Account.tap(edit, R.id.finger_del);
        Phone.waitUntil(edit::isFinishing);
        assertEquals("删除拇指成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptySet(), bound.lock.fingerSlots());

        // This second screen still names the deleted finger, so its delete asks the lock for a
        // slot it no longer holds; it must fail and leave no loading popup showing.
        FingerPrintEditActivity stale = Robolectric.buildActivity(FingerPrintEditActivity.class, intent).setup().get();
        Account.tap(stale, R.id.finger_del);
        Phone.waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // the loading window
    }

    /** Adds a finger from the list's menu: the lock enrols it, the user names it. */
    private void enrol(String name) {
        shadowOf(list).clickMenuItem(R.id.menu_add);
        FingerPrintAddActivity add = Account.next(list, FingerPrintAddActivity.class);
        // The success button turning visible marks the lock's enrolment as done, and only then is
        // the naming popup read from the add screen.
        Phone.waitUntil(() -> add.btnSuccess.getVisibility() == View.VISIBLE);
        View popup = add.popupWindow.getContentView();
        ((EditText) popup.findViewById(R.id.finger_name)).setText(name);
        popup.findViewById(R.id.edit_btn).performClick();
        // Waiting for the add screen to finish keeps enrolments in sequence, so a second call
        // starts only after the first finger is named.
        Phone.waitUntil(add::isFinishing);
    }
}
