/*
 * Lets the user pick one local video, upload it with a progress bar, preview it, and then submit
 * it against a chosen course. All steps share an UpdateBean parsed from the "json" extra. Its
 * course id is either preset or filled in by an EventBus message after ListActivity is opened, and
 * its video path is set only once the upload succeeds. Submitting needs both values and sends the
 * path plus the computed minute count. Requests are tagged with the activity and cancelled in
 * onDestroy.
 */
package com.solbeno.tutor.demotest.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.bean.EventBusMessage;
import com.solbeno.tutor.ui.bean.SendVideoBean;
import com.solbeno.tutor.ui.bean.UpdateBean;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.solbeno.tutor.ui.custom.GlideEngine;
import com.solbeno.tutor.ui.dialog.CustomProgressDialog;
import com.solbeno.tutor.ui.utils.TimeUtils;
import com.solbeno.tutor.ui.utils.VideoFirstImgUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UpdataVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_add, img_back;
    private TextView tv_send;

    private ProgressBar pr;
    private TextView tv_name;
    private RelativeLayout rl_name;
    private JCVideoPlayerStandard jiecao_video;
    /**
     * Whole minutes of the last uploaded local video, always rounded up by adding one. It stays 0
     * until an upload succeeds and is sent as "Minute" on submit.
     */
    private int time = 0; //上传成功之后时间
    /**
     * Holds the token, user id, course id, title and server video path used by every request and
     * by the submit checks.
     */
    private UpdateBean updataBean;
    private TextView tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_video);

        img_add = findViewById(R.id.img_add);
        img_add.setOnClickListener(this);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        rl_name = findViewById(R.id.rl_name);
        rl_name.setOnClickListener(this);
        tv_name = findViewById(R.id.tv_name);

        tv_send = findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        tv_msg = findViewById(R.id.tv_msg);
        tv_msg.setOnClickListener(this);
        pr = findViewById(R.id.progress);
        // Registered here and unregistered in onDestroy, so Event can receive the course picked in
        // ListActivity while this screen exists.
        EventBus.getDefault().register(UpdataVideoActivity.this);
        // Gson returns null for a null string, so the activity needs the "json" extra before the
        // getTit call below.
        updataBean = new Gson().fromJson(getIntent().getStringExtra("json"), UpdateBean.class);

        // A preset title means the course is fixed, so the picker row is disabled; otherwise the
        // row stays clickable.
        if (updataBean.getTit() != null) {
            tv_name.setText("" + updataBean.getTit());
            tv_name.setTextColor(getResources().getColor(R.color.textColor));
            rl_name.setEnabled(false);
        } else {
            rl_name.setEnabled(true);
        }
        jiecao_video = findViewById(R.id.jiecao_video);
        // This is a static field, so it sets the fullscreen orientation for every
        // JCVideoPlayerStandard in the process, not only this one.
        JCVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the key itself, for example by leaving
        // fullscreen, so the activity stays open.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JCVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_send:
                // The course is checked before the upload, and the loading dialog opens only when
                // both pass. Both sendVideo callbacks close it.
                if (updataBean.getId() == null) {
                    Toast.makeText(UpdataVideoActivity.this, "请选择课程!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (updataBean.getVideoPath() == null) {
                    Toast.makeText(UpdataVideoActivity.this, "视频上传成功后再提交!", Toast.LENGTH_SHORT).show();
                    return;
                }
                CustomProgressDialog.showLoading(this, "提交中...");
                sendVideo();
                break;
            case R.id.img_add:
                // Opens a video-only album limited to one item; request code 106 is matched in
                // onActivityResult.
                EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance()).onlyVideo().setCount(1).start(106);
                break;
            case R.id.rl_name:
                //选择课程
                Intent intent = new Intent(UpdataVideoActivity.this, ListActivity.class);
                // The chosen course does not come back as an activity result; it arrives through
                // the EventBus code 1000 handled in Event.
                intent.putExtra("updataBean", updataBean);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 106) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            // Disables picking while this upload runs; only onError enables it again.
            img_add.setEnabled(false);
            pr.setVisibility(View.VISIBLE);
            // Only the first entry is read because the picker allows a single item.
            updataVideo(resultPhotos.get(0).path);
        }
    }


    /**
     *上传视频
     */
    public void updataVideo(final String url) {
        final File file = new File(url);
        OkGo.<String>post(ConfigURL.HOME_API_URL + "Index/vidsubm")//
                .tag(this)//
                .params("token", updataBean.getToken() + "")
                .params("user_id", updataBean.getUserId() + "")
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void uploadProgress(Progress progress) {
                        super.uploadProgress(progress);
                        // Fraction runs from 0 to 1 and is scaled to a percent, e.g. 0.42 becomes
                        // 42.
                        pr.setProgress((int) (progress.fraction * 100));
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("sfesfesfesp", response.body() + "------");
                        try {
                            JSONObject object = new JSONObject(response.body());
                            int state = object.getInt("state");
                            String msg = object.getString("msg");
                            if (state == 200) {
                                SendVideoBean sendVideoBean = new Gson().fromJson(response.body(), SendVideoBean.class);
                                // Stores the server URL returned by the upload; this, not the
                                // local path, is what sendVideo submits.
                                updataBean.setVideoPath("" + sendVideoBean.getData().getUrl());
                                jiecao_video.setVisibility(View.VISIBLE);
                                img_add.setVisibility(View.GONE);
                                //显示本地视频第一帧图片
                                BitmapDrawable drawable = new BitmapDrawable(VideoFirstImgUtils.getVideoBitmap("" + url));
                                jiecao_video.thumbImageView.setBackground(drawable);
                                // Playback uses the local file path, so the preview needs no
                                // download.
                                jiecao_video.setUp(url, 0, "");
                                // Duration is in milliseconds and integer division drops the
                                // remainder. For example, 150000 ms gives 2, and time becomes 3.
                                int min = TimeUtils.getLocalVideoDuration(url) / (1000 * 60);
                                time = min + 1;
                                // Scales the minutes by the hour/minute ratio from the response.
                                // For example, time 3, hour 2, minute 3 gives 6 / 3 = 2.
                                double consume = time * sendVideoBean.getData().getHour() / sendVideoBean.getData().getMinute();
                                tv_msg.setText("该视频共" + time + "分钟，消耗" + (DeleteRMBZero(consume)) + "分钟课时");
                                pr.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(UpdataVideoActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Parse failures are only printed; no toast is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Resets the bar and re-enables the add button so the user can pick a
                        // video again.
                        pr.setProgress(0);
                        img_add.setEnabled(true);
                        Toast.makeText(UpdataVideoActivity.this, "视频上传失败!", Toast.LENGTH_SHORT).show();
                        pr.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * 去零
     */
    public static String DeleteRMBZero(Double s) {
        // The pattern keeps no decimals, so the value is rounded with DecimalFormat's default
        // half-even mode. For example, 1.5 gives "2", 2.5 gives "2" and 0.4 gives "0".
        DecimalFormat format = new DecimalFormat("######0");
        return format.format(s);
    }

    /**
     * 发送视频
     */
    public void sendVideo() {
        // Sends the server path as a plain "file" string rather than uploading the file again,
        // along with the course id as "bout_id" and the minute count.
        OkGo.<String>post(ConfigURL.HOME_API_URL + "About/task")//
                .tag(this)//
                .params("token", updataBean.getToken() + "")
                .params("user_id", updataBean.getUserId() + "")
                .params("bout_id", updataBean.getId() + "")
                .params("Minute", time + "")
                .params("file", updataBean.getVideoPath() + "")
                .execute(new StringCallback() {
                    @Override
                    public void uploadProgress(Progress progress) {
                        super.uploadProgress(progress);
                        Log.d("sfesfesfe", "上传进度" + progress);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is closed first so it goes away even if the body fails to
                        // parse below.
                        CustomProgressDialog.stopLoading();
                        Log.d("sfesfesfesp", response.body() + "------");
                        try {
                            JSONObject object = new JSONObject(response.body() + "");
                            String msg = object.getString("msg");
                            int state = object.getInt("state");
                            if (state == 200) {
                                Toast.makeText(UpdataVideoActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                // Code 100 tells other subscribers that a submission finished.
                                // This activity's own Event ignores it because it only handles
                                // code 1000.
                                EventBus.getDefault().post(new EventBusMessage(100, "", ""));
                                finish();
                            } else {
                                Toast.makeText(UpdataVideoActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CustomProgressDialog.stopLoading();
                        Toast.makeText(UpdataVideoActivity.this, "提交失败!", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(UpdataVideoActivity.this);
        // Cancels both the upload and the submit request tagged with this activity, so their
        // callbacks do not touch views after destroy.
        OkGo.getInstance().cancelTag(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventBusMessage eventBusMessage) {
        // Code 1000 carries the course picked in ListActivity. Setting the id here is what lets
        // the submit check pass; other codes are ignored.
        if (eventBusMessage.getCode()==1000) {
            tv_name.setText("" + eventBusMessage.getName());
            tv_name.setTextColor(getResources().getColor(R.color.textColor));
            updataBean.setId("" + eventBusMessage.getId());
        }
    }
}
