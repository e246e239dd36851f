// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib): a VideoView with a thumbnail to tap, media controls and a full-screen switch. Not the real library.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

public class JCVideoPlayerStandard extends FrameLayout {
    public static int FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    private static JCVideoPlayerStandard current;
    public ImageView thumbImageView;
    private final VideoView video;
    private String url;
    private ViewGroup normalParent;
    private int normalIndex, normalOrientation;
    private ViewGroup.LayoutParams normalParams;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        video = new VideoView(context);
        video.setMediaController(new MediaController(context));
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setOnClickListener(v -> play());
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView full = new TextView(context);
        full.setText("全屏");
        full.setTextColor(Color.WHITE);
        full.setPadding(24, 24, 24, 24);
        full.setOnClickListener(v -> {
            if (normalParent == null) enterFullscreen();
            else backPress();
        });
        addView(full, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * The screen and objects arguments are ignored in this stub, which only stores the URL and
     * shows the thumbnail; JCVideoPlayerStandard also shows objects[0] as its title and lays
     * itself out by the screen mode.
     */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        thumbImageView.setVisibility(VISIBLE);
    }

    private void play() {
        releaseAllVideos();
        current = this;
        thumbImageView.setVisibility(GONE);
        video.setVideoPath(url);
        video.start();
    }

    private void enterFullscreen() {
        Activity activity = (Activity) getContext();
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        move((ViewGroup) activity.getWindow().getDecorView(), -1,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(FULLSCREEN_ORIENTATION);
        current = this;
    }

    private void move(ViewGroup to, int index, ViewGroup.LayoutParams params) {
        int position = video.getCurrentPosition();
        boolean playing = video.isPlaying();
        ((ViewGroup) getParent()).removeView(this);
        to.addView(this, index, params);
        video.seekTo(position);
        if (playing) video.start();
    }

    public static boolean backPress() {
        if (current == null || current.normalParent == null) return false;
        current.move(current.normalParent, current.normalIndex, current.normalParams);
        ((Activity) current.getContext()).setRequestedOrientation(current.normalOrientation);
        current.normalParent = null;
        return true;
    }

    public static void releaseAllVideos() {
        if (current == null) return;
        backPress();
        current.video.stopPlayback();
        current.thumbImageView.setVisibility(VISIBLE);
        current = null;
    }
}
