/*
 * Shows a server-hosted web page for one item inside a WebView. The route is picked from the
 * "name" extra and the "ID" extra is passed as its id. On creation it first asks for any missing
 * microphone, camera and storage permissions, then sets up the WebView, then loads the page. The
 * back button clears an audio-related preference entry before closing the screen.
 */
package com.solbeno.tutor.ui.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solbeno.tutor.R;
import com.solbeno.tutor.demotest.activities.BaseActvity;
import com.solbeno.tutor.ui.connect.ConfigURL;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecordActivity extends BaseActvity implements View.OnClickListener {
    private WebView mWvHistoryRecord;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record);
        // itemId is not declared here; it is inherited from BaseActvity and sent as the id query
        // parameter of the page URL.
        itemId = getIntent().getStringExtra("ID");
        name = getIntent().getStringExtra("name");
        checkCameraAndMicPermission();
        mWvHistoryRecord = findViewById(R.id.wv_history_record);
        findViewById(R.id.tv_double_room_back_button).setOnClickListener(this);
        initWebview();
        // Exactly "history_record" opens the picture route and "Add_notes" opens the dialogue
        // route; any other value falls through to statusDetails. The comparison is case-sensitive.
        if (name.equals("history_record")) {
            mWvHistoryRecord.loadUrl(ConfigURL.BASE_URL + "solbeno/dist/#/picture?id=" + itemId);
        } else if (name.equals("Add_notes")) {
            mWvHistoryRecord.loadUrl(ConfigURL.BASE_URL + "solbeno/dist/#/dialogue?id=" + itemId);
        } else {
            Log.d("测试", itemId + "------");
            mWvHistoryRecord.loadUrl(ConfigURL.BASE_URL + "solbeno/dist/#/statusDetails?id=" + itemId);
        }
    }

    /**
     * Builds a list of only the permissions not yet granted, so the system prompt asks for just
     * those; when all three are already granted, nothing is requested.
     */
    protected void checkCameraAndMicPermission() {
        // Runtime permissions exist from API 23 (M) on; below that they are granted at install, so
        // there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissions = new ArrayList<>();
        if (!checkPermissionAudioRecorder()) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!checkPermissionCamera()) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (!checkPermissionStorage()) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        int remainPermissionCount = permissions.size();
        if (remainPermissionCount < 1) {
            return;
        }
        // The array is sized to the list, so toArray fills it in place; 1 is the request code that
        // the permission result will carry.
        String[] remainPermissions = new String[remainPermissionCount];
        ActivityCompat.requestPermissions(this, permissions.toArray(remainPermissions), 1);
    }

    private boolean checkPermissionAudioRecorder() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionCamera() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionStorage() {
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Settings are applied before any loadUrl call, so the first page load already runs with
     * JavaScript, DOM storage and the app cache enabled.
     */
    private void initWebview() {
        WebSettings webSettings = mWvHistoryRecord.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Image blocking is switched off again further down, so pages end up loading network
        // images.
        webSettings.setBlockNetworkImage(true);
        /**设置可访问文件*/
        webSettings.setAllowFileAccess(true);
        /**表单数据的保存*/
        webSettings.setSaveFormData(true);
        /**缓存*/
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getApplication().getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap on the app cache kept in the
        // application's cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        /**启动定位*/
        webSettings.setGeolocationEnabled(true);
        /**开启dom storage API 功能*/
        webSettings.setDomStorageEnabled(true);
        /**设置加载进来的页面自适应手机屏幕*/
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        //兼容https和http
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWvHistoryRecord.getSettings().setMixedContentMode(WebSettings
                    .MIXED_CONTENT_ALWAYS_ALLOW);

        }
        mWvHistoryRecord.getSettings().setBlockNetworkImage(false);
        mWvHistoryRecord.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_double_room_back_button:
                // Removes the preference whose key is the string currently stored under
                // "audio_path". The write is synchronous via commit and happens before the
                // activity finishes.
                SharedPreferences record_audio = getSharedPreferences("sp_name_audio", MODE_PRIVATE);
                SharedPreferences.Editor edit_audio = record_audio.edit();
                edit_audio.remove(record_audio.getString("audio_path", ""));
                edit_audio.commit();
                finish();
                break;
        }
    }
}
