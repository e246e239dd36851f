// Stand-in for the Tencent TRTC SDK (com.tencent.trtc.TRTCCloud): keeps room, camera, microphone and remote-view state and plays the cloud's events; no audio or video. Not the SDK.
package com.tencent.trtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud {
    public static final int ERR_TRTC_INVALID_ROOM_ID = -3318;
    private static TRTCCloud sInstance;
    private Context context;
    private TRTCCloudListener listener;
    private int roomId;
    private boolean localPreview, frontCamera, localAudio;
    private TXCloudVideoView localView;
    private int audioRoute;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final Map<String, TXCloudVideoView> subStreamViews = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) sInstance = new TRTCCloud();
        sInstance.context = context.getApplicationContext();
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        // On success this stub passes a fixed 1 to onEnterRoom, whereas TRTC passes the number of
        // milliseconds the entry took.
        long result = params.roomId > 0 ? 1 : ERR_TRTC_INVALID_ROOM_ID;
        if (result > 0) roomId = params.roomId;
        post(l -> l.onEnterRoom(result));
    }

    /**
     * No exit event follows here, whereas TRTC reports the exit to its listener through
     * onExitRoom.
     */
    public void exitRoom() {
        roomId = 0;
        remoteViews.clear();
        subStreamViews.clear();
    }

    // As on a device, the camera and the microphone start only once their permission is granted.
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        if (!granted(Manifest.permission.CAMERA)) return;
        this.frontCamera = frontCamera;
        localView = view;
        localPreview = true;
    }

    public void stopLocalPreview() {
        localPreview = false;
        localView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startLocalAudio() {
        if (!granted(Manifest.permission.RECORD_AUDIO)) return;
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    /**
     * This stub ignores the fill mode, whereas TRTC applies it to how the user's video fills the
     * view.
     */
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        subStreamViews.put(userId, view);
    }

    public void stopRemoteSubStreamView(String userId) {
        subStreamViews.remove(userId);
    }

    public boolean isInRoom() {
        return roomId > 0;
    }

    public int getRoomId() {
        return roomId;
    }

    public boolean isLocalPreviewStarted() {
        return localPreview;
    }

    public TXCloudVideoView getLocalPreviewView() {
        return localView;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public TXCloudVideoView getRemoteView(String userId) {
        return remoteViews.get(userId);
    }

    public TXCloudVideoView getRemoteSubStreamView(String userId) {
        return subStreamViews.get(userId);
    }

    // cloud side: another member enters the room
    public void remoteUserEnterRoom(String userId) {
        post(l -> l.onRemoteUserEnterRoom(userId));
    }

    // cloud side: another member leaves the room
    public void remoteUserLeaveRoom(String userId, int reason) {
        post(l -> l.onRemoteUserLeaveRoom(userId, reason));
    }

    // cloud side: a member's camera stream starts or stops
    public void userVideoAvailable(String userId, boolean available) {
        post(l -> l.onUserVideoAvailable(userId, available));
    }

    // cloud side: a member's screen-share stream starts or stops
    public void userSubStreamAvailable(String userId, boolean available) {
        post(l -> l.onUserSubStreamAvailable(userId, available));
    }

    // cloud side: a member's microphone starts or stops
    public void userAudioAvailable(String userId, boolean available) {
        post(l -> l.onUserAudioAvailable(userId, available));
    }

    // cloud side: the connection fails
    public void error(int errCode, String errMsg) {
        post(l -> l.onError(errCode, errMsg, null));
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void post(Consumer<TRTCCloudListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) event.accept(listener);
        });
    }
}
