package com.solbeno.tutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.solbeno.tutor.core.TICManager;
import com.solbeno.tutor.demotest.activities.TICClassMainActivity;
import com.solbeno.tutor.ui.bean.WebInfoBean;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {
    private TEduBoardController board;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Logs in as MainActivity does, then opens the classroom as teacher 7 of course 21 with the given charts.
    private TICClassMainActivity open(long room, WebInfoBean.ImageBean... charts) {
        TICManager.getInstance().login("7", "tok-7", new TICManager.TICCallback() {
            public void onSuccess(Object d) {
            }

            public void onError(String m, int c, String s) {
                fail(s);
            }
        });
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TICClassMainActivity.class)
                .putExtra("USER_ID", "7").putExtra("USER_SIG", "tok-7").putExtra("USER_TYPE", "0")
                .putExtra("USER_ROOM", room).putExtra("ID", "21").putExtra("ITEM_ID", "7").putExtra("MINUTE", "45")
                .putExtra("TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .putExtra("IMG_SIX", charts.length);
        for (int n = 0; n < charts.length; n++) i.putExtra("IMG" + n, charts[n]);
        TICClassMainActivity a = Robolectric.buildActivity(TICClassMainActivity.class, i).setup().get();
        idle();
        board = TICManager.getInstance().getBoardController();
        return a;
    }

    private static WebInfoBean.ImageBean chart(String title, String url) {
        WebInfoBean.ImageBean b = new WebInfoBean.ImageBean();
        b.setTitle_image(title);
        b.setImage(url);
        return b;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static View menu(Activity a) {
        a.findViewById(R.id.tv_memu).performClick();
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String tip() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    private static Map<String, Object> last(List<Map<String, Object>> list) {
        return list.get(list.size() - 1);
    }

    // The outer scroll takes a touch only while it is unlocked.
    private static boolean scrolls(View scroll) {
        return scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void toolsLockScrollUndoAndClearOnSecondQuickTap() {
        TICClassMainActivity a = open(6101);
        View scroll = a.findViewById(R.id.scroll_name);
        int[][] tools = {{R.id.rb_brush, 1}, {R.id.tv_brush, 1}, {R.id.rb_rectangle, 6}, {R.id.tv_rectangle, 6},
                {R.id.rb_eraser, 2}, {R.id.tv_eraser, 2}, {R.id.rb_zoom_drag, 12}};
        for (int[] t : tools) {
            a.findViewById(R.id.rb_huadong).performClick();
            assertEquals(0, board.getToolType());
            assertTrue(scrolls(scroll));
            a.findViewById(t[0]).performClick();
            assertEquals(t[1], board.getToolType());
            assertFalse(scrolls(scroll));
        }
        View m = menu(a);
        ((EditText) m.findViewWithTag("onSetBackgroundImage")).setText("/sdcard/a.png");
        m.findViewWithTag("onSetBackgroundImageBtn").performClick();
        a.findViewById(R.id.img_clear).performClick();
        assertEquals("再次点击将清空白版", ShadowToast.getTextOfLatestToast());
        assertEquals("/sdcard/a.png", board.getBackgroundImage());
        a.findViewById(R.id.img_clear).performClick();
        assertNull(board.getBackgroundImage());
        a.findViewById(R.id.img_chexiao).performClick();
        assertEquals("/sdcard/a.png", board.getBackgroundImage());
    }

    @Test
    public void menuShowsStateChangesBoardAndTrtcAndSetsChartBackground() {
        TICClassMainActivity a = open(6102, chart("致爱丽丝", "http://host/a.png"));
        TRTCCloud trtc = TICManager.getInstance().getTRTCClound();
        View m = menu(a);
        CheckBox audio = m.findViewWithTag("onEnableAudio");
        assertTrue(audio.isChecked());
        audio.performClick();
        ((CheckBox) m.findViewWithTag("onEnableCamera")).performClick();
        assertFalse(trtc.isLocalAudioStarted());
        assertFalse(trtc.isLocalPreviewStarted());
        m.findViewWithTag("onAddBoardBtn").performClick();
        ((SeekBar) m.findViewWithTag("onBrushThin")).setProgress(33);
        ((Spinner) m.findViewWithTag("onSetBrushColor")).setSelection(4);
        idle();
        assertEquals(2, board.getBoardList().size());
        assertEquals(0xFF0000FF, board.getBrushColor().toInt());
        assertEquals(33, board.getBrushThin());
        ShadowDialog.getLatestDialog().dismiss();

        m = menu(a);
        assertFalse(((CheckBox) m.findViewWithTag("onEnableAudio")).isChecked());
        assertFalse(((CheckBox) m.findViewWithTag("onEnableCamera")).isChecked());
        assertEquals(33, ((SeekBar) m.findViewWithTag("onBrushThin")).getProgress());
        assertEquals("#FF0000FF", ((Spinner) m.findViewWithTag("onSetBrushColor")).getSelectedItem());
        Spinner boards = m.findViewWithTag("onGotoBoard");
        assertEquals(board.getCurrentBoard(), boards.getSelectedItem());
        boards.setSelection(0);
        idle();
        assertEquals(TEduBoardController.DEFAULT_ID, board.getCurrentBoard());
        RecyclerView.ViewHolder row = ((RecyclerView) m.findViewWithTag("charts")).findViewHolderForAdapterPosition(0);
        assertEquals("致爱丽丝", ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        row.itemView.performClick();
        assertEquals("http://host/a.png", board.getBackgroundImage());
    }

    @Test
    public void screenshotIsSavedUploadedAndRecordedForCourse() throws Exception {
        BackendServer s = Backend.up();
        TICClassMainActivity a = open(6103);
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        long tapped = System.nanoTime();
        a.findViewById(R.id.tv_save_screenshot).performClick();
        assertTrue("the tap holds the main thread", System.nanoTime() - tapped < 1_000_000_000L);
        Backend.waitFor(() -> "保存成功".equals(tip()));
        Map<String, Object> rec = last(s.getCoursewareImages()), up = last(s.getUploads());
        assertEquals("21|" + up.get("url"), rec.get("culum_id") + "|" + rec.get("text"));
        byte[] saved = Files.readAllBytes(pics.listFiles()[0].toPath());
        assertEquals("PNG", new String(saved, 1, 3));
        assertArrayEquals(saved, Files.readAllBytes(new File((String) up.get("path")).toPath()));

        // a failed upload closes the wait and says so
        Backend.down();
        a.findViewById(R.id.tv_save_screenshot).performClick();
        Backend.waitFor(() -> "上传失败".equals(tip()));
        Backend.up();
    }

    @Test
    public void addChartRefusesEmptyNameThenUploadsCompressedPickAndListsIt() throws Exception {
        BackendServer s = Backend.up();
        TICClassMainActivity a = open(6104, chart("致爱丽丝", "http://host/a.png"));
        a.findViewById(R.id.tv_Add_atlas).performClick();
        idle();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请输入图谱名称", tip());
        assertTrue(name.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) shadowOf(name).getView()).setText("小星星");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File pick = new File(a.getCacheDir(), "pick.png");
        Files.write(pick.toPath(), png());
        ArrayList<Photo> photos = new ArrayList<>(Collections.singletonList(new Photo(pick.getPath())));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
        assertEquals(pick.getPath(), board.getBackgroundImage());
        Backend.waitFor(() -> "图谱保存成功".equals(tip()));
        Map<String, Object> c = last(s.getCharts()), up = last(s.getUploads());
        assertEquals("7|21|小星星|" + up.get("url"),
                c.get("user_id") + "|" + c.get("culum_id") + "|" + c.get("name") + "|" + c.get("img"));
        byte[] sent = Files.readAllBytes(new File((String) up.get("path")).toPath());
        assertEquals("ffd8", String.format("%02x%02x", sent[0], sent[1]));

        a.findViewById(R.id.tv_Choose_QP).performClick();
        idle();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, list.getCount());
        assertEquals("小星星", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
    }

    @Test
    public void chosenChartIsDownloadedSavedAndSetAsBackground() throws Exception {
        Backend.up();
        String url = ConfigURL.BASE_URL + "cos/chart.png";
        new OkHttpClient().newCall(new Request.Builder().url(url).put(RequestBody.create(null, png())).build())
                .execute().close();
        TICClassMainActivity a = open(6105, chart("致爱丽丝", url), chart("缺页", ConfigURL.BASE_URL + "cos/none.png"));
        a.findViewById(R.id.tv_Choose_QP).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = menu.getListView();
        assertEquals(2, list.getCount());
        assertEquals("致爱丽丝", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(menu).clickOnItem(1);
        Backend.waitFor(() -> "添加失败".equals(tip()));
        assertNull(board.getBackgroundImage());

        a.findViewById(R.id.tv_Choose_QP).performClick();
        idle();
        menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Backend.waitFor(() -> board.getBackgroundImage() != null);
        idle();
        assertEquals("添加成功", tip());
        File saved = new File(board.getBackgroundImage());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "QPImage"), saved.getParentFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void cameraPhotoBecomesBackground() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TICClassMainActivity a = open(6106);
        a.findViewById(R.id.ll_shexiangtou).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The FileProvider's "external" root is the external storage directory.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = png();
        Files.write(new File(Environment.getExternalStorageDirectory(), out.getPath().replaceFirst("/external", "")).toPath(), photo);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(photo, Files.readAllBytes(new File(board.getBackgroundImage()).toPath()));
    }
}
