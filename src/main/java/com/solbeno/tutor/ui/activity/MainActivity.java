/*
 * The page is loaded from ConfigURL.BASE_URL with JavaScript and DOM storage enabled, and Bridge
 * is exposed to its scripts as "android". Each native screen is opened with startActivityForResult
 * and request code 1, so onActivityResult cannot tell them apart. Only joinClass logs in through
 * TICManager first, and it starts the classroom only after the login succeeds.
 */
package com.solbeno.tutor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.solbeno.tutor.core.TICManager;
import com.solbeno.tutor.demotest.activities.TICClassMainActivity;
import com.solbeno.tutor.demotest.activities.UpdataVideoActivity;
import com.solbeno.tutor.ui.activity.homework.UploadAudioActivity;
import com.solbeno.tutor.ui.activity.homework.UploadPhotoActivity;
import com.solbeno.tutor.ui.activity.homework.UploadVideoActivity;
import com.solbeno.tutor.ui.bean.WebInfoBean;
import com.solbeno.tutor.ui.connect.ConfigURL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页：网页前端，通过 JS 桥打开各原生页面，任一页面返回后刷新网页
 */
public class MainActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Bridge(), "android");
        webView.loadUrl(ConfigURL.BASE_URL + "solbeno/dist/");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.reload();
    }

    private void open(Class<?> screen, String key, String json) {
        startActivityForResult(new Intent(this, screen).putExtra(key, json), 1);
    }

    /**
     * The page's JavaScript calls these methods on the WebView's bridge thread, not the UI thread.
     */
    class Bridge {
        /**
         * json: USER_ID, USER_SIG, USER_TYPE, USER_ROOM, ID, ITEM_ID, MINUTE, TIME, IMG[{title_image, image}]
         */
        @JavascriptInterface
        public void joinClass(String json) throws JSONException {
            JSONObject o = new JSONObject(json);
            Intent intent = new Intent(MainActivity.this, TICClassMainActivity.class);
            // optString turns a missing key into the empty string instead of failing.
            for (String key : new String[]{"USER_ID", "USER_SIG", "USER_TYPE", "ID", "ITEM_ID", "MINUTE", "TIME"}) {
                intent.putExtra(key, o.optString(key));
            }
            // getLong throws JSONException for a missing or non-numeric room, which ends the call
            // before login.
            intent.putExtra("USER_ROOM", o.getLong("USER_ROOM"));
            JSONArray images = o.optJSONArray("IMG");
            // IMG_SIX carries the image count, and each image goes in its own extra, IMG0 to
            // IMG(count-1), after parsing with Gson.
            int count = images == null ? 0 : images.length();
            intent.putExtra("IMG_SIX", count);
            for (int i = 0; i < count; i++) {
                intent.putExtra("IMG" + i, new Gson().fromJson(images.get(i).toString(), WebInfoBean.ImageBean.class));
            }
            // The intent is complete before login and is started only on IM success; a failure
            // shows a toast with the code and message.
            TICManager.getInstance().login(o.getString("USER_ID"), o.getString("USER_SIG"), new TICManager.TICCallback() {
                @Override
                public void onSuccess(Object data) {
                    startActivityForResult(intent, 1);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Toast.makeText(MainActivity.this, "登录失败:" + errCode + " " + errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void courseImages(String json) {
            open(UploadPhotoActivity.class, "courseImages", json);
        }

        @JavascriptInterface
        public void upMusicScore(String json, int type) {
            startActivityForResult(new Intent(MainActivity.this, UploadQPActivity.class)
                    .putExtra("upMusicScore", json).putExtra("upMusicType", type), 1);
        }

        @JavascriptInterface
        public void courseVideo(String json) {
            open(UploadVideoActivity.class, "courseVideo", json);
        }

        @JavascriptInterface
        public void courseMicrophone(String json) {
            open(UploadAudioActivity.class, "courseMicrophone", json);
        }

        @JavascriptInterface
        public void updataVideo(String json) {
            open(UpdataVideoActivity.class, "json", json);
        }

        @JavascriptInterface
        public void cameraPreview(String userId) {
            open(PopupWindowActivity.class, "mUserID", userId);
        }
    }
}
