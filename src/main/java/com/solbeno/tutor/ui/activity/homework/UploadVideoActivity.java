/*
 * Lets a student pick one local video, shows how many lesson minutes it will cost, uploads it to
 * COS storage and then submits it as homework. onCreate reads a JSON string from the "courseVideo"
 * extra and keeps it in videoJsonData, and the album picker returns a path that onActivityResult
 * stores as the only entry of chooseVideoList. Submit fetches the rate list, computes the cost
 * from videoSeconds and, after confirmation, runs uploadFiles on a new thread. When the upload
 * succeeds, submitVideo posts videoJsonData with the duration and access URL, and a server state
 * of 200 closes the activity with result code 859.
 */
package com.solbeno.tutor.ui.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.adapter.UploadVideoAdapter;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.solbeno.tutor.ui.custom.GlideEngine;
import com.solbeno.tutor.ui.okhttputils.CallBackUtil;
import com.solbeno.tutor.ui.okhttputils.OkhttpUtil;
import com.solbeno.tutor.ui.service.CosServiceFactory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生上传作业
 */
public class UploadVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView uploadVideoBack, uploadVideoAdd;
    private GridView uploadVideoGv;
    private Button uploadVideoBtn;
    private UploadVideoAdapter adapter;          //适配器
    private int uploadStatus = -1;
    /**
     * chooseVideoList holds the picked video path; it is recreated with one entry on each pick,
     * and submit reads only index 0.
     */
    private List<String> chooseVideoList, saveVideoList;

    private int finalIndex = 0;
    private String videoJsonData = null;
    private String userId, token, culumId;

    /**
     * Whole seconds from getLocalVideoDuration. It is sent as "minute" in submitVideo.
     */
    private int videoSeconds = 0;

    private static final String TAG = "Video_" + System.currentTimeMillis() + ".mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
        initView();
        chooseVideoList = new ArrayList<>();
        saveVideoList = new ArrayList<>();

        videoJsonData = getIntent().getStringExtra("courseVideo");
        if (!TextUtils.isEmpty(videoJsonData)) {
            // If any of the three keys is missing, the JSONException is only printed and the later
            // fields stay null; submitVideo sends the whole original string, not these fields.
            try {
                JSONObject jsonObject = new JSONObject(videoJsonData);
                userId = jsonObject.getString("user_id");
                token = jsonObject.getString("token");
                culumId = jsonObject.getString("culum_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
        }
    }


    private void initView() {
        uploadVideoBack = findViewById(R.id.upload_video_back);
        uploadVideoAdd = findViewById(R.id.upload_video_add);
        uploadVideoGv = findViewById(R.id.upload_video_gv);
        uploadVideoBtn = findViewById(R.id.upload_video_submit);

        uploadVideoBack.setOnClickListener(this);
        uploadVideoAdd.setOnClickListener(this);
        uploadVideoBtn.setOnClickListener(this);

    }


    /**
     * Back closes the screen, add opens the picker, and submit runs the cost check, confirmation,
     * upload and submission chain.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_video_back:
                finish();
                break;
            // Opens the album in video-only mode with a limit of one item; 106 is the request code
            // that onActivityResult checks.
            case R.id.upload_video_add:
                //添加视频
                EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                        .onlyVideo()
                        .setCount(1)
                        .start(106);
                break;
            case R.id.upload_video_submit:
                //点击提交按钮--先计算需要花费的课时，确认后上传视频
                if (chooseVideoList.size() == 0) {
                    TipDialog.show(this, "请先选择要上传的视频", TipDialog.TYPE.WARNING);
                    return;
                }
                // Fetches the rate table, in which each entry has a "state" and a "money" value;
                // the loop never breaks, so it keeps the money of the last entry whose state is 1.
                OkhttpUtil.okHttpGet(ConfigURL.HOME_API_URL + "Index/proportion", new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        TipDialog.show(UploadVideoActivity.this, "获取失败", TipDialog.TYPE.ERROR);
                    }

                    @Override
                    public void onResponse(String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String rate = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject proportion = new JSONObject(jsonArray.get(i).toString());
                                if (proportion.getInt("state") == 1) {
                                    rate = proportion.getString("money");
                                }
                            }
                            // The duration is stored in the field so the upload callback can later
                            // send the same value.
                            videoSeconds = getLocalVideoDuration(chooseVideoList.get(0));
                            // Partial minutes round up: 61 s gives ceil(61 / 60.0) = 2 minutes,
                            // and with a rate of "3" the dialog shows 2 * 3 = 6 minutes of lesson
                            // time; 0 s gives 0.
                            int minutes = (int) Math.ceil(videoSeconds / 60d);
                            MessageDialog.show(UploadVideoActivity.this, "温馨提示", "您选择的视频时长为：" + videoSeconds + " 秒，需要花费 "
                                            + minutes * Integer.parseInt(rate) + " 分钟课时数")
                                    .setOkButton("确定", new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            WaitDialog.show(UploadVideoActivity.this, "请稍后...");

                                            // The wait dialog is shown first, then the upload of
                                            // the first chosen path starts on a separate thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    uploadFiles(chooseVideoList.get(0));
                                                }
                                            }).start();
                                            return false;
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Writes a processed copy of originPath into the public Pictures directory under a millisecond
     * timestamp name and returns that path, or null if any step throws.
     */
    public String compressVideo(Context context, String originPath) {
        try {
            String newPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Video_" + System.currentTimeMillis() + ".mp4").getPath();
            final VideoProcessor.Processor processor = VideoProcessor.processor(context);
            processor.input(originPath);
            processor.output(newPath);

            processor.process();
            processor.progressListener(new VideoProgressListener() {
                @Override
                public void onProgress(float v) {
                }
            });
            return newPath;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 需要传到腾讯云上面：Bucket：存储桶  Region：所属地域   COSPath：在 COS 上的路径  srcPath：本地视频路径
     */
    private void uploadFiles(String srcPath) {
        COSXMLUploadTask uploadTask;

        String Bucket = "YOUR_BUCKET_NAME"; //存储桶
        // The object key is the current millisecond time plus "_video.mp4", so each upload goes to
        // a new key.
        String COSPath = System.currentTimeMillis() + "_video.mp4"; //在 COS 上的路径
        String Region = "ap-beijing";
        String secretId = "YOUR_SECRET_ID";
        String secretKey = "YOUR_SECRET_KEY";
        //创建 COS 配置对象
        TransferConfig transferConfig = new TransferConfig.Builder().build();

        // A new service and TransferManager are built for every upload from the region and key
        // pair, and the upload ID passed to upload is null.
        CosXmlService service = CosServiceFactory.getCosXmlService(this, Region, secretId, secretKey, true);

        //初始化 TransferManager
        TransferManager transferManager = new TransferManager(service, transferConfig);

        //上传文件
        uploadTask = transferManager.upload(Bucket, COSPath, srcPath, null);

        //设置上传进度回调
        uploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {

            }
        });
        //设置返回结果回调
        uploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                Log.d("测试", result.accessUrl + "----" + srcPath);
                // The access URL of the stored object and the duration measured before the upload
                // become the homework submission.
                submitVideo(videoJsonData, videoSeconds, result.accessUrl);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // A failed upload is logged and shown, and no submit request is made.
                if (clientException != null) {
                    clientException.printStackTrace();
                } else {
                    serviceException.printStackTrace();
                }
                TipDialog.show(UploadVideoActivity.this, "上传失败", TipDialog.TYPE.ERROR);
            }
        });
        //设置任务状态回调, 可以查看任务过程
        uploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {

            }
        });
    }


    /**
     * 上传完成后再提交数据
     */
    private void submitVideo(String videoJsonData, int videoSeconds, String videoUrl) {
        try {
            // The request body is the intent's JSON with "minute" and "file" added; put replaces
            // any existing keys with those names.
            JSONObject jsonObject = new JSONObject(videoJsonData);
            jsonObject.put("minute", videoSeconds);
            jsonObject.put("file", videoUrl);

            OkhttpUtil.okHttpPostJson(ConfigURL.HOME_API_URL + "About/task", jsonObject.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.d("测试", "失败");
                    TipDialog.show(UploadVideoActivity.this, "提交失败", TipDialog.TYPE.ERROR);
                }

                @Override
                public void onResponse(String response) throws IOException {
                    Log.d("测试", "成功" + response);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        String msg = responseJson.getString("msg");

                        // Only state 200 counts as success. Its msg shows for 2000 ms, and after
                        // the dialog is dismissed the activity returns result code 859 to its
                        // caller and closes. Any other state shows msg as an error and leaves the
                        // screen open.
                        if (responseJson.getInt("state") == 200) {
                            TipDialog.show(UploadVideoActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    setResult(859);
                                    finish();
                                }
                            });
                        } else {
                            TipDialog.show(UploadVideoActivity.this, msg, TipDialog.TYPE.ERROR);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取本地视频时长
     *
     * @param videoUrl 视频地址
     * @return 时长（秒）
     */
    public static int getLocalVideoDuration(String videoUrl) {
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoUrl);
            // The metadata value is in milliseconds, and integer division drops the remainder, so
            // 61999 ms gives 61 s. A missing or unreadable value throws inside the try, and the
            // method then returns 0.
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            duration = duration / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs in finally, so the retriever is freed after both success and
                // failure.
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request 106 is handled; a cancelled pick leaves the
        // previous choice in place.
        if (resultCode == RESULT_OK && requestCode == 106) {

            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

            uploadVideoGv.setVisibility(View.VISIBLE);
            // A fresh list replaces the old one, so picking again swaps the video instead of
            // adding another, and a new adapter is set to show it.
            chooseVideoList = new ArrayList<>();
            chooseVideoList.add(resultPhotos.get(0).path);

            adapter = new UploadVideoAdapter(chooseVideoList, this);
            uploadVideoGv.setAdapter(adapter);
        }

    }

}
