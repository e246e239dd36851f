/*
 * Robolectric tests that drive the classroom activity, the history-record page and the camera
 * preview through their views and through the TICManager, TRTC and IM singletons. Each classroom
 * test joins as a role through join, which logs in and then starts TICClassMainActivity with the
 * extras the class screen needs. start records every controller so destroyAll can tear down
 * whatever a test left alive. Helpers read views, chat rows and alert dialogs after idling the
 * main looper, and the singletons are then asked for room, camera, audio and message state.
 */
package com.solbeno.tutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.solbeno.tutor.core.TICManager;
import com.solbeno.tutor.demotest.activities.TICClassMainActivity;
import com.solbeno.tutor.demotest.activities.TICVideoRootView;
import com.solbeno.tutor.ui.activity.HistoryRecordActivity;
import com.solbeno.tutor.ui.activity.PopupWindowActivity;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.tencent.imsdk.*;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {
    /**
     * Every controller start builds, in order; destroyAll walks this list so no activity stays
     * alive past its test.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Camera and microphone permissions, granted before every test and withdrawn only by the test
     * of the permission request flow.
     */
    private static final String[] CAMERA_AND_MIC = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Before
    public void grantCameraAndMic() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_MIC);
    }

    @After
    public void destroyAll() {
        // Skips controllers a test already destroyed itself, so each activity is destroyed once.
        for (ActivityController<? extends Activity> c : started) if (!c.get().isDestroyed()) c.destroy();
    }

    static void idle() {
        // Runs every task queued so far on the main looper, so posted UI updates land before
        // assertions read the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TRTCCloud trtc() {
        // The shared TRTC instance the classroom uses; tests read room, preview and audio state
        // from it.
        return TICManager.getInstance().getTRTCClound();
    }

    <T extends Activity> ActivityController<T> start(Class<T> cls, Intent i) {
        // setup drives create, start, post-create, resume and visible, and setClass fills in the
        // component so an Intent holding only extras can be passed.
        ActivityController<T> c = Robolectric.buildActivity(cls, i.setClass(RuntimeEnvironment.getApplication(), cls)).setup();
        started.add(c);
        idle();
        return c;
    }

    // As MainActivity: log in, then open the classroom with its extras; the class began 10 minutes ago.
    ActivityController<TICClassMainActivity> join(String type, long room) {
        // Defaults to a 45-minute class.
        return join(type, room, "45");
    }

    ActivityController<TICClassMainActivity> join(String type, long room, String minutes) {
        // The user id is u plus the role code, so each role logs in as its own user with the same
        // token.
        TICManager.getInstance().login("u" + type, "tok-7", new TICManager.TICCallback() {
            public void onSuccess(Object data) {
            }

            public void onError(String module, int code, String msg) {
                fail(msg);
            }
        });
        idle();
        // Start time ten minutes back in local time; with 45 minutes the countdown then reads 34
        // or 35 minutes, depending on when the seconds roll over.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 600_000);
        // ID and ITEM_ID feed later checks: the end-class request reports 7 as user_id and 31 as
        // culum_id, and the result intent and record URLs carry 31.
        return start(TICClassMainActivity.class, new Intent().putExtra("USER_ID", "u" + type).putExtra("USER_SIG", "tok-7")
                .putExtra("USER_TYPE", type).putExtra("USER_ROOM", room).putExtra("ID", "31").putExtra("ITEM_ID", "7")
                .putExtra("MINUTE", minutes).putExtra("TIME", time).putExtra("IMG_SIX", 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    // The last chat row as the list shows it.
    @SuppressWarnings("unchecked")
    static String lastRow(Activity a) {
        RecyclerView rv = a.findViewById(R.id.message_recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = rv.getAdapter();
        // Builds a fresh holder rather than reading a laid-out child, so the last row can be
        // checked even when it is off screen.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(h, ad.getItemCount() - 1);
        TextView name = h.itemView.findViewById(R.id.name);
        // A hidden name view adds nothing, so a row without a shown name compares as its text
        // alone.
        return (name.getVisibility() == View.VISIBLE ? name.getText() : "") + ((TextView) h.itemView.findViewById(R.id.desc)).getText().toString();
    }

    static AlertDialog dialog(String message) {
        idle();
        // Takes the newest alert dialog and requires it to be showing with exactly the given
        // message.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    static void tap(AlertDialog d, int which) {
        // which is an AlertDialog.BUTTON_ constant; idling afterwards lets the click's posted work
        // finish.
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void joinShowsEachRole() {
        // Teacher role 0 joins room 5101; the board's render view becomes the container's first
        // child and the local camera goes to slot 0.
        ActivityController<TICClassMainActivity> tc = join("0", 5101);
        TICClassMainActivity t = tc.get();
        assertEquals("进入课堂成功:5101", lastRow(t));
        assertEquals(5101, trtc().getRoomId());
        FrameLayout board = t.findViewById(R.id.board_view_container);
        assertSame(TICManager.getInstance().getBoardController().getBoardRenderView(), board.getChildAt(0));
        TICVideoRootView slots = t.findViewById(R.id.trtc_root_view);
        assertSame(slots.getCloudVideoViewByIndex(0), trtc().getLocalPreviewView());
        assertTrue(trtc().isLocalPreviewStarted() && trtc().isFrontCamera() && trtc().isLocalAudioStarted());
        // A 45-minute class that began 10 minutes ago leaves about 35 minutes, shown as 34:xx or
        // 35:xx.
        assertTrue(text(t, R.id.tv_count_down), text(t, R.id.tv_count_down).matches("课程倒计时:3[45]:\\d\\d"));
        assertEquals(View.VISIBLE, shown(t, R.id.tv_count_down));
        assertEquals("等待学生\n进入课堂", text(t, R.id.loading_user_name));
        assertEquals(View.VISIBLE, shown(t, R.id.rl_loading_user));
        tc.destroy(); // closed without leaving (as after ending the class): the next join must still attach the board

        // Student role 1: the countdown is invisible but keeps its space, the teacher-only
        // controls are gone, and camera and microphone still start.
        ActivityController<TICClassMainActivity> sc = join("1", 5102);
        TICClassMainActivity s = sc.get();
        assertEquals(View.INVISIBLE, shown(s, R.id.tv_count_down));
        assertEquals("等待老师\n进入课堂", text(s, R.id.loading_user_name));
        for (int id : new int[]{R.id.tv_room_id, R.id.tv_Choose_QP, R.id.tv_Add_atlas, R.id.rl_xunze}) assertEquals(View.GONE, shown(s, id));
        assertTrue(trtc().isLocalPreviewStarted() && trtc().isLocalAudioStarted());
        sc.destroy();

        // Role 2 joins the room with neither camera preview nor audio started.
        ActivityController<TICClassMainActivity> oc = join("2", 5103);
        assertEquals(5103, trtc().getRoomId());
        assertFalse(trtc().isLocalPreviewStarted() || trtc().isLocalAudioStarted());
        oc.destroy();
        // 90 minutes begun 10 minutes ago: the hour counts too
        TICClassMainActivity longer = join("0", 5104, "90").get();
        // 90 minus 10 leaves 80 minutes, so the countdown shows 01:19:xx or 01:20:xx.
        assertTrue(text(longer, R.id.tv_count_down), text(longer, R.id.tv_count_down).matches("课程倒计时:01:[12]\\d:\\d\\d"));
    }

    @Test
    public void cameraAndMicStartOnceGrantedOnFirstJoin() {
        // Denied first, so the activity has to request the permissions instead of starting the
        // devices.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA_AND_MIC);
        TICClassMainActivity a = join("0", 5150).get();
        assertFalse(trtc().isLocalPreviewStarted() || trtc().isLocalAudioStarted());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(CAMERA_AND_MIC)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // all granted (PERMISSION_GRANTED is 0), as the system answers
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The devices start from the permission result, not only at creation.
        assertTrue(trtc().isLocalPreviewStarted() && trtc().isLocalAudioStarted());
    }

    @Test
    public void membersTakeAndFreeSlots() {
        TICClassMainActivity a = join("0", 5201).get();
        TICVideoRootView slots = a.findViewById(R.id.trtc_root_view);
        // Toast count taken before the events, to show that join and quit notices raise no toast.
        int toasts = ShadowToast.shownToastCount();
        trtc().remoteUserEnterRoom("stu");
        trtc().userVideoAvailable("stu", true);
        idle();
        // The first remote user takes slot 1, because slot 0 holds the local preview.
        TXCloudVideoView v = slots.getCloudVideoViewByUseId("stu");
        assertSame(slots.getCloudVideoViewByIndex(1), v);
        assertSame(v, trtc().getRemoteView("stu"));
        assertEquals(View.VISIBLE, v.getVisibility());
        // While a remote user is visible the waiting overlay is hidden; it shows again once they
        // leave.
        assertEquals(View.GONE, shown(a, R.id.rl_loading_user));

        trtc().remoteUserLeaveRoom("stu", 0);
        idle();
        assertNull(trtc().getRemoteView("stu"));
        // Leaving clears the slot's user id and hides it, which frees the slot for the next
        // member.
        assertNull(v.getUserId());
        assertEquals(View.INVISIBLE, v.getVisibility());
        assertEquals(View.VISIBLE, shown(a, R.id.rl_loading_user));
        // postToast(msg, false) only writes the log line
        assertTrue(text(a, R.id.tv_log).contains("stu join.\nstu quit.\n"));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void chatSendsAndReceives() {
        join("0", 5300).destroy(); // closed without leaving its group, as after the teacher ends the class
        TICClassMainActivity a = join("0", 5301).get();
        // Live list of messages IM has sent; n marks where this test's sends begin.
        List<TIMMessage> sent = TIMManager.getInstance().getSentMessages();
        int n = sent.size();
        EditText input = a.findViewById(R.id.et_message_input);
        input.setText("hello");
        a.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(n + 1, sent.size());
        // Chat goes to the group named after the room number.
        assertEquals("5301", sent.get(n).getConversation().getPeer());
        assertEquals("hello", ((TIMTextElem) sent.get(n).getElement(0)).getText());
        assertEquals("我说:hello", lastRow(a));
        // The input is cleared after a successful send.
        assertEquals("", input.getText().toString());

        // Sending again with empty input sends nothing and adds no row, so the list stays at two
        // rows.
        a.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals(n + 1, sent.size());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.message_recyclerView)).getAdapter().getItemCount());

        TIMTextElem text = new TIMTextElem();
        text.setText("hi teacher");
        TIMManager.getInstance().receiveMessage(TIMConversationType.Group, "5301", "stu", text);
        idle();
        assertEquals("stu说:hi teacher", lastRow(a));
        // Custom elements show their data bytes as text, in the same sender-prefixed form.
        TIMCustomElem custom = new TIMCustomElem();
        custom.setData("do re mi".getBytes());
        TIMManager.getInstance().receiveMessage(TIMConversationType.Group, "5301", "stu", custom);
        idle();
        assertEquals("stu说:do re mi", lastRow(a));

        // the earlier class's group reaches this class not at all
        TIMManager.getInstance().receiveMessage(TIMConversationType.Group, "5300", "stu", text);
        // Dismissing the old group must not close this classroom either.
        TIMManager.getInstance().dismissGroup("5300");
        idle();
        assertEquals("stu说:do re mi", lastRow(a));
        assertFalse(a.isFinishing());
    }

    static int quitGroupCode(String group) {
        // -1 remains if neither callback runs; 0 means the quit succeeded, otherwise it holds the
        // IM error code.
        int[] code = {-1};
        TIMManager.getInstance().quitGroup(group, new TIMCallBack() {
            public void onSuccess() {
                code[0] = 0;
            }

            public void onError(int c, String desc) {
                code[0] = c;
            }
        });
        idle();
        return code[0];
    }

    @Test
    public void leaveAndEndClass() {
        ActivityController<TICClassMainActivity> ac = join("1", 5401);
        TICClassMainActivity a = ac.get();
        // The back key and the back button both ask first; the negative button keeps the room, the
        // positive one leaves.
        a.onBackPressed();
        tap(dialog("确定退出教室？"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        assertTrue(trtc().isInRoom());
        a.findViewById(R.id.tv_double_room_back_button).performClick();
        tap(dialog("确定退出教室？"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertFalse(trtc().isInRoom());
        // Leaving also quits the IM group, so quitting again reports not-a-member.
        assertEquals(TIMManager.ERR_NOT_GROUP_MEMBER, quitGroupCode("5401"));
        ac.destroy();

        // Ending a class talks to the backend; the count taken first lets the new end request be
        // found by its index.
        BackendServer server = Backend.up();
        int ended = server.getEndedClasses().size();
        TICClassMainActivity t = join("0", 5402).get();
        // For the teacher, tv_room_id acts as the end-class control and is confirmed through a
        // dialog.
        t.findViewById(R.id.tv_room_id).performClick();
        tap(dialog("结束课堂后该节课无法返回"), AlertDialog.BUTTON_POSITIVE);
        // Ending goes over HTTP asynchronously, so the test idles the looper until the activity
        // finishes.
        Backend.waitFor(t::isFinishing);
        Map<String, Object> end = server.getEndedClasses().get(ended);
        assertEquals("7", end.get("user_id"));
        assertEquals("tok-7", end.get("token"));
        assertEquals("31", end.get("culum_id"));
        // A notice dialog was raised after ending and has already been dismissed by the time the
        // activity finishes.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("课堂已结束", shadowOf(tip).getMessage().toString());
        assertFalse(tip.isShowing());
    }

    @Test
    public void forcedOfflineAndClassroomDestroyed() {
        ActivityController<TICClassMainActivity> ac = join("0", 5501);
        // Being forced offline closes the classroom, leaves the TRTC room and shows a toast
        // notice.
        TIMManager.getInstance().forceOffline();
        idle();
        assertTrue(ac.get().isFinishing());
        assertFalse(trtc().isInRoom());
        assertEquals("帐号已在其他设备登录，您已下线", ShadowToast.getTextOfLatestToast());
        ac.destroy();

        // Student first, then teacher; room 5511 or 5510 is dismissed under each.
        for (String type : new String[]{"1", "0"}) {
            ActivityController<TICClassMainActivity> c = join(type, 5510 + Integer.parseInt(type));
            TIMManager.getInstance().dismissGroup("551" + type);
            idle();
            assertTrue(c.get().isFinishing());
            // Dismissal finishes with result code 10002, the role as ClassType and the class ID 31
            // as fileName.
            assertEquals(10002, shadowOf(c.get()).getResultCode());
            Intent result = shadowOf(c.get()).getResultIntent();
            assertEquals(Integer.parseInt(type), result.getIntExtra("ClassType", -1));
            assertEquals("31", result.getStringExtra("fileName"));
            c.destroy();
        }
    }

    HistoryRecordActivity page(Intent i) {
        return start(HistoryRecordActivity.class, i).get();
    }

    static Intent next(Activity a) {
        // Takes the next started intent and checks that it targets the record page before the test
        // starts it by hand.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryRecordActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static String url(Activity h) {
        return shadowOf((WebView) h.findViewById(R.id.wv_history_record)).getLastLoadedUrl();
    }

    @Test
    public void recordAndNotesPages() {
        TICClassMainActivity a = join("0", 5601).get();
        String base = ConfigURL.BASE_URL + "solbeno/dist/#/";
        a.findViewById(R.id.tv_history_record).performClick();
        // The record button opens picture?id=, the notes button opens dialogue?id=, and any other
        // name opens statusDetails?id=.
        assertEquals(base + "picture?id=31", url(page(next(a))));
        a.findViewById(R.id.tv_Add_notes).performClick();
        assertEquals(base + "dialogue?id=31", url(page(next(a))));
        HistoryRecordActivity h = page(new Intent().putExtra("ID", "31").putExtra("name", "other"));
        assertEquals(base + "statusDetails?id=31", url(h));

        SharedPreferences sp = h.getSharedPreferences("sp_name_audio", 0);
        // commit writes synchronously, so both values are stored before the back button reads
        // them.
        sp.edit().putString("audio_path", "/a.wav").putString("/a.wav", "1").commit();
        h.findViewById(R.id.tv_double_room_back_button).performClick();
        // it removes the entry keyed by the stored path
        assertFalse(sp.contains("/a.wav"));
        assertTrue(h.isFinishing());
    }

    @Test
    public void cameraPreview() {
        trtc().stopLocalAudio(); // microphone off before the screen opens
        ActivityController<PopupWindowActivity> c = start(PopupWindowActivity.class, new Intent().putExtra("mUserID", "u9"));
        PopupWindowActivity p = c.get();
        TICVideoRootView slots = p.findViewById(R.id.trtc_pop_view);
        // The local preview sits in slot 0 of the popup's own root view and is tagged with the
        // mUserID extra.
        assertSame(slots.getCloudVideoViewByIndex(0), trtc().getLocalPreviewView());
        assertEquals("u9", trtc().getLocalPreviewView().getUserId());
        // Opening the preview turns the microphone back on along with the front camera.
        assertTrue(trtc().isLocalPreviewStarted() && trtc().isFrontCamera() && trtc().isLocalAudioStarted());
        c.destroy();
        // Destroying the screen stops both the preview and the audio.
        assertFalse(trtc().isLocalPreviewStarted() || trtc().isLocalAudioStarted());
    }
}
