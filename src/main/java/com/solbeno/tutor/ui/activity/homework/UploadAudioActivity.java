/*
 * Records one audio clip and submits it as homework. The launching intent carries a JSON string
 * with user_id, token and culum_id. Recording runs in a dialog, which pauses, resumes and stops
 * RecordManager and keeps a Chronometer in step with it. The finished file's path goes into
 * chooseList through the result listener. On submit, the screen fetches a rate from
 * Index/proportion and shows the cost. After confirmation it uploads the file to Common/audio on a
 * new thread, then posts the returned URL with the clip length to About/task. On success it
 * returns result code 859 and closes.
 */
package com.solbeno.tutor.ui.activity.homework;

import android.media.AudioFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.solbeno.tutor.R;
import com.solbeno.tutor.demotest.TICSDKDemoApp;
import com.solbeno.tutor.ui.adapter.UploadAudioAdapter;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.solbeno.tutor.ui.okhttputils.CallBackUtil;
import com.solbeno.tutor.ui.okhttputils.OkhttpUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传录音[作业]
 */
public class UploadAudioActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Views are bound once in initView, which onCreate calls before any recorder setup or click
     * handling.
     */
    private ImageView uploadAudioBack, uploadAudioAdd;
    private GridView uploadAudioGv;
    private Button uploadAudioBtn;
    private UploadAudioAdapter adapter;

    /**
     * Filled from the intent JSON in onCreate; they stay null if the extra is empty or a key is
     * missing, and uploadAudio sends them as form fields.
     */
    private String userId;
    private String token;
    private String culumId;
    /**
     * Holds at most one path, the latest finished recording; submit reads only element 0.
     */
    private List<String> chooseList;
    private List<String> saveAudioList;

    /**
     * Together the two flags give three states: idle (both false), recording (isStart) and paused
     * (isPause); every stop path resets both to false.
     */
    private boolean isStart = false;    //录音状态
    private boolean isPause = false;    //暂停录音状态
    /**
     * Field initialisers run before onCreate, so this is the same manager that onCreate and
     * initRecord configure.
     */
    final RecordManager recordManager = RecordManager.getInstance();
    /**
     * Elapsed-realtime stamp of the last pause, used to shift the Chronometer base on resume; 0
     * means no pause is pending, so the next start resets the timer.
     */
    private long mRecordTime = 0;
    /**
     * Raw intent extra kept as-is; submitAudio uses it as the base of the task request body,
     * adding only minute and file.
     */
    private String audioJsonData = null;    //json数据
    /**
     * Holds seconds, as returned by getLocalAudioDuration, and is sent as "minute" in the task
     * request.
     */
    private int audioSeconds = 0;    //语音时长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_audio);
        initView();

        // These settings are applied to the shared RecordManager; initRecord runs right after and
        // calls changeFormat again with WAV.
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
        RecordManager.getInstance().changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_8BIT));
        initRecord();

        // The raw extra is stored before parsing so that submitAudio can later rebuild the task
        // body from it, even if parsing fails here.
        String dataStr = getIntent().getStringExtra("courseMicrophone");
        audioJsonData = dataStr;
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                JSONObject jsonObject = new JSONObject(dataStr);
                // getString throws JSONException when a key is absent; the catch below only logs
                // it, and any field not yet read stays null.
                userId = jsonObject.getString("user_id");
                token = jsonObject.getString("token");
                culumId = jsonObject.getString("culum_id");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only a notice is shown; the screen stays open with userId, token and culumId null.
            Toast.makeText(this,"参数错误",Toast.LENGTH_SHORT).show();
        }

    }

    private void initView() {
        uploadAudioBack = findViewById(R.id.upload_audio_back);
        uploadAudioAdd = findViewById(R.id.upload_audio_add);
        uploadAudioGv = findViewById(R.id.upload_audio_gv);
        uploadAudioBtn = findViewById(R.id.upload_audio_submit);

        uploadAudioBack.setOnClickListener(this);
        uploadAudioAdd.setOnClickListener(this);
        uploadAudioBtn.setOnClickListener(this);
    }

    //初始化录音
    private void initRecord() {
        // Recordings are written under Record/solbeno/ in the external storage root; this
        // directory must be writable for any result file to appear.
        recordManager.init(TICSDKDemoApp.getInstance(), false);
        // This call comes after the MP3 call in onCreate and is the last format set before
        // recording starts.
        recordManager.changeFormat(RecordConfig.RecordFormat.WAV);
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Builds "<external root>/Record/solbeno/" with a trailing slash as the recording
        // directory.
        String dir = String.format(Locale.getDefault(), "%s/Record/solbeno/", rootPath);
        recordManager.changeRecordDir(dir);
        initRecordEvent();
    }

    //录音是否完毕
    private void initRecordEvent() {
        // Starts empty, so submitting before any recording finishes hits the size check and shows
        // a warning instead of reading element 0.
        chooseList = new ArrayList<>();

        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                //录音完成后返回录音结果文件
                mRecordTime = 0;
                uploadAudioGv.setVisibility(View.VISIBLE);
                // A new list replaces the old one on every result, so recording again discards the
                // previous clip rather than adding a second one.
                chooseList = new ArrayList<>();
                chooseList.add(result.getAbsolutePath());
                adapter = new UploadAudioAdapter(chooseList, UploadAudioActivity.this);
                uploadAudioGv.setAdapter(adapter);

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_audio_back:
                finish();//结束当前窗体
                break;
            case R.id.upload_audio_add:
                // The custom view drives the recorder; the Ok and Cancel buttons stop a recording
                // that is still running or paused.
                MessageDialog.show(UploadAudioActivity.this, "录制音频", "")
                        .setCustomView(R.layout.layout_record_audio, new MessageDialog.OnBindView() {
                            @Override
                            public void onBind(MessageDialog dialog, View v) {
                                Chronometer audio_time = v.findViewById(R.id.record_audio_time);
                                Button btRecord = v.findViewById(R.id.record_btRecord);
                                Button btStop = v.findViewById(R.id.record_btStop);

                                btRecord.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Pause branch: the timer freezes and the pause moment is
                                        // saved in mRecordTime so the resume can skip the paused
                                        // span.
                                        if (isStart) {
                                            audio_time.stop();
                                            mRecordTime = SystemClock.elapsedRealtime();
                                            //调用暂停录音 api
                                            recordManager.pause();
                                            btRecord.setText("开始");
                                            isPause = true;
                                            isStart = false;
                                        } else {
                                            // isPause decides between resume and start; it is only
                                            // true after a pause and before a stop, so the first
                                            // press or a press after stop begins a new recording.
                                            if (isPause) {
                                                recordManager.resume();
                                            } else {
                                                //调用开始录音 api
                                                recordManager.start();
                                            }
                                            // The base moves forward by the paused time. Example:
                                            // start at 10000 ms gives base 10000; pause at 15000
                                            // shows 5 s; resume at 20000 sets base
                                            // 10000+5000=15000, so the display continues from 5 s.
                                            if (mRecordTime != 0) {
                                                audio_time.setBase(audio_time.getBase() + (SystemClock.elapsedRealtime() - mRecordTime));
                                            } else {//第一次
                                                // First start, or mRecordTime was cleared by the
                                                // result listener: the base is set to now, so the
                                                // display restarts at zero.
                                                audio_time.setBase(SystemClock.elapsedRealtime());//计时器清零
                                            }
                                            audio_time.start();
                                            btRecord.setText("暂停");
                                            isStart = true;
                                        }
                                    }
                                });

                                btStop.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //调用停止录音 api
                                        recordManager.stop();
                                        // Stop leaves mRecordTime as it is; it is cleared only
                                        // when the result listener receives the file.
                                        audio_time.stop();
                                        btRecord.setText("开始");
                                        isPause = false;
                                        isStart = false;

                                    }
                                });
                            }
                        })
                        .setOkButton("确定", new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                // Both flags are checked, so a paused recording is also stopped
                                // and its file is finished before the dialog closes.
                                if (isStart || isPause) {
                                    //调用停止录音 api
                                    recordManager.stop();
                                    isPause = false;
                                    isStart = false;

                                }
                                return false;
                            }
                        })
                        .setCancelButton("取消", new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                // Cancelling also stops a running or paused recording, so the
                                // microphone is released.
                                if (isStart || isPause) {
                                    recordManager.stop();
                                    isPause = false;
                                    isStart = false;
                                }
                                return false;
                            }
                        });
                break;

            case R.id.upload_audio_submit:
                // chooseList is filled only by the result listener, so this checks that a
                // recording has finished, not just that one was started.
                if (chooseList.size() == 0) {
                    TipDialog.show(UploadAudioActivity.this, "请先录制要上传的音频", TipDialog.TYPE.WARNING);
                    return;
                }
                //获取购买课程常量并显示
                OkhttpUtil.okHttpGet(ConfigURL.HOME_API_URL + "Index/proportion", new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        TipDialog.show(UploadAudioActivity.this, "获取失败", TipDialog.TYPE.ERROR);
                    }

                    @Override
                    public void onResponse(String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            String rate = null;
                            // Each entry's "state" is read; the "money" of the last entry with
                            // state 2 becomes the rate, and rate stays null if none matches.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject proportion = new JSONObject(jsonArray.get(i).toString());
                                int state = proportion.getInt("state");
                                if(state==2){
                                    rate = proportion.getString("money");
                                }
                            }
                            // The length in whole seconds is stored in audioSeconds; submitAudio
                            // later sends this same value as "minute".
                            audioSeconds = getLocalAudioDuration(String.valueOf(chooseList.get(0)));
                            // The cost rounds up to whole minutes, then multiplies by the rate.
                            // Example: 95 s with rate "2" gives ceil(1.583)=2, then 2*2=4.
                            String tip = "您选择的音频时长为："+audioSeconds+" 秒，需要花费 "
                                    +(int)Math.ceil(audioSeconds/60.0) * Integer.parseInt(rate) +"分钟课时数";
                            MessageDialog.show(UploadAudioActivity.this, "温馨提示", tip)
                                    .setOkButton("确定", new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View view) {
                                            // The path is read again when the user confirms, so it
                                            // is the clip that is current at that moment.
                                            File file=new File(String.valueOf(chooseList.get(0)));
                                            // The upload is started from a new background thread,
                                            // and the OkGo callbacks below handle its result.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    uploadAudio(file);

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
        }
    }

    //上传课程音频，调用OkGo框架
    private void uploadAudio(File uploadAudio){
        // Multipart POST with the credentials and the file under "file"; tag(this) marks the
        // request with this activity.
        OkGo.<String>post(ConfigURL.HOME_API_URL+"Common/audio")
                .tag(this)
                .params("user_id",userId)
                .params("token",token)
                .params("file",uploadAudio)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("测试",response.body()+"------");
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            // The upload endpoint signals success with "status" 200, while the
                            // task endpoint below uses "state".
                            if(status==200){
                                // "tup" is read as a string and parsed again as JSON to get its
                                // "url", the stored location of the clip.
                                String tup = jsonObject.getString("tup");
                                JSONObject tupJson = new JSONObject(tup);
                                String uploadAudioUrl = tupJson.getString("url");
                                // The task submission runs only after a successful upload and
                                // passes the remote URL, not the local path.
                                submitAudio(audioJsonData,audioSeconds,uploadAudioUrl);
                            }else{

                                // The server message is shown on the UI thread because Toast needs
                                // a Looper thread.
                                UploadAudioActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UploadAudioActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            // This catch covers bad JSON and a missing "status", "msg" or "tup";
                            // each gives the same generic failure tip.
                            TipDialog.show(UploadAudioActivity.this, "上传失败", TipDialog.TYPE.ERROR);
                        }

                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        super.uploadProgress(progress);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network or HTTP errors show the same tip as a parse failure, and nothing
                        // is retried.
                        TipDialog.show(UploadAudioActivity.this, "上传失败", TipDialog.TYPE.ERROR);
                    }
                });
    }

    //提交音频文件
    private void submitAudio(String jsonString,int seconds,String fileUrl) {
        try {
            // Every key from the launch extra is kept; "minute" and "file" are added, or
            // overwritten if the extra already had them.
            JSONObject jsonObject = new JSONObject(jsonString);
            // The value is seconds even though the key is "minute".
            jsonObject.put("minute",seconds);
            jsonObject.put("file",fileUrl);
            Log.d("测试-传递参数",jsonObject.toString());
            // The whole object is posted as a JSON body, unlike the form-encoded upload before it.
            OkhttpUtil.okHttpPostJson(ConfigURL.HOME_API_URL + "About/task", jsonObject.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.d("测试","失败");
                    TipDialog.show(UploadAudioActivity.this, "提交失败", TipDialog.TYPE.ERROR);
                }

                @Override
                public void onResponse(String response) throws IOException {
                    Log.d("测试","成功"+response);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        String msg = responseJson.getString("msg");
                        int state = responseJson.getInt("state");
                        // Success finishes the screen only after the 2 s tip is dismissed; an
                        // error state leaves it open so the user can submit again.
                        if(state==200){
                            TipDialog.show(UploadAudioActivity.this, msg, TipDialog.TYPE.SUCCESS)
                                    .setTipTime(2000)
                                    .setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Result code 859 lets the calling screen tell a
                                            // completed submission apart from a plain back press.
                                            setResult(859);
                                            finish();
                                        }
                                    });
                        }else{
                            TipDialog.show(UploadAudioActivity.this, msg, TipDialog.TYPE.ERROR);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //获取录音时长
    public static int getLocalAudioDuration(String audioPath) {
        // Any failure to open or read the file is caught below and gives 0; the retriever is
        // released on every path.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(audioPath);
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);  // 播放时长单位为毫秒
            // Milliseconds to seconds by integer division, which truncates: 1999 ms gives 1 and
            // 999 ms gives 0.
            return Integer.parseInt(time)/1000;  // 时长单位为秒
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, so 0 stands for both an unreadable file and a clip
        // under one second.
        return 0;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops a recording still running or paused.
        if (isStart || isPause) {
            // Stopping here closes a recording that is running or paused before the activity goes
            // away.
            recordManager.stop();
        }
    }
}
