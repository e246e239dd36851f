/*
 * Shows the device's own camera preview and captures microphone audio through the TRTC SDK while
 * this screen is open, keeping the display awake. onCreate reads the user id, tags the first video
 * view with it and starts both preview and audio; onDestroy stops both. Every TRTC call is skipped
 * when the shared manager returns no TRTCCloud instance.
 */
package com.solbeno.tutor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.solbeno.tutor.R;
import com.solbeno.tutor.demotest.activities.BaseActvity;
import com.solbeno.tutor.demotest.activities.TICVideoRootView;

public class PopupWindowActivity extends BaseActvity {

    private TICVideoRootView mTrtcRootView;
    private TRTCCloud mTrtcCloud;
    boolean mEnableFrontCamera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.popwindow_recorder_voice);
        // mUserID and mTicManager are inherited from BaseActvity. The id must be set before
        // initTrtc, which tags the root view and the video view with it.
        mUserID = getIntent().getStringExtra("mUserID");
        initTrtc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        startLocalVideo(false);
        enableAudioCapture(false);
    }

    private void initTrtc() {
        mTrtcCloud = mTicManager.getTRTCClound();
        if (mTrtcCloud != null) {
            mTrtcRootView = findViewById(R.id.trtc_pop_view);
            mTrtcRootView.setUserId(mUserID);
            TXCloudVideoView videoView = mTrtcRootView.getCloudVideoViewByIndex(0);
            videoView.setUserId(mUserID);
            startLocalVideo(true);
            enableAudioCapture(true);
        }
    }

    private void startLocalVideo(boolean bEnable) {
        if (mTrtcCloud != null) {
            // Looks the render view up by user id, so it relies on initTrtc having already set
            // that id on the root view.
            TXCloudVideoView renderView = mTrtcRootView.getCloudVideoViewByUseId(mUserID);
            renderView.setUserId(mUserID);
            renderView.setVisibility(View.VISIBLE);
            if (bEnable) {
                // mEnableFrontCamera is true by default, which selects the front camera for the
                // preview.
                mTrtcCloud.startLocalPreview(mEnableFrontCamera, renderView);
            } else {
                mTrtcCloud.stopLocalPreview();
            }
        }
    }

    private void enableAudioCapture(boolean bEnable) {
        if (mTrtcCloud != null) {
            if (bEnable) {
                mTrtcCloud.startLocalAudio();
            } else {
                mTrtcCloud.stopLocalAudio();
            }
        }
    }

}
