/*
 * Checks three UI pieces on a bare Activity: the close dialog, the list adapter for score titles,
 * and the image pager adapter. Each test builds its views by hand and idles the main looper so
 * layout and binding run before the assertions.
 */
package com.solbeno.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solbeno.tutor.demotest.activities.CloseDialog;
import com.solbeno.tutor.ui.adapter.RecyItemAdapter;
import com.solbeno.tutor.ui.adapter.ViewpagerAdapter;
import com.solbeno.tutor.ui.bean.WebInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * A fresh plain Activity is built for each test, since JUnit creates a new instance for every
     * test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void closeDialogOnlyClosesByItsButtons() {
        // The count is a one-element array so the lambda can change it.
        int[] closed = {0};
        CloseDialog dialog = new CloseDialog(activity);
        dialog.setOnCloseClickListener(() -> closed[0]++);
        dialog.show();
        assertEquals("结束课堂", ((TextView) dialog.findViewById(R.id.tv_close)).getText().toString());
        // Neither the back key nor a touch outside the dialog may close it.
        dialog.onBackPressed();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
        // tv_begin dismisses the dialog without the close callback; only tv_close, below, fires
        // it, and exactly once.
        dialog.findViewById(R.id.tv_begin).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, closed[0]);
        dialog.show();
        dialog.findViewById(R.id.tv_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void recyItemAdapterListsTitlesAndReportsTap() {
        List<WebInfoBean.ImageBean> charts = new ArrayList<>();
        for (String t : new String[]{"谱一", "谱二"}) {
            WebInfoBean.ImageBean b = new WebInfoBean.ImageBean();
            b.setTitle_image(t);
            charts.add(b);
        }
        RecyItemAdapter adapter = new RecyItemAdapter(activity, charts);
        List<Integer> taps = new ArrayList<>();
        adapter.setOnClick(taps::add);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling runs the layout pass that creates and binds the two rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals("谱二", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // The tap reports the adapter position, which is 1 for the second row.
        list.getChildAt(1).findViewById(R.id.ll_dianji).performClick();
        assertEquals(Arrays.asList(1), taps);
    }

    @Test
    public void viewpagerAdapterLoadsOneImagePerUrlAndRemovesIt() throws Exception {
        File f = File.createTempFile("page", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = "file://" + f.getPath();
        ViewPager pager = new ViewPager(activity);
        // All three pages use the same file URL, so each loads the same 4x4 PNG.
        pager.setAdapter(new ViewpagerAdapter(activity, Arrays.asList(url, url, url)));
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // By default ViewPager keeps one page on each side of the current one, so at item 0 only
        // pages 0 and 1 exist.
        assertEquals(2, pager.getChildCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        // The image loads asynchronously; a width of 4 shows that the file's bitmap was decoded.
        Backend.waitFor(() -> first.getDrawable() != null);
        assertEquals(4, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        // Jumping to item 2 without animation drops page 0, which is now two away, so its view
        // leaves the pager. The remaining children are pages 1 and 2, in the order they were
        // added.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getParent());
        ImageView third = (ImageView) pager.getChildAt(1);
        Backend.waitFor(() -> third.getDrawable() != null);
    }
}
