/*
 * Drives the screen that attaches a lesson video to a course, using Robolectric against the
 * backend returned by Backend.up(). It covers choosing a course from the list screen, picking and
 * uploading a video, and submitting, and checks what the backend recorded. The helpers open the
 * screen with its JSON extra and answer the picker that the screen starts, so pick must follow the
 * add click that launched that picker. The first test also registers this instance on the default
 * EventBus, so on() records the codes posted during the flow.
 */
package com.solbeno.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.solbeno.tutor.demotest.activities.ListActivity;
import com.solbeno.tutor.demotest.activities.UpdataVideoActivity;
import com.solbeno.tutor.ui.bean.EventBusMessage;
import com.solbeno.tutor.ui.bean.UpdateBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CourseVideoTest {
    /**
     * Holds the code of each EventBusMessage delivered while this instance is registered, in
     * arrival order. Only the first test registers, and it unregisters after the submit.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Subscribe
    public void on(EventBusMessage m) {
        codes.add(m.getCode());
    }

    /**
     * setup() runs create, start and resume, so the returned screen has already read the json
     * extra.
     */
    private static UpdataVideoActivity open(String json) {
        Intent i = new Intent().putExtra("json", json);
        return Robolectric.buildActivity(UpdataVideoActivity.class, i).setup().get();
    }

    private static void pick(Activity a, String path) {
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(path));
        // getNextStartedActivity consumes the intent that the add click started. Answering it with
        // RESULT_OK and one Photo under the picker's result key replays the user's choice.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos));
    }

    @Test
    public void pickCourseUploadVideoAndSubmit() throws Exception {
        BackendServer server = Backend.up();
        EventBus.getDefault().register(this);
        UpdataVideoActivity a = open("{\"token\":\"tok-8\",\"userId\":\"8\"}");
        a.findViewById(R.id.rl_name).performClick();
        // The list screen is built from the intent the course row started, so it sees the same
        // extras.
        ListActivity list = Robolectric.buildActivity(ListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Row 1 exists only after the list has loaded and bound it, so the click waits for its
        // view holder.
        Backend.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(list.isFinishing());
        // No result is delivered back to the upload screen here, yet the chosen title must already
        // show in tv_name.
        assertEquals("致爱丽丝", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());

        File video = new File(a.getCacheDir(), "lesson.mp4");
        // The file is 300,000 zero bytes; only its length matters, and it is checked below as the
        // upload's size.
        Files.write(video.toPath(), new byte[300_000]);
        // The duration is registered under the file's data source. 150000 ms is 150 s, or 2.5
        // minutes, and both the message and the task's Minute below show 3.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "150000");
        a.findViewById(R.id.img_add).performClick();
        pick(a, video.getPath());
        // While the upload runs, the add button stays disabled and the progress bar stays visible.
        assertFalse(a.findViewById(R.id.img_add).isEnabled());
        ProgressBar pr = a.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, pr.getVisibility());
        TextView msg = a.findViewById(R.id.tv_msg);
        Backend.waitFor(() -> msg.length() > 0);
        assertEquals("该视频共3分钟，消耗2分钟课时", msg.getText().toString());
        assertEquals(100, pr.getProgress());
        assertEquals(View.VISIBLE, a.findViewById(R.id.jiecao_video).getVisibility());
        // The latest recorded upload is taken as this video's upload.
        Map<String, Object> up = server.getUploads().get(server.getUploads().size() - 1);
        assertEquals(300_000L, up.get("size"));

        a.findViewById(R.id.tv_send).performClick();
        Backend.waitFor(a::isFinishing);
        EventBus.getDefault().unregister(this);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> task = server.getTasks().get(server.getTasks().size() - 1);
        // Joining the four fields with | checks them in one assertion. bout_id must be 22 for the
        // course at row 1, and file must be the URL the upload returned.
        assertEquals("22|3|8|" + up.get("url"),
                task.get("bout_id") + "|" + task.get("Minute") + "|" + task.get("user_id") + "|" + task.get("file"));
        // Order matters here: code 1000 must arrive before code 100.
        assertEquals("[1000, 100]", codes.toString());
    }

    @Test
    public void courseListRefusedForWrongTokenSaysSo() {
        Backend.up();
        // Gson builds the bean from JSON, and the bean is passed as the updataBean extra. The bad
        // token makes the backend refuse the list request.
        UpdateBean bean = new Gson().fromJson("{\"token\":\"bad\",\"userId\":\"8\"}", UpdateBean.class);
        ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("updataBean", bean)).setup().get();
        // After the failure toast, the loading dialog must be dismissed and the list left empty.
        Backend.waitFor(() -> "获取失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void refusesWithoutCourseOrVideoAndReEnablesAddAfterFailedUpload() {
        // The task count is taken before any submit, so the check below can show that refused
        // submits add no task.
        int tasks = Backend.up().getTasks().size();
        open("{\"token\":\"tok-8\",\"userId\":\"8\"}").findViewById(R.id.tv_send).performClick();
        assertEquals("请选择课程!", ShadowToast.getTextOfLatestToast());

        // With id and tit supplied, the course is fixed: its title shows and the course row is
        // disabled.
        UpdataVideoActivity a = open("{\"token\":\"tok-8\",\"userId\":\"8\",\"id\":\"21\",\"tit\":\"欢乐颂\"}");
        assertEquals("欢乐颂", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(a.findViewById(R.id.rl_name).isEnabled());
        a.findViewById(R.id.tv_send).performClick();
        assertEquals("视频上传成功后再提交!", ShadowToast.getTextOfLatestToast());
        assertEquals(tasks, Backend.up().getTasks().size());

        a.findViewById(R.id.img_add).performClick();
        // gone.mp4 is never written, so the upload fails; the add button must be enabled again and
        // the progress bar hidden.
        pick(a, new File(a.getCacheDir(), "gone.mp4").getPath());
        Backend.waitFor(() -> a.findViewById(R.id.img_add).isEnabled());
        assertEquals("视频上传失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
    }
}
