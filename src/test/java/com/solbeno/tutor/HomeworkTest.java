/*
 * Exercises the photo, score, video and audio upload screens, plus the booking path of the score
 * screen, against the backend that each test instance starts through the backend field. Files are
 * created in a temporary folder and fed in by answering the picker that each add button starts.
 * The tests then wait for a dialog with an exact message before checking the uploads, tasks,
 * charts or bookings the backend recorded. Counts taken before an action let the assertions look
 * only at entries that action added, and closesWith checks the result code a screen finishes with.
 */
package com.solbeno.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import backend.BackendServer;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.solbeno.tutor.demotest.Constants;
import com.solbeno.tutor.ui.activity.UploadQPActivity;
import com.solbeno.tutor.ui.activity.homework.UploadAudioActivity;
import com.solbeno.tutor.ui.activity.homework.UploadPhotoActivity;
import com.solbeno.tutor.ui.activity.homework.UploadVideoActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * This is the user JSON each homework screen receives; swapping tok-8 for bad produces the
     * refused-token case.
     */
    private static final String USER = "{\"user_id\":\"8\",\"token\":\"tok-8\",\"culum_id\":\"21\"}";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The backend is started per test instance, so it is up before any screen opens.
     */
    private final BackendServer backend = Backend.up();

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass points the caller's intent at the screen, so tests only need to add extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private File image(String name) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8x8 bitmap is compressed as PNG when the name ends in .png, and as JPEG at
            // quality 90 otherwise. Each file is therefore a decodable image of the type its name
            // gives.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(name.endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static void pick(Activity a, int add, File... files) {
        a.findViewById(add).performClick();
        ArrayList<Photo> list = new ArrayList<>();
        for (File f : files) list.add(new Photo(f.getPath()));
        // The picker started by the add click is answered with every file as a Photo entry. Idling
        // the main looper for zero time then runs the work the screen posts on receipt.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", list));
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static AlertDialog dialog(String message) {
        // String.valueOf turns a null message into the text null, so dialog("") only matches a
        // dialog whose message is empty.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A refused submit: the warning, and no upload reaches the backend. */
    private void refused(Activity a, int submit, String warning) {
        int uploads = backend.getUploads().size();
        a.findViewById(submit).performClick();
        dialog(warning);
        // The one-second idle gives any upload started by the click time to reach the backend
        // before the count is compared.
        idle(Duration.ofSeconds(1));
        assertEquals(uploads, backend.getUploads().size());
    }

    private static void closesWith(Activity a, int code) {
        // A screen finishes some time after its final dialog, so three seconds of looper time let
        // that happen before the checks.
        idle(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
    }

    private static String prefs() {
        // Returns null when nothing has been stored under Constants.LIST_IMAGE.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(Constants.LIST_IMAGE, null);
    }

    @Test
    public void photosUploadBothAndStoreTheirUrls() throws Exception {
        UploadPhotoActivity a = start(UploadPhotoActivity.class, new Intent().putExtra("courseImages", USER));
        // Submitting before any picture is chosen must be refused without an upload.
        refused(a, R.id.upload_photo_submit, "请先选择要上传的图片");

        pick(a, R.id.upload_photo_add, image("a.png"), image("b.png"));
        a.findViewById(R.id.upload_photo_submit).performClick();
        dialog("上传完成");
        // The stored value is a JSON array of the uploaded URLs: two distinct entries, each one
        // handed out by the backend.
        JSONArray urls = new JSONArray(prefs());
        assertEquals(2, urls.length());
        List<Object> sent = new ArrayList<>();
        for (Map<String, Object> u : backend.getUploads()) sent.add(u.get("url"));
        assertTrue(sent.contains(urls.get(0)) && sent.contains(urls.get(1)) && !urls.get(0).equals(urls.get(1)));
        // A finished photo screen reports RESULT_CANCELED.
        closesWith(a, Activity.RESULT_CANCELED);
    }

    @Test
    public void photosWithWrongTokenShowServerMessageAndStoreNothing() throws Exception {
        UploadPhotoActivity a = start(UploadPhotoActivity.class,
                new Intent().putExtra("courseImages", USER.replace("tok-8", "bad")));
        pick(a, R.id.upload_photo_add, image("a.png"));
        a.findViewById(R.id.upload_photo_submit).performClick();
        // The backend's own message for the bad token must appear in the toast.
        Backend.waitFor(() -> "用户未登录或令牌错误".equals(ShadowToast.getTextOfLatestToast()));
        // After idling, the wait dialog must be closed, nothing stored and the screen still open.
        idle(Duration.ZERO);
        assertFalse("the wait stays", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, prefs());
        assertFalse(a.isFinishing());
    }

    @Test
    public void uploadsThatFailOnTheNetworkCloseTheWaitAndSaySo() throws Exception {
        UploadPhotoActivity photos = start(UploadPhotoActivity.class, new Intent().putExtra("courseImages", USER));
        pick(photos, R.id.upload_photo_add, image("a.png"), image("b.png"));
        // With the backend down the submit fails. Bringing the backend back and pressing submit
        // again with the same two pictures must then succeed.
        Backend.down();
        photos.findViewById(R.id.upload_photo_submit).performClick();
        dialog("上传失败");
        Backend.up();
        photos.findViewById(R.id.upload_photo_submit).performClick();
        dialog("上传完成");
        assertEquals(2, new JSONArray(prefs()).length());

        UploadQPActivity scores = start(UploadQPActivity.class, new Intent()
                .putExtra("upMusicScore", "{\"user_id\":\"7\",\"token\":\"tok-7\",\"id\":11}").putExtra("upMusicType", 1));
        pick(scores, R.id.upload_qp_add, image("c.png"));
        ((EditText) ((GridView) scores.findViewById(R.id.upload_qp_gv)).getChildAt(0).findViewById(R.id.item_qp_title)).setText("曲");
        // Because the title is already set, the failure can only come from the network.
        Backend.down();
        scores.findViewById(R.id.upload_qp_submit).performClick();
        dialog("上传失败");

        Backend.up();
        UploadVideoActivity video = start(UploadVideoActivity.class, new Intent().putExtra("courseVideo", USER));
        File lesson = tmp.newFile("lesson.mp4");
        ShadowMediaMetadataRetriever.addMetadata(lesson.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        pick(video, R.id.upload_video_add, lesson);
        video.findViewById(R.id.upload_video_submit).performClick();
        // 60000 ms shows as 60 seconds costing 2 minutes. The cost dialog appears before any
        // upload, and the backend goes down only before its confirm button, so the failure comes
        // from the upload that follows.
        AlertDialog cost = dialog("您选择的视频时长为：60 秒，需要花费 2 分钟课时数");
        Backend.down();
        cost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("上传失败");
        // The backend is brought back up before the test ends.
        Backend.up();
    }

    @Test
    public void scoresNeedTitlesAndAreRecordedAsCharts() throws Exception {
        UploadQPActivity a = start(UploadQPActivity.class, new Intent()
                .putExtra("upMusicScore", "{\"user_id\":\"7\",\"token\":\"tok-7\",\"id\":11}").putExtra("upMusicType", 1));
        pick(a, R.id.upload_qp_add, image("a.png"), image("b.jpg"));
        GridView grid = a.findViewById(R.id.upload_qp_gv);
        // Both pictures are still untitled, so the submit is refused.
        refused(a, R.id.upload_qp_submit, "请先完善曲谱名称");

        int charts = backend.getCharts().size();
        for (int i = 0; i < 2; i++) {
            ((EditText) grid.getChildAt(i).findViewById(R.id.item_qp_title)).setText("曲" + i);
        }
        a.findViewById(R.id.upload_qp_submit).performClick();
        dialog("图谱保存成功");
        // The two charts added by this submit follow the earlier count. Each must carry the id 11
        // from the extra as culum_id and an image URL under /uploads/.
        List<Map<String, Object>> added = backend.getCharts().subList(charts, charts + 2);
        for (Map<String, Object> c : added) {
            assertEquals("11", String.valueOf(c.get("culum_id")));
            assertTrue(String.valueOf(c.get("img")).contains("/uploads/"));
        }
        assertTrue(added.toString().contains("曲0") && added.toString().contains("曲1"));
        // A saved score upload finishes with result code 857.
        closesWith(a, 857);
    }

    @Test
    public void bookingGoesToTheEndpointTacIdPicksAndBackReportsNoBooking() throws Exception {
        // Each case pairs a suffix for the user JSON with the endpoint the booking must reach:
        // with tac_id 5 it is My/tacculum_add, and without it about/boutadd.
        String[][] cases = {{",\"tac_id\":5", "My/tacculum_add"}, {"", "about/boutadd"}};
        for (String[] c : cases) {
            UploadQPActivity a = start(UploadQPActivity.class, new Intent().putExtra("upMusicType", 2)
                    .putExtra("upMusicScore", "{\"user_id\":\"8\",\"token\":\"tok-8\",\"id\":21" + c[0] + "}"));
            // The file name follows the endpoint with / turned into _, for example
            // My_tacculum_add.png. This keeps the two cases from clashing, since
            // TemporaryFolder.newFile throws if the file already exists.
            pick(a, R.id.upload_qp_add, image(c[1].replace('/', '_') + ".png"));
            GridView grid = a.findViewById(R.id.upload_qp_gv);
            ((EditText) grid.getChildAt(0).findViewById(R.id.item_qp_title)).setText("练习曲");
            // The count is taken before the submit, so get(bookings) is the entry this submit
            // added.
            int bookings = backend.getBookings().size();
            a.findViewById(R.id.upload_qp_submit).performClick();
            // The no-refund confirmation must be accepted before the booking is sent.
            dialog("预约成功不可退款，是否确认？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            dialog("预约成功");
            Map<String, Object> booking = backend.getBookings().get(bookings);
            assertEquals(c[1], booking.get("endpoint"));
            assertTrue(booking.get("file").toString().contains("练习曲"));
            closesWith(a, 858);
            // After a booking, the result intent carries isSuccess true.
            assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isSuccess", false));
        }
        // A screen opened with only the type and closed with the back key still reports 858, but
        // with isSuccess false.
        UploadQPActivity a = start(UploadQPActivity.class, new Intent().putExtra("upMusicType", 2));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(858, shadowOf(a).getResultCode());
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("isSuccess", true));
    }

    @Test
    public void videoCostIsConfirmedThenUploadedToCosAndRecorded() throws Exception {
        UploadVideoActivity a = start(UploadVideoActivity.class, new Intent().putExtra("courseVideo", USER));
        refused(a, R.id.upload_video_submit, "请先选择要上传的视频");

        File video = tmp.newFile("lesson.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file is 4096 zero bytes; only the length is checked, as the upload's size.
            out.write(new byte[4096]);
        }
        // 125000 ms is 125 s. The cost dialog shows those seconds, and the recorded task's minute
        // holds the same 125.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        pick(a, R.id.upload_video_add, video);
        int tasks = backend.getTasks().size();
        a.findViewById(R.id.upload_video_submit).performClick();
        dialog("您选择的视频时长为：125 秒，需要花费 6 分钟课时数").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("提交成功");
        Map<String, Object> task = backend.getTasks().get(tasks);
        Map<String, Object> upload = backend.getUploads().get(backend.getUploads().size() - 1);
        assertEquals(125L, task.get("minute"));
        assertEquals(upload.get("url"), task.get("file"));
        // The task's file is the upload's URL, which lies under /cos/.
        assertTrue(task.get("file").toString().contains("/cos/"));
        assertEquals(4096L, upload.get("size"));
        closesWith(a, 859);
    }

    @Test
    public void audioIsRecordedWithPauseThenPricedUploadedAndRecorded() throws Exception {
        UploadAudioActivity a = start(UploadAudioActivity.class, new Intent().putExtra("courseMicrophone", USER));
        refused(a, R.id.upload_audio_submit, "请先录制要上传的音频");

        a.findViewById(R.id.upload_audio_add).performClick();
        AlertDialog record = dialog("");
        // Four taps 700 ms apart mean record, pause, resume, then stop: two recorded spans of 0.7
        // s around a 0.7 s pause. Real sleeps set these spans, not looper idling.
        for (int id : new int[]{R.id.record_btRecord, R.id.record_btRecord, R.id.record_btRecord, R.id.record_btStop}) {
            record.findViewById(id).performClick();
            Thread.sleep(700);
        }
        GridView grid = a.findViewById(R.id.upload_audio_gv);
        // The grid gets its adapter only once the recording file has been handed in.
        Backend.waitFor(() -> grid.getAdapter() != null);
        File wav = new File((String) grid.getAdapter().getItem(0));
        // Recordings land in Record/solbeno under external storage as .wav files.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Record/solbeno"), wav.getParentFile());
        assertTrue(wav.getName().endsWith(".wav"));
        record.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // 16 kHz, 8-bit mono: the duration the device reports; 1.4 s recorded, the 0.7 s pause left out.
        long seconds = (wav.length() - 44) / 16000;
        assertEquals(1, seconds);
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf((wav.length() - 44) / 16));
        int tasks = backend.getTasks().size();
        a.findViewById(R.id.upload_audio_submit).performClick();
        dialog("您选择的音频时长为：" + seconds + " 秒，需要花费 3分钟课时数").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("提交成功");
        Map<String, Object> task = backend.getTasks().get(tasks);
        Map<String, Object> upload = backend.getUploads().get(backend.getUploads().size() - 1);
        // minute again holds the seconds figure, 1, and the upload keeps the recorder's file name.
        assertEquals(1L, task.get("minute"));
        assertEquals(wav.getName(), upload.get("name"));
        assertEquals(upload.get("url"), task.get("file"));
        closesWith(a, 859);
    }

    @Test
    public void recordingStopsWhenTheDialogIsCancelledOrTheScreenCloses() throws Exception {
        // The controller is kept so the screen can be destroyed in the middle of a recording.
        ActivityController<UploadAudioActivity> c = Robolectric.buildActivity(UploadAudioActivity.class,
                new Intent().putExtra("courseMicrophone", USER)).setup();
        GridView grid = c.get().findViewById(R.id.upload_audio_gv);
        c.get().findViewById(R.id.upload_audio_add).performClick();
        AlertDialog record = dialog("");
        record.findViewById(R.id.record_btRecord).performClick();
        Thread.sleep(300);
        // Cancelling with the negative button 300 ms into a recording must still end it and hand
        // in the file.
        record.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // the recorder hands in its file once stopped
        Backend.waitFor(() -> grid.getAdapter() != null);

        c.get().findViewById(R.id.upload_audio_add).performClick();
        idle(Duration.ZERO);
        record = dialog("");
        record.findViewById(R.id.record_btRecord).performClick();
        Thread.sleep(300);
        // The current adapter is kept so the wait below can see it replaced, which shows that
        // destroying the screen also handed in the second recording.
        Object first = grid.getAdapter();
        c.destroy();
        Backend.waitFor(() -> grid.getAdapter() != first);
    }
}
