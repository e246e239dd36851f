/*
 * Shows a launch screen that either asks the user to accept the usage and privacy agreements or
 * waits briefly before opening MainActivity. A boolean stored under "is_first_start" in the
 * "config" preferences picks the path: false shows the consent dialog, and true starts a
 * three-second countdown. Accepting stores true and opens MainActivity, while declining stores
 * false and closes the screen, so the dialog appears again on the next launch. The agreement
 * titles in the dialog open a full-screen WebView dialog, and links followed inside that page are
 * handed to other apps.
 */
package com.solbeno.tutor.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.utils.SharedPreferencesUtil2;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Preference store for "config", read once in onCreate and written by both consent buttons.
     */
    private SharedPreferencesUtil2 shared;
    private boolean isFirstStart;
    /**
     * Created only on the countdown path, so it stays null while the consent dialog is shown.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welecome);

        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
        shared = new SharedPreferencesUtil2(this, "config");
        // Read once here, and the field is not read again afterwards.
        isFirstStart = shared.getBoolean("is_first_start");
        if (!isFirstStart) {
            // 显示隐私权内容 接受同意按钮启动主页面，不接受关闭页面
            openDialog();
        } else {
            // 直接进主页前先倒计时
            timeCount = new TimeCount(3000, 1000);
            // With 3000 ms total and 1000 ms interval, onTick fires about once a second and
            // onFinish runs after roughly three seconds.
            timeCount.start();
        }
    }

    // 打开协议弹出框
    private void openDialog() {

        // The message text is empty because the body comes from the custom layout bound below.
        MessageDialog.show(this, "使用协议与隐私协议", "").setCustomView(R.layout.agentment, new MessageDialog.OnBindView() {
            @Override
            public void onBind(MessageDialog dialog, View view) {
                TextView textview = view.findViewById(R.id.textView);
                SpannableString agreementTitle = new SpannableString("《使用协议》");
                BackgroundColorSpan agreementBackground = new BackgroundColorSpan(Color.BLUE);
                // Both spans cover index 0 to length, so the whole bracketed title, brackets
                // included, is highlighted and tappable.
                agreementTitle.setSpan(agreementBackground, 0, agreementTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                agreementTitle.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openWebView("使用协议", "https://www.learning-portal.example/app/dist/#/student/agreement");
                    }
                }, 0, agreementTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannableString privacyTitle = new SpannableString("《隐私协议》");
                BackgroundColorSpan privacyBackground = new BackgroundColorSpan(Color.BLUE);
                privacyTitle.setSpan(privacyBackground, 0, privacyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                privacyTitle.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openWebView("隐私协议", "https://www.learning-portal.example/app/dist/#/student/privacy");
                    }
                }, 0, privacyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // setText replaces any earlier content, and the appends that follow build the
                // sentence in reading order: intro, agreement link, "与", privacy link, closing
                // text.
                textview.setText("请您务必审慎阅读，充分理解“使用协议”与“隐私协议”各条款。\n 您可阅读");
                textview.append(agreementTitle);
                textview.append("与");
                textview.append(privacyTitle);
                textview.append("了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
                // Without LinkMovementMethod the TextView does not deliver taps to the
                // ClickableSpan handlers.
                textview.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }).setOkButton("同意", new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // Storing true makes the next onCreate skip the dialog and use the countdown.
                shared.putBoolean("is_first_start", true);
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
                return false;
            }
        }).setCancelButton("暂不使用", new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // Storing false keeps the consent dialog on the next launch.
                shared.putBoolean("is_first_start", false);
                finish();
                return false;
            }
        });
    }


    // 通过webview打开协议
    private void openWebView(String title, String src) {
        FullScreenDialog.show(this, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
            @Override
            public void onBind(FullScreenDialog dialog, View rootView) {
                // The view is looked up in the dialog's own root view, not in the activity layout.
                WebView webView = rootView.findViewById(R.id.welcome_webView);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(false);
                webSettings.setAllowFileAccess(true);//设置可以访问文件
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置支持js窗口
                webSettings.setLoadsImagesAutomatically(true); // 自动加载网页图片
                webSettings.setDefaultTextEncodingName("utf-8");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Each navigation the page starts is sent to whichever app handles
                        // ACTION_VIEW for that URL, instead of being loaded in this WebView.
                        try {
                            // 通过隐式intent交给其他应用打开链接
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returning true stops the WebView from loading the URL itself, even when
                        // no app could open it and the exception was only printed.
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }
                });
                // The agreement page is loaded directly by this call rather than through
                // shouldOverrideUrlLoading.
                webView.loadUrl(src);
            }
        }).setOkButton("关闭", new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // The close button runs no extra logic beyond what the dialog library does with
                // the returned false.
                return false;
            }
        }).setTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            // Cancelling keeps onFinish from launching MainActivity after this activity is gone,
            // for example when the user leaves during the countdown.
            timeCount.cancel();
        }
    }

    /**
     * Declared as an inner class so it can call startActivity and finish on the enclosing
     * WelcomeActivity.
     */
    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 计时中
        }

        @Override
        public void onFinish() {
            // Runs once the countdown ends without being cancelled, opening MainActivity and
            // closing the welcome screen.
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            finish();
        }
    }
}
