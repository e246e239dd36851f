/*
 * Lets the user pick score images (up to nine per album pick), name each one, upload each image,
 * and then submit the list of uploaded image references. The submission is either a plain score
 * upload or an upload plus booking. The "upMusicScore" extra is a JSON string that supplies
 * user_id and token for the image uploads and forms the body of the final request. onClick starts
 * one background upload per image; each success appends an img/name pair to fileJson, and once its
 * length equals the number of chosen images the final request is sent. Results go back to the
 * caller as code 857, or as code 858 with an "isSuccess" flag.
 */
package com.solbeno.tutor.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.adapter.QPAdapter;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.solbeno.tutor.ui.custom.GlideEngine;
import com.solbeno.tutor.ui.custom.MyGridView;
import com.solbeno.tutor.ui.okhttputils.CallBackUtil;
import com.solbeno.tutor.ui.okhttputils.OkhttpUtil;
import com.solbeno.tutor.ui.utils.ImageViewTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadQPActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int RC_CHOOSE_PHOTO = 2021;
    private ImageView uploadQPBack, uploadQPAdd;
    private MyGridView uploadQPGv;
    private Button uploadQPSubmit;
    private QPAdapter adapter;
    /**
     * Holds absolute image paths in picking order; index i matches grid item i, whose title field
     * is read on submit.
     */
    private List<String> chooseList;
    /**
     * Ends true only when the title loop ran through every image without finding an empty title.
     */
    private boolean canSend = false;
    /**
     * Selects the final step: false posts straight to Hall/atlas_add, while true asks for
     * confirmation and then books.
     */
    private boolean isStudent = false;
    /**
     * Collects {"img": server reference, "name": title} objects from successful uploads; its
     * length compared with chooseList.size() is the signal that all uploads are done.
     */
    private JSONArray fileJson;
    /**
     * Raw JSON from the launching intent, parsed afresh in each method that needs it.
     */
    private String upMusicScore;
    private String token;
    private String userId;
    private String culumId;
    private String music;
    private String time;
    private String level;
    private int hour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_qupu);
        initView();

        chooseList = new ArrayList<>();
        Intent intent = getIntent();
        upMusicScore = intent.getStringExtra("upMusicScore");
        int upMusicType = intent.getIntExtra("upMusicType", 0);
        // Type 1 is a plain upload and type 2 is upload-and-book. Any other value leaves the
        // layout's button text in place and keeps the default isStudent of false.
        if (upMusicType == 1) {
            uploadQPSubmit.setText("上传曲谱");
            isStudent = false;
        } else if (upMusicType == 2) {
            uploadQPSubmit.setText("上传曲谱并预约");
            isStudent = true;
        }
    }

    private void initView() {
        uploadQPBack = findViewById(R.id.upload_qp_back);
        uploadQPAdd = findViewById(R.id.upload_qp_add);
        uploadQPGv = findViewById(R.id.upload_qp_gv);
        uploadQPSubmit = findViewById(R.id.upload_qp_submit);
        uploadQPBack.setOnClickListener(this);
        uploadQPAdd.setOnClickListener(this);
        uploadQPSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_qp_back: {
                Intent intent = new Intent();
                intent.putExtra("isSuccess", false);
                // 858 with isSuccess false tells the caller nothing was booked; the hardware back
                // key sends the same result from onKeyDown.
                setResult(858, intent);
                finish();
                break;
            }
            case R.id.upload_qp_add:
                // 101 is the request code matched in onActivityResult; setCount(9) caps a single
                // pick at nine images.
                EasyPhotos.createAlbum(
                        this, true,
                        true,
                        GlideEngine.getInstance())
                        .setFileProviderAuthority("com.solbeno.tutor.fileprovider")
                        .setCount(9)
                        .start(101);
                break;
            case R.id.upload_qp_submit: {
                if (chooseList.size() > 0) {
                    for (int i = 0; i < chooseList.size(); i++) {
                        // Each image's title comes from the grid item view at the same position as
                        // its path in chooseList.
                        View viewByPosition = uploadQPGv.getChildAt(i);
                        EditText etQPTitle = viewByPosition.findViewById(R.id.item_qp_title);
                        String qPTitle = etQPTitle.getText().toString();
                        // An empty title breaks out at once and leaves canSend false, which
                        // triggers the warning below; images earlier in the list have already had
                        // their uploads started.
                        if (qPTitle.equals("")) {
                            canSend = false;
                            break;
                        } else {
                            canSend = true;
                        }
                        File file = new File(chooseList.get(i));
                        Log.d("测试", qPTitle + "\n");
                        WaitDialog.show(UploadQPActivity.this, "上传中，请稍后...");
                        fileJson = new JSONArray();
                        // Each upload runs off the UI thread, so several images can finish in any
                        // order; fileJson therefore holds entries in completion order, not picking
                        // order.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                uploadImage(file, qPTitle);
                            }
                        }).start();
                    }
                    // Reached after the loop either completes or breaks at an empty title.
                    if (!canSend) {
                        TipDialog.show(UploadQPActivity.this, "请先完善曲谱名称", TipDialog.TYPE.WARNING);
                        return;
                    }
                    break;
                } else {
                    TipDialog.show(UploadQPActivity.this, "请先选择曲谱", TipDialog.TYPE.WARNING);
                    return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Runs on the worker thread started in onClick. It reads user_id and token from upMusicScore,
     * then posts the file as form data to Common/images. On status 200 it records the returned
     * "tup" reference together with the title. If parsing the credentials fails, the request still
     * goes out with whatever userId and token already hold.
     */
    public void uploadImage(File file, String title) {
        //上传文件
        Bitmap image = ImageViewTool.getimage(file.getAbsolutePath());
        ImageViewTool.compressImage(image);
        try {
            JSONObject upId = new JSONObject(upMusicScore);
            userId = upId.getString("user_id");
            token = upId.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest<String> postRequest = OkGo.<String>post(ConfigURL.HOME_API_URL + "Common/images")
                .tag(this)
                .params("user_id", userId)
                .params("token", token)
                .params("file", file);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                Log.d("测试", response.body() + "------");
                try {
                    JSONObject responseJson = new JSONObject(response.body());
                    // The image endpoint reports "status", while the submission endpoints below
                    // report "state". A missing key lands in the catch, which tells the user.
                    final int state = responseJson.getInt("status");
                    final String msg = responseJson.getString("msg");
                    // "tup" is read only on success, so an error response without it still reaches
                    // the message branch instead of the catch.
                    final String tup = state == 200 ? responseJson.getString("tup") : null;

                    // The fileJson update and the completion check run on the UI thread, so the
                    // appends and length comparisons happen one callback at a time.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (state == 200) {
                                JSONObject fileObject = new JSONObject();
                                try {
                                    fileObject.put("img", tup);
                                    fileObject.put("name", title);
                                    fileJson.put(fileObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d("测试", fileJson.length() + "----jsonArray");
                                // Example: with three chosen images, the third successful callback
                                // makes the length 3 and triggers the final submission. A failed
                                // upload never appends, so the count never reaches 3 and nothing
                                // is submitted.
                                if (fileJson.length() == chooseList.size()) {
                                    if (!isStudent) {
                                        uploadFilesQP(fileJson);
                                    } else {
                                        WaitDialog.dismiss();
                                        // The user must confirm a non-refundable booking first.
                                        // Only the OK button calls uploadFilesQPAndOrder; cancel
                                        // leaves the uploaded images unsubmitted.
                                        MessageDialog.show(UploadQPActivity.this, "提示", "预约成功不可退款，是否确认？", "确认", "取消")
                                                .setOkButton(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        uploadFilesQPAndOrder(fileJson);
                                                        return false;
                                                    }
                                                })
                                                .setCancelButton(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        return false;
                                                    }
                                                });
                                    }
                                }
                            } else {
                                TipDialog.show(UploadQPActivity.this, msg, TipDialog.TYPE.ERROR);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    TipDialog.show(UploadQPActivity.this, "上传失败", TipDialog.TYPE.ERROR);
                }
            }

            @Override
            public void uploadProgress(Progress progress) {
                super.uploadProgress(progress);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                TipDialog.show(UploadQPActivity.this, "上传失败", TipDialog.TYPE.ERROR);
            }
        });
    }

    /**
     * Adds "culum_id", copied from the integer "id" field, and the collected "file" array to the
     * parsed upMusicScore object, then posts it as JSON to Hall/atlas_add. A response state of 200
     * shows the server message for 2000 ms and then finishes with result 857. Any other state
     * shows the message as an error and keeps the screen open.
     */
    private void uploadFilesQP(JSONArray jsonArray) {
        try {
            JSONObject upId = new JSONObject(upMusicScore);

            // getInt throws if "id" is missing or not numeric; that skips the request and lands in
            // the outer catch.
            upId.put("culum_id", upId.getInt("id"));
            upId.put("file", jsonArray);
            Log.d("测试-接口传参", upId.toString());
            OkhttpUtil.okHttpPostJson(ConfigURL.HOME_API_URL + "Hall/atlas_add", upId.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    WaitDialog.dismiss();
                    Log.d("测试", "图谱提交失败");
                    TipDialog.show(UploadQPActivity.this, "图谱提交失败", TipDialog.TYPE.ERROR);
                }

                @Override
                public void onResponse(String json) throws IOException {
                    Log.d("测试", "图谱提交" + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        final int state = object.getInt("state");
                        final String msg = object.getString("msg");
                        if (state == 200) {
                            TipDialog.show(UploadQPActivity.this, msg, TipDialog.TYPE.SUCCESS)
                                    .setTipTime(2000).setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    setResult(857);
                                    finish();
                                }
                            });
                        } else {
                            TipDialog.show(UploadQPActivity.this, msg, TipDialog.TYPE.ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts upMusicScore plus the "file" array as JSON. The endpoint is My/tacculum_add when the
     * object carries a "tac_id" key and about/boutadd otherwise. Unlike uploadFilesQP, this path
     * adds no culum_id.
     */
    private void uploadFilesQPAndOrder(JSONArray jsonArray) {
        String url;
        JSONObject upId = null;
        try {
            upId = new JSONObject(upMusicScore);
            upId.put("file", jsonArray);
            Log.d("测试-接口传参", upId.toString());
            if (upId.has("tac_id")) {
                url = ConfigURL.HOME_API_URL + "My/tacculum_add";
            } else {
                url = ConfigURL.HOME_API_URL + "about/boutadd";
            }
            OkhttpUtil.okHttpPostJson(url, upId.toString(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.d("测试", "图谱保存失败");
                    TipDialog.show(UploadQPActivity.this, "图谱保存失败", TipDialog.TYPE.ERROR);
                }

                @Override
                public void onResponse(String json) throws IOException {
                    Log.d("测试", "图谱保存并预约" + json);
                    try {
                        JSONObject object = new JSONObject(json);
                        final int state = object.getInt("state");
                        final String msg = object.getString("msg");
                        if (state == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialog.show(UploadQPActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                            .setOnDismissListener(new OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("isSuccess", true);
                                                    // Unlike the back paths, isSuccess is true here,
                                                    // marking a completed booking for the caller.
                                                    setResult(858, intent);
                                                    finish();
                                                }
                                            });
                                }
                            });
                        } else {
                            TipDialog.show(UploadQPActivity.this, msg, TipDialog.TYPE.ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //设置返回键功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key on key down and returns true, so the caller receives 858 with
        // isSuccess false when the user leaves this way.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent intent = new Intent();
            intent.putExtra("isSuccess", false);
            setResult(858, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the album started with request code 101 is handled; a
        // cancelled pick leaves chooseList unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                // Paths are appended, so picking again adds to the earlier images rather than
                // replacing them. A fresh QPAdapter is then built over the whole list.
                for (int i = 0; i < resultPhotos.size(); i++) {
                    chooseList.add(resultPhotos.get(i).path);
                }
                uploadQPGv.setVisibility(View.VISIBLE);
                adapter = new QPAdapter(chooseList, UploadQPActivity.this);
                uploadQPGv.setAdapter(adapter);
            }
        }
    }
}
