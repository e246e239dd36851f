/*
 * Lets the user pick up to nine images, uploads each one and saves the returned results. onCreate
 * reads user_id, token and culum_id from the JSON in the "courseImages" extra. The picker result
 * is appended to chooseList and shown in the grid. On submit, one thread per file posts it to
 * Common/images. Each successful "tup" goes into saveImagesList, and when that list is as long as
 * chooseList, it is saved as JSON to shared preferences and the screen closes. Requests are tagged
 * with the activity and cancelled in onDestroy.
 */
package com.solbeno.tutor.ui.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.solbeno.tutor.R;
import com.solbeno.tutor.demotest.Constants;
import com.solbeno.tutor.ui.adapter.UploadPhotoAdapter;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.solbeno.tutor.ui.custom.GlideEngine;
import com.solbeno.tutor.ui.utils.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//上传课程图片
public class UploadPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int RC_CHOOSE_PHOTO = 2001;
    private ImageView uploadPhotoBack, uploadPhotoAdd;
    private GridView uploadPhotoGv;
    private Button uploadPhotoBtn;
    private UploadPhotoAdapter adapter;

    private String userId;
    private String token;
    private String culumId;
    /**
     * Local paths from every picker round; the lists are created in onCreate before any click can
     * read them.
     */
    private List<String> chooseList;
    /**
     * Server "tup" values in the order the responses arrive, which can differ from chooseList
     * order because the uploads run in parallel.
     */
    private List<String> saveImagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);

        initView();

        chooseList = new ArrayList<>();
        saveImagesList = new ArrayList<>();
        // A missing extra leaves userId and token null, and the uploads still send those null
        // values.
        String dataStr = getIntent().getStringExtra("courseImages");
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                JSONObject jsonObject = new JSONObject(dataStr);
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
        uploadPhotoBack = findViewById(R.id.upload_photo_back);
        uploadPhotoAdd = findViewById(R.id.upload_photo_add);
        uploadPhotoGv = findViewById(R.id.upload_photo_gv);
        uploadPhotoBtn = findViewById(R.id.upload_photo_submit);

        uploadPhotoBack.setOnClickListener(this);
        uploadPhotoAdd.setOnClickListener(this);
        uploadPhotoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_photo_back:
                finish();//结束当前窗体
                break;
            case R.id.upload_photo_add:
                // Opens the album picker without the camera, limited to 9 per round, with request
                // code 102, which onActivityResult checks.
                EasyPhotos.createAlbum(UploadPhotoActivity.this, false, false, GlideEngine.getInstance())
                        .setCount(9)
                        .start(102);
                break;
            case R.id.upload_photo_submit:
                // With an empty list no thread starts and the wait dialog never shows.
                if (chooseList.size() == 0) {
                    TipDialog.show(UploadPhotoActivity.this, "请先选择要上传的图片", TipDialog.TYPE.WARNING);
                    return;
                }
                WaitDialog.show(UploadPhotoActivity.this, "请稍后...");
                // A new submit, such as after a failed one, collects every URL again.
                saveImagesList.clear();
                //每张图片各开一个线程上传
                for (int i = 0; i < chooseList.size(); i++) {
                    // Each iteration makes its own final File so that each thread uploads its own
                    // image.
                    File file=new File(String.valueOf(chooseList.get(i)));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadPhotos(file);

                        }
                    }).start();
                }
                break;
        }
    }

    //异步多次提交图片
    private void uploadPhotos(File uploadPhoto){
        // Same form fields as the audio upload; tag(this) lets onDestroy cancel any upload still
        // in flight.
        OkGo.<String>post(ConfigURL.HOME_API_URL+"Common/images")
                .tag(this)
                .params("user_id",userId)
                .params("token",token)
                .params("file",uploadPhoto)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("测试",response.body()+"------");
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            if(status==200){
                                String tup = jsonObject.getString("tup");
                                UploadPhotoActivity.this.saveImagesList.add(tup);
                                // Completion is counted, not tracked per file: the save runs only
                                // when the number of successes equals the number of chosen paths,
                                // so one failed image stops it from running.
                                if(saveImagesList.size()==chooseList.size()){
                                    //保存到本地
                                    UploadPhotoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Gson gson = new Gson();
                                            String nList = gson.toJson(saveImagesList);
                                            // The list is stored as a JSON array string under
                                            // Constants.LIST_IMAGE, replacing any earlier value.
                                            SharedPrefsUtil.putData(Constants.LIST_IMAGE, nList);
                                            TipDialog.show(UploadPhotoActivity.this, "上传完成", TipDialog.TYPE.SUCCESS)
                                                    .setTipTime(2000)
                                                    .setOnDismissListener(new OnDismissListener() {
                                                        @Override
                                                        public void onDismiss() {
                                                            finish();

                                                        }
                                                    });
                                        }
                                    });
                                }
                            }else{

                                UploadPhotoActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                       // A failed image closes the wait and shows the server
                                       // message; the others keep uploading.
                                       WaitDialog.dismiss();
                                       Toast.makeText(UploadPhotoActivity.this,""+msg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            // A malformed response shows the failure tip but leaves the other
                            // uploads running.
                            TipDialog.show(UploadPhotoActivity.this, "上传失败", TipDialog.TYPE.ERROR);
                        }

                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        super.uploadProgress(progress);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network or HTTP error also leaves the count short, so no save or
                        // finish happens.
                        TipDialog.show(UploadPhotoActivity.this, "上传失败", TipDialog.TYPE.ERROR);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//结果
            if (requestCode == 102) {//图库图片
                // Each picker round adds to chooseList, so choosing twice grows the list and the
                // count the submit waits for.
                ArrayList<Photo> selectedPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    chooseList.add(selectedPhotos.get(i).path);
                }
                uploadPhotoGv.setVisibility(View.VISIBLE);
                // A new adapter is built on the whole list every time, so the grid shows every
                // image chosen so far.
                adapter = new UploadPhotoAdapter(chooseList, UploadPhotoActivity.this);
                uploadPhotoGv.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkGo request tagged with this activity, so none of their callbacks run
        // after the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
