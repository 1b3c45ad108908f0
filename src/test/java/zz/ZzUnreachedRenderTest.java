package zz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanvavio.locker.R;
import com.lanvavio.locker.ui.activity.ExpanActivity;
import com.lanvavio.locker.ui.activity.ProgressActicity;
import com.lanvavio.locker.ui.view.CodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzUnreachedRenderTest {
    static void png(View v, String f) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void render() throws Exception {
        Activity a = Robolectric.buildActivity(ExpanActivity.class).setup().get();
        png(a.getWindow().getDecorView(), "/tmp/unreached-expan.png");
        CodeView cv = new CodeView(a, R.layout.activity_third);
        cv.showView();
        shadowOf(getMainLooper()).idle();
        View root = a.getWindow().getDecorView().getRootView();
        java.lang.reflect.Field f = CodeView.class.getDeclaredField("gpvPasswordType");
        f.setAccessible(true);
        png(((View) f.get(cv)).getRootView(), "/tmp/unreached-code.png");
        Robolectric.buildActivity(ProgressActicity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        png(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "/tmp/unreached-round.png");
    }
}
