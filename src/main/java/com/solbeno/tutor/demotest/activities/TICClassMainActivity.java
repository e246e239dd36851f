/*
 * Runs one live class screen that joins a video call, a shared whiteboard, group chat and image
 * uploads for a single room. onCreate reads the room, user and lesson extras, then sets up the
 * board controller, the views, local capture and the classroom join in that order; the board view
 * is attached only later, when the board callback reports init. The type string in mType splits
 * behavior: "1" and "2" get a reduced toolbar, other values get a lesson countdown and extra
 * controls, and "2" does not start local capture on entry or after the permission answer. Every
 * picture path (camera, album, chooser, downloaded image, board snapshot) ends in
 * MySettingCallback.onSetBackgroundImage or uploadImage, which post to the HTTP endpoints and, for
 * named images, grow the shared image list. Leaving goes through quitClass, and onDestroy stops
 * capture, detaches the board view, removes the listeners and cancels the timer.
 */
package com.solbeno.tutor.demotest.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;
import com.solbeno.tutor.R;
import com.solbeno.tutor.core.TICClassroomOption;
import com.solbeno.tutor.core.TICManager;
import com.solbeno.tutor.ui.activity.HistoryRecordActivity;
import com.solbeno.tutor.ui.adapter.MessageAdapter;
import com.solbeno.tutor.ui.adapter.MyAdapter;
import com.solbeno.tutor.ui.bean.MessageBean;
import com.solbeno.tutor.ui.bean.WebInfoBean;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.solbeno.tutor.ui.custom.GlideEngine;
import com.solbeno.tutor.ui.custom.LockableNestedScrollView;
import com.solbeno.tutor.ui.dialog.WaiteDialog;
import com.solbeno.tutor.ui.okhttputils.CallBackUtil;
import com.solbeno.tutor.ui.okhttputils.OkhttpUtil;
import com.solbeno.tutor.ui.utils.ClickUtils;
import com.solbeno.tutor.ui.utils.ImageViewTool;
import com.solbeno.tutor.ui.utils.RealPathFromUriUtils;
import com.solbeno.tutor.ui.utils.ScreenUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with mTicManager as IM message and event listener in onCreate and removes those
 * registrations in onDestroy; between the two it receives the onTIC callbacks below for members,
 * streams and messages.
 */
public class TICClassMainActivity extends BaseActvity implements  View.OnClickListener, TICManager.TICMessageListener, TICManager.TICEventListener, TICManager.TICIMStatusListener {

    private static final String TAG = "TICClassMainActivity";

    private TXCloudVideoView localVideoView;
    private TXCloudVideoView remoteVideoView;

    private FrameLayout mBoardContainer;
    private TICVideoRootView mTrtcRootView;
    private TICVideoRootView mTrtcRootViews;
    TICMenuDialog moreDlg;
    private EditText etMessageInput;
    /**
     * Set to this activity in onCreate; the static getScreenWidth calls and the TipDialog casts in
     * roomFinish read it, so it points at the most recently created instance.
     */
    private static Context context;
    private ImageView img_chexiao;
    private ImageView img_clear;
    private Intent intent;
    private RecyclerView message_recyclerView;
    private MessageAdapter messageAdapter;
    private LockableNestedScrollView myScrollView;
    private RelativeLayout rl_title, rl_action;
    private LinearLayout ll_baocun;
    private RelativeLayout rl_whiteboard;
    private RelativeLayout rl_xunze, rl_message, rl_quan;
    private ImageView iv_shut_down;
    private WaiteDialog waiteDialog;
    /**
     * 底部弹出PopupWindow
     */
    private PopupWindow popupWindowForVoice;

    private TRTCCloud mTrtcCloud;                      // SDK 核心类

    private TEduBoardController mBoard; // SDK 白板管理类

    MySettingCallback mySettingCallback;
    private MyBoardCallback mBoardCallback;

    boolean mEnableAudio = true;                       // 开启本地音频
    boolean mEnableCamera = true;                      // 开启本地视频
    boolean mEnableFrontCamera = true;                 // 前置摄像头
    boolean mEnableAudioRouteSpeaker = true;           // 是否始终使用扬声器播放

    private RelativeLayout rl_loading_user;
    private TextView tvCountDown;

    boolean mCanRedo = false; // 是否可进行【重做】操作
    boolean mCanUndo = false; // 是否可进行【撤销】操作

    boolean mHistroyDataSyncCompleted = false; // 历史图形数据是否已拉取完成
    private static AppCompatActivity activity;
    /**
     * Request codes checked in onActivityResult: the chooser code leads to a copied or resolved
     * file path, the photo code to the path rebuilt from mFilePath and mFileName. Album picks use
     * the literal 2021 instead.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int FILE_PHOTO_RESULT_CODE = 20000;
    /**
     * Name of the last camera output file, set by jump2Camera before the camera starts and read
     * back in onActivityResult, where it is appended straight to mFilePath.
     */
    private String mFileName;
    /**
     * Chat history shown by messageAdapter; updateRecyclerView appends to it and passes the same
     * list back to the adapter, so the adapter and this field share one list.
     */
    private List<MessageBean> list = new ArrayList<>();
    /**
     * Filled from the IMG0 to IMG(n-1) extras, shown in the ShowDialog picker and handed to the
     * menu dialog; uploadFilesQP appends one new entry each time the server accepts a named
     * upload.
     */
    private List<WebInfoBean.ImageBean> image = new ArrayList<>();
    /**
     * Name typed in alert_edit. While it is non-null, the next image set through
     * onSetBackgroundImage is uploaded under this name; uploadFilesQP sets it back to null only
     * after the server answers state 200.
     */
    private String nameQP = null;
    /**
     * Local path of the last file picked through the chooser request; once non-empty,
     * onSetBackgroundImage skips uploading paths that contain "Camera".
     */
    private String imgUrlQP = null;
    /**
     * Written by Task on its worker thread and read by saveImageToGallery through handler, which
     * only runs after onPostExecute has posted its message, so the read always follows the write.
     */
    private Bitmap bitmap = null;
    /**
     * External storage path plus "/postureTemp/", set in onCreate; the trailing slash lets
     * onActivityResult append mFileName without a separator.
     */
    private String mFilePath;
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;
    private AlertDialog.Builder builder2;
    /**
     * Number of IMGn extras to read; with the default 0 the image list starts empty.
     */
    private int imageCount;
    private WebInfoBean.ImageBean imageBean;
    private Uri imageUri;
    /**
     * Read from USER_ROOM with default 0; joinClass narrows it to int for the classroom option
     * while toasts print the full long.
     */
    private long roomId;

    /**
     * Created with no looper argument, so it runs on the thread that built the activity, where
     * views and the board may be touched. 291 is the what value Task.onPostExecute sends; any
     * other value is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 291) {
                saveImageToGallery(bitmap);
            }
        }
    };
    private MyAdapter adapter = null;
    private ScrollView scrollView;
    /**
     * Index into the video root's views: initTrtc reads 0 for the local tile and 1 for the remote
     * tile; the tap handlers later reset it to 0 or increment it.
     */
    private int photoUserIndex = 0;
    /**
     * True while no remote video is showing; the iv_shut_down case uses it to decide whether the
     * waiting placeholder comes back when leaving full screen.
     */
    private boolean isOneUser = true;
    /**
     * Lesson length in minutes from the MINUTE extra, parsed as an int in initView for types other
     * than "1" and "2".
     */
    private String classMinute = null;
    private String classTime = null;
    /**
     * Countdown started in initView only when the lesson end is still ahead; onDestroy cancels it
     * and sets it back to null.
     */
    private CountDownTimer classTimer = null;
    private String imageName = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // Keeps the display on for as long as this window is visible, so the screen does not dim
        // during the class.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_class_ex);
        activity = this;
        context = this;
        // Reads user id, signature, type, both item ids, the image count, room number, lesson
        // minutes and start time; every later branch and request uses these values.
        mUserID = getIntent().getStringExtra("USER_ID");
        itemId = getIntent().getStringExtra("ID");
        mUserSig = getIntent().getStringExtra("USER_SIG");
        mType = getIntent().getStringExtra("USER_TYPE");
        mitemid = getIntent().getStringExtra("ITEM_ID");
        imageCount = getIntent().getIntExtra("IMG_SIX", 0);
        roomId = getIntent().getLongExtra("USER_ROOM", 0);
        classMinute = getIntent().getStringExtra("MINUTE");
        classTime = getIntent().getStringExtra("TIME");
        // Reads exactly imageCount serialized entries named IMG0, IMG1, and so on; a missing key
        // gives null, which is still added to the list.
        if (imageCount > 0) {
            for (int i = 0; i < imageCount; i++) {
                imageBean = (WebInfoBean.ImageBean) getIntent().getSerializableExtra("IMG" + i);
                image.add(imageBean);
            }
        }
        // Asks for whichever of microphone, camera and storage permission is missing; the request
        // does not block, so the setup below runs before the user answers and
        // onRequestPermissionsResult restarts capture afterwards.
        checkCameraAndMicPermission();
        // mBoard has to be set before initView, which calls setDrawEnable on it, and before any
        // tool button or menu action reaches the board.
        mBoard = mTicManager.getBoardController();
        intent = new Intent(this, HistoryRecordActivity.class);
        // initView must run before initTrtc and joinClass, because the tile tap handlers and
        // addBoardView use the views it looks up.
        initView();
        // The result is only a folder path; jump2Camera creates the folder on first use.
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFilePath = mFilePath + "/postureTemp/";
        initTrtc();
        // joinClass creates MyBoardCallback before joining, so the board's init report can reach
        // addBoardView and attach the render view.
        joinClass();

        // Listeners are added after the join has started; onDestroy removes them again.
        mTicManager.addIMMessageListener(this);
        mTicManager.addEventListener(this);
    }

    /**
     * Formats a seconds count as mm:ss, or as hh:mm:ss above 3600 s, with no upper limit on hours,
     * so 360000 s prints "100:00:00". Example: 3725 s gives hour 1, min 125 / 60 = 2, seconds 5,
     * so "01:02:05"; 754 s gives "12:34".
     */
    public static String formatTimeS(long sec) {
        StringBuffer timeStr = new StringBuffer();
        if (sec > 3600) {
            long hour = sec / 3600;
            timeStr.append(hour < 10 ? "0" + hour : "" + hour);
            timeStr.append(":");
            int min = (int) (sec % 3600 / 60);
            changeSeconds(sec, min, timeStr);
        } else {
            int min = (int) (sec % 3600 / 60);
            changeSeconds(sec, min, timeStr);
        }


        return timeStr.toString();
    }

    /**
     * Appends two-digit minutes, a colon and two-digit seconds; sec % 3600 % 60 equals sec % 60,
     * so the caller must pass min already reduced below 60, as both branches of formatTimeS do.
     */
    private static void changeSeconds(long sec, int min, StringBuffer timeStr) {
        timeStr.append(min < 10 ? "0" + min : "" + min);    //分取整
        timeStr.append(":");
        int s = (int) (sec % 3600 % 60);    //秒取整
        timeStr.append(s < 10 ? "0" + s : "" + s);    //秒取整

    }

    /**
     * Looks up views, attaches this activity as click listener, sets up the chat list and then,
     * depending on mType, either hides the restricted controls or starts the lesson countdown; it
     * finishes by sizing the waiting placeholder like a video tile.
     */
    private void initView() {

        findViewById(R.id.tv_double_room_back_button).setOnClickListener(this);
        findViewById(R.id.tv_memu).setOnClickListener(this);
        myScrollView = findViewById(R.id.scroll_name);
        rl_whiteboard = findViewById(R.id.rl_whiteboard);
        findViewById(R.id.tv_rectangle).setOnClickListener(this);
        findViewById(R.id.tv_brush).setOnClickListener(this);
        findViewById(R.id.tv_eraser).setOnClickListener(this);
        findViewById(R.id.rb_brush).setOnClickListener(this);
        findViewById(R.id.rb_rectangle).setOnClickListener(this);
        findViewById(R.id.rb_huadong).setOnClickListener(this);
        findViewById(R.id.rb_eraser).setOnClickListener(this);
        findViewById(R.id.rb_zoom_drag).setOnClickListener(this);
        findViewById(R.id.ll_shexiangtou).setOnClickListener(this);
        findViewById(R.id.tv_save_screenshot).setOnClickListener(this);
        findViewById(R.id.tv_history_record).setOnClickListener(this);
        findViewById(R.id.tv_Add_notes).setOnClickListener(this);
        findViewById(R.id.tv_Choose_QP).setOnClickListener(this);
        findViewById(R.id.tv_Add_atlas).setOnClickListener(this);
        findViewById(R.id.tv_room_id).setOnClickListener(this);
        //聊天消息框
        message_recyclerView = findViewById(R.id.message_recyclerView);
        // Turns off nested scrolling on the list so scrolling is left to the enclosing scroll
        // view.
        message_recyclerView.setNestedScrollingEnabled(false);

        mBoardContainer = findViewById(R.id.board_view_container);

        message_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new MessageAdapter(this, list);
        message_recyclerView.setAdapter(messageAdapter);

        tvLog = findViewById(R.id.tv_log);
        etMessageInput = findViewById(R.id.et_message_input);
        //手写板控制
        img_chexiao = findViewById(R.id.img_chexiao);
        img_clear = findViewById(R.id.img_clear);
        img_chexiao.setOnClickListener(this);
        img_clear.setOnClickListener(this);
        tvLog.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Drawing starts enabled for every user type; the tool buttons and the menu dialog change
        // the tool and drawing state later.
        mBoard.setDrawEnable(true);
        findViewById(R.id.btn_send).setOnClickListener(this);

        rl_title = findViewById(R.id.rl_title);
        rl_xunze = findViewById(R.id.rl_xunze);
        ll_baocun = findViewById(R.id.ll_baocun);
        rl_message = findViewById(R.id.rl_message);
        rl_quan = findViewById(R.id.rl_quan);
        iv_shut_down = findViewById(R.id.iv_shut_down);
        iv_shut_down.setOnClickListener(this);
        rl_action = findViewById(R.id.rl_action);

        rl_loading_user = findViewById(R.id.rl_loading_user);
        tvCountDown = findViewById(R.id.tv_count_down);
        TextView textLoadingUser = findViewById(R.id.loading_user_name);
        //判断学生端或者老师端
        if (mType.equals("1") || mType.equals("2")) {
            tvCountDown.setVisibility(View.INVISIBLE);
            textLoadingUser.setText("等待老师\n进入课堂");
            setMargins(rl_action, 0, 0, 0, 0);
            rl_xunze.setVisibility(View.GONE);
            findViewById(R.id.tv_room_id).setVisibility(View.GONE);
            findViewById(R.id.tv_Choose_QP).setVisibility(View.GONE);
            findViewById(R.id.tv_Add_atlas).setVisibility(View.GONE);
        } else {
            //需要传课程时长
            int lessonMinutes = Integer.parseInt(classMinute);
            String dateNew = addDate(classTime, lessonMinutes);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            Date beginTime;
            Date endTime;
            try {
                // Formatting and then parsing the current time drops its milliseconds, so diff is
                // a whole number of seconds and the timer length below matches it exactly.
                beginTime = dateFormat.parse(dateFormat.format(curDate));
                endTime = dateFormat.parse(dateNew);
                //时间差
                long diff = endTime.getTime() - beginTime.getTime();
                //计算差多少天
                long day = diff / (24 * 60 * 60 * 1000);
                //计算差多少小时
                long hour = diff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
                //计算差多少分钟
                long min = ((diff % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000);
                //计算差多少秒
                long sec = diff % 60000 / 1000;
                // Example: 5,025,000 ms left splits into day 0, hour 1, min 23, sec 45, logged as
                // "0-1-23-45". Java division and remainder keep the sign, so a past end time gives
                // parts that are all zero or negative.
                String days = day + "-" + hour + "-" + min + "-" + sec;
                System.out.println("日期时间差==" + days);
                // Reached when the end has passed or diff is exactly 0; the ended text is shown
                // and no timer starts, but the waiting text and margin after the if still apply.
                if (day <= 0 && hour <= 0 && min <= 0 && sec <= 0) {
                    System.out.println("时间已过期");
                    tvCountDown.setText("课程已结束");
                } else {
                    // The timer length rebuilds diff from its parts, so 0 d 1 h 23 min 45 s counts
                    // down 5,025,000 ms in 1,000 ms ticks, each tick formatting the remaining
                    // seconds through formatTimeS.
                    System.out.println("时间有效");
                    //倒计时

                    classTimer = new CountDownTimer(day * 1000 * 60 * 60 * 24 + hour * 1000 * 60 * 60 + min * 1000 * 60 + sec * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            String showTime = formatTimeS(millisUntilFinished / 1000);
                            String currentMin = showTime.substring(0, showTime.indexOf(":"));
                            // Before the first colon is minutes only while 3600 s or less remain;
                            // above that formatTimeS puts hours first. With lessonMinutes 45, "50:00"
                            // keeps the label hidden and "30:00" shows it.
                            if (lessonMinutes <= Integer.parseInt(currentMin)) {
                                tvCountDown.setVisibility(View.INVISIBLE);
                            } else {
                                tvCountDown.setVisibility(View.VISIBLE);
                                tvCountDown.setText("课程倒计时:" + showTime);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Replaces the countdown text when time runs out; visibility stays as
                            // the last tick left it.
                            tvCountDown.setText("课程已结束");
                        }
                    }.start();

                }
                // Runs whether or not the timer started, giving these types the waiting text and a
                // 100 px top margin on rl_action; setMargins takes raw pixels, not dp.
                textLoadingUser.setText("等待学生\n进入课堂");
                setMargins(rl_action, 0, 100, 0, 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //底部视频内容宽高度自适应
        int screenWidth = getScreenWidth(context);//屏幕宽度
        // Worked example at 1080 px wide and density 3: imageHeightPx = 480, twoMargins = 60, tile
        // width = (1080 - 60) / 3 = 340, height = 480 - 60 = 420.
        int imageHeight = 160;//显示的图片高度
        int margin = 10;
        int imageHeightPx = dip2px(imageHeight);
        int twoMargins = dip2px(margin) * 2;
        int size = (screenWidth - twoMargins) / 3;
        // The cast needs rl_loading_user's parent to use RelativeLayout params; after sizing, the
        // placeholder sits 130 dp from the left and 10 dp from the top, just as wide and tall as
        // one tile.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_loading_user.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = imageHeightPx - twoMargins;
        setMargins(rl_loading_user, dip2px(130), dip2px(10), 0, 0);
        rl_loading_user.setLayoutParams(layoutParams);
    }

    /**
     * 向指定日期增加时间（分钟）
     */
    public static String addDate(String classTime, int minutes) {
        // Parses classTime as yyyy-MM-dd HH:mm:ss, adds the minutes through Calendar so hour and
        // day rollover are handled, and formats back in the same pattern; 45 minutes added to
        // 23:30 gives 00:15 on the next day. Any parse failure, including a null input, returns
        // "".
        Date date = null;
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = s.parse(classTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null)
            return "";
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        cd.add(Calendar.MINUTE, minutes);// 增加分钟
        Date date2 = cd.getTime();
        System.out.println("front:" + date2);
        return s.format(date2);
    }

    /**
     * Does nothing when the view's layout params carry no margins; otherwise sets all four as raw
     * pixels and requests a new layout so the change takes effect.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Returns early when the manager has no TRTC instance, leaving the tile fields unset.
     * Otherwise it binds the local and remote tiles by index, wires their full-screen taps and
     * starts local camera and microphone for every type except "2".
     */
    private void initTrtc() {
        mTrtcCloud = mTicManager.getTRTCClound();
        if (mTrtcCloud == null) {
            return;
        }


        mTrtcRootView = findViewById(R.id.trtc_root_view);
        mTrtcRootView.setUserId(mUserID);//根据id名称显示在视频画面上
        mTrtcRootView.setOnClickListener(this);
        // Tile 0 is the local preview and tile 1 the remote view; both lookups happen once here,
        // so later taps only change layout, not which views are bound.
        localVideoView = mTrtcRootView.getCloudVideoViewByIndex(photoUserIndex);
        localVideoView.setUserId(mUserID);
        // Tapping the local tile hides the title, tool, save and chat areas and the placeholder,
        // then stretches the tile to the screen size minus 10 dp each way with a 10 dp top and
        // left margin; at 1080 by 2340 px and density 3 that is 1050 by 2310 px with 30 px
        // margins. iv_shut_down is shown to undo this.
        localVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUserIndex = 0;
                iv_shut_down.setVisibility(View.VISIBLE);
                rl_title.setVisibility(View.GONE);
                rl_xunze.setVisibility(View.GONE);
                rl_whiteboard.setVisibility(View.GONE);
                ll_baocun.setVisibility(View.GONE);
                message_recyclerView.setVisibility(View.GONE);
                rl_loading_user.setVisibility(View.GONE);
                int width = getScreenWidth(context);
                int height = ScreenUtils.getScreenHeight(context);
                int margin = 10;
                LinearLayout.LayoutParams fullScreenParams = new LinearLayout.LayoutParams(width - (dip2px(margin)), height - (dip2px(margin)));  //创建个LinearLayout参数变量
                fullScreenParams.topMargin = dip2px(margin);
                fullScreenParams.leftMargin = dip2px(margin);
                localVideoView.setLayoutParams(fullScreenParams);
            }
        });

        remoteVideoView = mTrtcRootView.getCloudVideoViewByIndex(photoUserIndex + 1);
        // Works like the local tap but also hides the local tile so only the remote video shows;
        // the iv_shut_down case makes the local tile visible again.
        remoteVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localVideoView.setVisibility(View.GONE);
                photoUserIndex++;
                iv_shut_down.setVisibility(View.VISIBLE);
                rl_title.setVisibility(View.GONE);
                rl_xunze.setVisibility(View.GONE);
                rl_whiteboard.setVisibility(View.GONE);
                ll_baocun.setVisibility(View.GONE);
                rl_loading_user.setVisibility(View.GONE);
                message_recyclerView.setVisibility(View.GONE);
                int width = getScreenWidth(context);
                int height = ScreenUtils.getScreenHeight(context);
                int margin = 10;
                LinearLayout.LayoutParams fullScreenParams = new LinearLayout.LayoutParams(width - (dip2px(margin)), height - (dip2px(margin)));  //创建个LinearLayout参数变量
                fullScreenParams.topMargin = dip2px(margin);
                fullScreenParams.leftMargin = dip2px(margin);
                remoteVideoView.setLayoutParams(fullScreenParams);

            }
        });
        // Type "2" joins without publishing; all other types start camera preview and microphone
        // here, before the permission answer is known.
        if (!mType.equals("2")) {//发送端保留
            startLocalVideo(true);
            enableAudioCapture(true);
        }


    }

    /**
     * Stops the local preview and microphone but keeps the room; exitRoom is only called from
     * onTICForceOffline in this class.
     */
    private void unInitTrtc() {
        if (mTrtcCloud != null) {
            mTrtcCloud.stopLocalPreview();
            enableAudioCapture(false);
        }
    }

    /**
     * Looks up the tile bound to mUserID and either starts the preview on the front or back camera
     * per mEnableFrontCamera or stops it and hides the tile; called on entry, after the permission
     * answer and from the menu's camera switch.
     */
    private void startLocalVideo(boolean enable) {
        if (mTrtcCloud == null) {
            return;
        }

        TXCloudVideoView renderView = mTrtcRootView.getCloudVideoViewByUseId(mUserID);
        renderView.setUserId(mUserID);
        renderView.setVisibility(View.VISIBLE);

        if (enable) {
            mTrtcCloud.startLocalPreview(mEnableFrontCamera, renderView);
            renderView.setVisibility(View.VISIBLE);
        } else {
            mTrtcCloud.stopLocalPreview();
            renderView.setVisibility(View.INVISIBLE);
        }
    }

    // 敬请注意，如果停止本地麦克风的采集，对方会立即停止播放您的声音。
    // 这对于实现手机上的静音按钮功能十分有用
    private void enableAudioCapture(boolean enable) {
        if (mTrtcCloud != null) {
            if (enable) {
                mTrtcCloud.startLocalAudio();
            } else {
                mTrtcCloud.stopLocalAudio();
            }
        }
    }

    /**
     * When video appears, onMemberEnter returns a free tile or null; only with a tile does the
     * remote stream start with fill mode 0 and the placeholder hide. When video stops, the stream
     * stops, the tile is released, the placeholder returns and isOneUser becomes true even if
     * other members still send video.
     */
    @Override
    public void onTICUserVideoAvailable(String userId, boolean available) {
        Log.i(TAG, "onTICUserVideoAvailable:" + userId + "|" + available);
        if (available) {

            TXCloudVideoView renderView = mTrtcRootView.onMemberEnter(userId);
            if (renderView != null) {
                mTrtcCloud.setRemoteViewFillMode(userId, 0);
                mTrtcCloud.startRemoteView(userId, renderView);
                renderView.setUserId(userId);
                rl_loading_user.setVisibility(View.GONE);
                isOneUser = false;
            }
        } else {

            mTrtcCloud.stopRemoteView(userId);
            mTrtcRootView.onMemberLeave(userId);
            rl_loading_user.setVisibility(View.VISIBLE);
            isOneUser = true;
        }
    }

    /**
     * Handles a member's second video stream like the main one but renders it through
     * startRemoteSubStreamView, and leaves the placeholder and isOneUser untouched.
     */
    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean available) {
        if (available) {
            TXCloudVideoView renderView = mTrtcRootView.onMemberEnter(userId);
            if (renderView != null) {
                renderView.setUserId(userId);
                mTrtcCloud.setRemoteViewFillMode(userId, 0);
                mTrtcCloud.startRemoteSubStreamView(userId, renderView);
            }
        } else {
            mTrtcCloud.stopRemoteSubStreamView(userId);
            mTrtcRootView.onMemberLeave(userId);
        }
    }

    /**
     * Audio becoming available only makes the member's tile visible; audio going away changes
     * nothing here.
     */
    @Override
    public void onTICUserAudioAvailable(String userId, boolean available) {
        if (available) {
            TXCloudVideoView renderView = mTrtcRootView.onMemberEnter(userId);
            if (renderView != null) {
                renderView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTICVideoDisconnect(int errCode, String errMsg) {

    }

    /**
     * Skips the local user, reserves a tile for each other joiner, toasts the id and hides the
     * placeholder; the remote picture itself starts only in onTICUserVideoAvailable.
     */
    @Override
    public void onTICMemberJoin(List<String> list) {
        for(final String user : list){
            if(user.equals(mUserID))continue;
            TXCloudVideoView videoView = mTrtcRootView.onMemberEnter(user);
            if (videoView != null) {
                videoView.setVisibility(View.VISIBLE);
            }
            postToast(user + " join.", false);
            rl_loading_user.setVisibility(View.GONE);
        }

    }

    /**
     * For each member who leaves, stops both main and sub-stream rendering, releases the tile and
     * shows the placeholder again, so one leaver among several still brings the placeholder back.
     */
    @Override
    public void onTICMemberQuit(List<String> list) {
        for (final String user : list) {
            String userName = "";
            if(user.equals(mUserID)) userName = mUserID;
            else userName =user;
            mTrtcCloud.stopRemoteView(userName);
            mTrtcRootView.onMemberLeave(userName);
            mTrtcCloud.stopRemoteSubStreamView(userName);
            mTrtcRootView.onMemberLeave(userName);

            postToast(user + " quit.", false);
            rl_loading_user.setVisibility(View.VISIBLE);
        }
    }

    /////////////////////////// 白板相关设置 //////////////////////////////////////////
    void addBoardView() {
        // Called from MyBoardCallback.onTEBInit: puts the board's render view into mBoardContainer
        // at full size, selects tool type 0 and sets the inner ratio. A second call would throw,
        // because addView rejects a view that already has a parent.
        if (mBoard == null) {
            return;
        }

        View boardView = mBoard.getBoardRenderView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mBoardContainer.addView(boardView, params);

        if (mySettingCallback == null) {
            mySettingCallback = new MySettingCallback();
        }


        mySettingCallback.onSetToolType(0);
        // 设置白板内部宽高比例为 19 : 22
        mySettingCallback.onSetRatio("19:22");


        postToast("正在使用白板：" + TEduBoardController.getVersion(), true);
    }

    /**
     * Used by onDestroy; no-op when the board, the container or the render view is null.
     */
    private void removeBoardView() {
        if (mBoard == null) {
            return;
        }
        View boardView = mBoard.getBoardRenderView();
        if (mBoardContainer != null && boardView != null) {
            mBoardContainer.removeView(boardView);
        }
    }

    ///////////////// 点击事件 ///////////////////////////////
    @Override
    public void onClick(View view) {
        // One handler for every view registered in initView and initTrtc; the cases cover leaving
        // full screen, chat send, undo and clear, tool selection, snapshot, the two note screens,
        // the camera, ending the room, naming and picking images, exiting and the settings menu.
        switch (view.getId()) {

            // Restores the normal layout after a tile tap: the placeholder returns only when no
            // remote video is showing, types "1" and "2" re-hide their restricted buttons and turn
            // drawing back on, and both tiles get one shared params object with the same 10 dp
            // based size as in initView.
            case R.id.iv_shut_down://收起画面
                if (isOneUser) {
                    rl_loading_user.setVisibility(View.VISIBLE);
                } else {
                    rl_loading_user.setVisibility(View.GONE);
                }
                if (mType.equals("1") || mType.equals("2")) {
                    setMargins(rl_action, 0, 0, 0, 0);
                    mBoard.setDrawEnable(true);
                    rl_xunze.setVisibility(View.GONE);
                    findViewById(R.id.tv_room_id).setVisibility(View.GONE);
                    findViewById(R.id.tv_Choose_QP).setVisibility(View.GONE);
                    findViewById(R.id.tv_Add_atlas).setVisibility(View.GONE);
                } else {
                    rl_xunze.setVisibility(View.VISIBLE);
                    setMargins(rl_action, 0, 100, 0, 0);
                }
                rl_title.setVisibility(View.VISIBLE);
                rl_whiteboard.setVisibility(View.VISIBLE);
                ll_baocun.setVisibility(View.VISIBLE);
                message_recyclerView.setVisibility(View.VISIBLE);
                iv_shut_down.setVisibility(View.GONE);
                int screenWidth = getScreenWidth(context);//屏幕宽度
                int imageHeight = 160;//显示的图片高度
                int margin = 10;
                int imageHeightPx = dip2px(imageHeight);
                int twoMargins = dip2px(margin) * 2;
                int size = (screenWidth - twoMargins) / 3;
                LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(size,imageHeightPx - twoMargins);  //创建个LinearLayout参数变量
                tileParams.topMargin = dip2px(margin);
                tileParams.leftMargin = dip2px(margin);

                localVideoView.setVisibility(View.VISIBLE);
                localVideoView.setLayoutParams(tileParams);

                remoteVideoView.setLayoutParams(tileParams);
                break;
            // Empty input sends nothing; the field is cleared at once, and the text joins the chat
            // list only after the send succeeds.
            case R.id.btn_send:
                String message = etMessageInput.getText().toString();
                if (!TextUtils.isEmpty(message)) {
                    sendGroupMessage(message);
                    etMessageInput.setText("");
                }
                break;

            case R.id.img_chexiao:
                mBoard.undo();
                break;
            case R.id.img_clear:
                // The board is cleared only when ClickUtils.isFastClick() returns true; otherwise
                // a toast asks for another tap.
                if (ClickUtils.isFastClick()) {
                    mBoard.clear(true);
                } else {
                    Toast.makeText(this, "再次点击将清空白版", Toast.LENGTH_SHORT).show();
                }

                break;
            // Selects tool type 0 and turns the outer view's scrolling on; each of the tool cases
            // below turns it off instead.
            case R.id.rb_huadong:
                myScrollView.setScrollingEnabled(true);
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                mySettingCallback.onSetToolType(0);
                break;
            // Both buttons select tool type 6 with outer scrolling off.
            case R.id.rb_rectangle:
            case R.id.tv_rectangle:
                myScrollView.setScrollingEnabled(false);
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                mySettingCallback.onSetToolType(6);
                break;
            // Both buttons select tool type 1 with outer scrolling off.
            case R.id.rb_brush:
            case R.id.tv_brush:
                myScrollView.setScrollingEnabled(false);
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                mySettingCallback.onSetToolType(1);
                break;
            // Both buttons select tool type 2 with outer scrolling off.
            case R.id.tv_eraser:
            case R.id.rb_eraser:
                myScrollView.setScrollingEnabled(false);
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                mySettingCallback.onSetToolType(2);
                break;
            // Selects tool type 12 with outer scrolling off.
            case R.id.rb_zoom_drag:
                myScrollView.setScrollingEnabled(false);
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                mySettingCallback.onSetToolType(12);
                break;
            // Shows a wait dialog, creates an empty PNG named by the current milliseconds in the
            // public Pictures folder and hands its absolute path to the board; an exception while
            // creating the file is only printed.
            case R.id.tv_save_screenshot://截图保存

                try {
                    WaitDialog.show(this, "保存中，请稍后...");
                    TEduBoardController.TEduBoardSnapshotInfo boardSnapshotInfo = new TEduBoardController.TEduBoardSnapshotInfo();
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/" + System.currentTimeMillis() + ".png");

                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    boardSnapshotInfo.path = file.getAbsolutePath();
                    // 保存截图; onTEBSnapshot uploads the file once the board has written it.
                    mBoard.snapshot(boardSnapshotInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // History and notes reuse the single intent built in onCreate, overwriting its ID and
            // name extras before each start.
            case R.id.tv_history_record://记录日志
                intent.putExtra("ID", itemId);
                intent.putExtra("name", "history_record");
                startActivity(intent);
                break;
            case R.id.tv_Add_notes://添加笔记
                intent.putExtra("ID", itemId);
                intent.putExtra("name", "Add_notes");
                startActivity(intent);
                break;
            // Opens the camera; the photo comes back under FILE_PHOTO_RESULT_CODE and becomes the
            // board background.
            case R.id.ll_shexiangtou:
                jump2Camera();
                break;
            // Opens the end-of-class confirmation, whose action depends on mType.
            case R.id.tv_room_id:
                showCloseDialog();
                break;
            case R.id.tv_Add_atlas://添加图谱
                alert_edit();
                break;
            case R.id.tv_Choose_QP://选择图谱
                ShowDialog();
                break;
            // Confirming calls quitClass(false), which finishes the activity whether the quit
            // succeeds or fails; cancelling does nothing.
            case R.id.tv_double_room_back_button:
                MessageDialog.show(this, "提示", "确定退出教室？")
                        .setOkButton("确定", new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                quitClass(false);
                                return false;
                            }
                        }).setCancelButton("取消", new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                });
                break;
            // Builds the menu dialog once with the shared image list and pins its window to the
            // top, then copies the current audio, camera, board and undo/redo state into a new
            // SettingCacheData on every open so the dialog shows live values.
            case R.id.tv_memu:
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }

                if (moreDlg == null) {
                    moreDlg = new TICMenuDialog(this, mySettingCallback, image);
                }
                Window mdlgWindow = moreDlg.getWindow();
                mdlgWindow.getAttributes();
                mdlgWindow.setGravity(Gravity.TOP);

                TICMenuDialog.SettingCacheData cacheData = new TICMenuDialog.SettingCacheData();
                cacheData.AudioEnable = mEnableAudio;
                cacheData.AudioRoute = mEnableAudioRouteSpeaker;
                cacheData.CameraEnable = mEnableCamera;
                cacheData.CameraFront = mEnableFrontCamera;

                cacheData.isDrawEnable = mBoard.isDrawEnable();
                cacheData.isSynDrawEnable = mBoard.isDataSyncEnable();
                cacheData.ToolType = mBoard.getToolType();
                cacheData.BrushThin = mBoard.getBrushThin();
                cacheData.BrushColor = mBoard.getBrushColor().toInt();
                cacheData.TextColor = mBoard.getTextColor().toInt();
                cacheData.BackgroundColor = mBoard.getBackgroundColor().toInt();
                cacheData.GlobalBackgroundColor = mBoard.getGlobalBackgroundColor().toInt();
                cacheData.TextSize = mBoard.getTextSize();
                cacheData.ScaleSize = mBoard.getBoardScale();
                cacheData.ration = mBoard.getBoardRatio();
                cacheData.FitMode = mBoard.getBoardContentFitMode();
                cacheData.TextStyle = mBoard.getTextStyle();

                cacheData.canRedo = mCanRedo;
                cacheData.canUndo = mCanUndo;

                cacheData.currentBoardId = mBoard.getCurrentBoard();
                cacheData.boardIds = mBoard.getBoardList();
                cacheData.currentFileId = mBoard.getCurrentFile();
                cacheData.files = mBoard.getFileInfoList();
                moreDlg.show(cacheData);
                break;
        }
    }
    /**
     * Returns 0 for a null context, otherwise the current display width in pixels.
     */
    private static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px, and at density 3
     * is 30.5, truncated to 30 px.
     */
    private int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds a new picker adapter over image on each call and keeps it in adapter so uploadFilesQP
     * can refresh it; picking index i shows a wait dialog and downloads image.get(i).getImage()
     * through Task.
     */
    public void ShowDialog() {
        adapter = new MyAdapter(image, context);
        BottomMenu.show(this, adapter, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                WaitDialog.show(TICClassMainActivity.this, "添加曲谱中，请稍后...");
                new Task().execute(image.get(index).getImage());
            }

        }).setTitle("--请选择曲谱--").setCancelable(true);
    }

    /**
     * Chain: doInBackground downloads into the bitmap field, onPostExecute posts what 291 to
     * handler, and handler calls saveImageToGallery. A failed download leaves bitmap null, which
     * saveImageToGallery reports as a failure.
     */
    class Task extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            bitmap = downloadImage(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Message message = new Message();
            message.what = 291;
            handler.sendMessage(message);
        }

    }

    /**
     * Opens the URL with a 6 s connect timeout and no cache and decodes the body into a bitmap;
     * any exception, such as a malformed URL or an HTTP error status, returns null, and a body
     * that does not decode also gives null.
     */
    public Bitmap downloadImage(String imageurl) {
        URL url;
        HttpURLConnection connection;
        Bitmap bitmap = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * 保存图片
     */
    public void saveImageToGallery(Bitmap bmp) {
        // Writes the bitmap as JPEG quality 60 to QPImage/<millis>.jpg under external storage,
        // asks the media scanner to index it and, when compress succeeds, sets the file as the
        // board background; onSetBackgroundImage then uploads it only if nameQP is set.
        if (bmp == null) {
            Log.d("测试", "bitmap---为空");
            TipDialog.show(this, "添加失败", TipDialog.TYPE.ERROR);
            return;
        }
        //生成路径
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirName = "QPImage";
        File appDir = new File(root, dirName);
        String fileName = System.currentTimeMillis() + ".jpg";
        //如果没有文件夹，则创建一个文件夹
        if (!appDir.exists()) {
            // mkdir creates only this one level; the storage root already exists.
            appDir.mkdir();
        }
        File file = new File(appDir, fileName);
        try {
            //将要保存图片的路径
            FileOutputStream fos = new FileOutputStream(file);
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                TipDialog.show(this, "添加成功", TipDialog.TYPE.SUCCESS);
                Log.d("测试", "图片保存成功 保存在:" + file.getPath());
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                mySettingCallback.onSetBackgroundImage(file.getPath());
            } else {
                Log.d("测试", "图片保存失败");
            }
        } catch (IOException e) {
            Log.d("测试", "保存图片找不到文件夹");
            e.printStackTrace();
        }
    }

    //弹出输入框
    public void alert_edit() {
        // Asks for an image name; an empty entry shows a warning and leaves nameQP unchanged,
        // otherwise the name is stored and the album opens with request 2021, whose result ends in
        // onSetBackgroundImage and the named upload.
        InputDialog.show(this, "提示", "请输入图谱名称", "确定", "取消")
                .setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        if (TextUtils.isEmpty(inputStr)) {
                            TipDialog.show(TICClassMainActivity.this, "请输入图谱名称", TipDialog.TYPE.WARNING);
                            return true;
                        }
                        nameQP = inputStr;
                        chooseImage();
                        return false;
                    }
                });

    }


    /**
     * Writes src at quality 100 in the given format through a buffered stream and recycles it
     * afterwards when asked; returns false for a null or zero-sized bitmap or on IOException,
     * otherwise what compress returned.
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (isEmptyBitmap(src)) return false;

        OutputStream os;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            ret = src.compress(format, 100, os);
            os.close();
            if (recycle && !src.isRecycled()) src.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }


    /**
     * 启动相册
     */
    private void chooseImage() {
        // Opens the EasyPhotos album with request code 2021; onActivityResult takes the path of
        // the first returned Photo.
        EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance())
                .start(2021);
    }

    /**
     * 启动相机
     */
    private void pickPicFromCam() {

        // Deletes and recreates tempImage.jpg at the storage root so the camera always writes into
        // a new file, then passes its file Uri as output with request code 1.
        File tempImage = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");

        try {
            if (tempImage.exists()) {
                tempImage.delete();
            }
            tempImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageUri = Uri.fromFile(tempImage);

        Intent intent = new Intent("android.media.action. IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens a system chooser for any openable content; the picked Uri returns under
     * FILE_CHOOSER_RESULT_CODE and is turned into a file path there.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"),
                FILE_CHOOSER_RESULT_CODE);// 选择图片
    }

    /**
     * Returns {width, height} of the display in pixels as floats.
     */
    public static float[] getDeviceDisplaySize(Context context) {
        float[] wh = new float[2];

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        wh[0] = metrics.widthPixels;
        wh[1] = metrics.heightPixels;

        return wh;
    }

    /**
     * 拍照获取图片
     */
    public void jump2Camera() {
        //Environment.getExternalStorageState()获取外置SD卡当前的状态
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Runs only with mounted external storage: creates postureTemp if needed, names the
            // output <millis>.jpg in mFileName, removes any file of that name and starts the
            // camera writing there; otherwise it only logs.
            File fileDir = new File(mFilePath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            mFileName = String.valueOf((new Date()).getTime())
                    + ".jpg";

            //创建图片
            File outFile = new File(fileDir, mFileName);
            if (outFile.exists()) {
                outFile.delete();
            }
            //把图片传递给MediaStore.EXTRA_OUTPUT，以便保存相机拍到的原图
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            /**
             * 通过FileProvider创建一个content类型的Uri
             */
            Uri outPutUri = getUriForFile(this, outFile);

            // With EXTRA_OUTPUT set, the full-size picture goes to outFile, and onActivityResult
            // reads it by path rather than from the returned intent.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);

            startActivityForResult(openCameraIntent, FILE_PHOTO_RESULT_CODE);


        } else {
            Log.e("main", "sdcard not exists");
        }
    }
    /**
     * 获取文件Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        // Throws NullPointerException for a null context or file. From API 24 it returns a content
        // Uri through FileProvider with the authority string below, which has to match the
        // provider the app declares; older versions get a plain file Uri.
        if (context == null || file == null) {
            throw new NullPointerException();
        }

        Uri uri = null;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.solbeno.tutor.fileprovider", file);
            Log.e("qq", "外部存储可用..." + uri.toString());
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension status_bar_height and returns its pixel size, or 0 when
        // no such resource id exists.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android"
        );
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Treats null and zero-width or zero-height bitmaps alike, so save refuses them before opening
     * any file.
     */
    public static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }


    /**
     * Replaces the default back action with the same exit confirmation as the title back button;
     * super is not called, so back alone never closes the screen.
     */
    @Override
    public void onBackPressed() {
        MessageDialog.show(this, "提示", "确定退出教室？")
                .setOkButton("确定", new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        quitClass(false);
                        return false;
                    }
                }).setCancelButton("取消", new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {

                return false;
            }
        });
    }

    /**
     * Creates the board callback before joining so board init can reach addBoardView; the brush
     * starts with color components 255, 0, 0, 255 and smoothing 0.
     */
    private void joinClass() {
        mBoardCallback = new MyBoardCallback(this);

        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        initParam.brushColor = new TEduBoardController.TEduBoardColor(255, 0, 0, 255);
        initParam.smoothLevel = 0.0f;

        TICClassroomOption classOption = new TICClassroomOption();
        Log.d("课堂测试", roomId + "");
        // The int cast keeps only the low 32 bits of roomId, so room numbers above
        // Integer.MAX_VALUE wrap around.
        classOption.classId = (int) roomId;
        classOption.boardCallback = mBoardCallback;
        classOption.boardInitPara = initParam;

        mTicManager.joinClassroom(classOption, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                // On success the join line is added to the chat list with an empty sender.
                postToast("进入课堂成功:" + roomId);
                updateRecyclerView("", "进入课堂成功:" + roomId);

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Code 10015 gets its own text and every other code the generic failure text; the
                // activity stays open in both cases.
                if (errCode == 10015) {
                    postToast("课堂不存在:" + roomId + " err:" + errCode + " msg:" + errMsg);
                } else {
                    postToast("进入课堂失败:" + roomId + " err:" + errCode + " msg:" + errMsg);
                }
            }
        });
    }

    /**
     * Confirming quits the class for types "1" and "2", ends the lesson on the server through
     * roomFinish for type "0", and does nothing for any other type.
     */
    public void showCloseDialog() {
        {
            MessageDialog.show(this, "提示", "结束课堂后该节课无法返回")
                    .setOkButton("确定结束", new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            //课程结束调用的接口

                            if (mType.equals("1") || mType.equals("2")) {
                                quitClass(false);
                            } else if (mType.equals("0")) {
                                roomFinish();
                            }
                            return false;
                        }
                    }).setCancelButton("取消", new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {

                    return false;
                }
            });
        }
    }


    /**
     * Leaves the classroom and finishes in both callbacks, so the screen closes even when quitting
     * fails; stop is passed straight to quitClassroom.
     */
    private void quitClass(boolean stop) {
        mTicManager.quitClassroom(stop, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                finish();
            }
        });
    }

    /**
     * Shows a toast and adds the text to the chat list under the sender's id.
     */
    @Override
    public void onTICRecvTextMessage(String sender, String text) {
        postToast(String.format("[%s]（C2C）说: %s", sender, text));

        Log.d("ghjkl1", String.format("[%s]（C2C）说: %s", sender, text));
        updateRecyclerView("" + sender, "" + text);
    }

    /**
     * Decodes the payload with the platform default charset before showing and listing it.
     */
    @Override
    public void onTICRecvCustomMessage(String sender, byte[] data) {
        String customText = new String(data);
        String showText = String.format("[%s]（C2C:Custom）说: %s", sender, customText);
        postToast(showText);
        Log.d("ghjkl2", showText);
        updateRecyclerView("" + sender, customText);
    }

    /**
     * Group text is shown and listed the same way as direct text.
     */
    @Override
    public void onTICRecvGroupTextMessage(String sender, String text) {
        postToast(String.format("[%s]（Group:Custom）说: %s", sender, text));
        Log.d("ghjkl3", String.format("[%s]（Group:Custom）说: %s", sender, text));
        updateRecyclerView("" + sender, "" + text);
    }

    @Override
    public void onTICRecvGroupCustomMessage(String sender, byte[] data) {
        postToast(String.format("[%s]（Group:Custom）说: %s", sender, new String(data)));
        updateRecyclerView("" + sender, new String(data));
    }

    @Override
    public void onTICRecvMessage(TIMMessage timMessage) {
        handleTimElement(timMessage);
    }

    private void handleTimElement(TIMMessage timMessage) {
        for (int i = 0; i < timMessage.getElementCount(); ++i) {
            TIMElem timElem = timMessage.getElement(i);
            switch (timElem.getType()) {
                case Text:
                    break;
                case Image:

                    break;
                case Sound:


                    break;
                case Custom:

                    break;
                case File:

                    break;
                case GroupTips:


                    break;
                case GroupSystem:

                    break;
                case Face:

                    break;
            }
        }
    }

    /**
     * On success the text is listed under "我"; on failure only a toast shows, and the input field
     * has already been cleared by the send button.
     */
    private void sendGroupMessage(String message) {

        mTicManager.sendGroupTextMessage(message, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                postToast("[我]说: " + message);
                updateRecyclerView("我", "" + message);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                postToast("sendGroupMessage##onError##" + errMsg);
            }
        });
    }

    /**
     * Custom group payloads are only toasted on success and never added to the chat list.
     */
    private void sendGroupMessage(byte[] message) {

        mTicManager.sendGroupCustomMessage(message, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                postToast("[我]说: " + new String(message));
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                postToast("sendGroupMessage##onError##" + errMsg);
            }
        });
    }

    /**
     * Sends bytes to one user; on success the decoded text is toasted and listed under "我".
     */
    private void sendCustomMessage(final String usrid, final byte[] message) {

        mTicManager.sendCustomMessage(usrid, message, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                postToast("[我]对[" + usrid + "]说: " + new String(message));
                updateRecyclerView("我", new String(message));
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                postToast("sendCustomMessage##onError##" + errMsg);
            }
        });
    }

    /**
     * Leaves the TRTC room directly, then quits the classroom; the activity finishes only after a
     * successful quit, and an error leaves it open.
     */
    @Override
    public void onTICForceOffline() {
        super.onTICForceOffline();
        if (mTrtcCloud != null) {
            mTrtcCloud.exitRoom();
        }
        mTicManager.quitClassroom(false, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    /**
     * Sets result 10002 with ClassType equal to the numeric type and fileName set to itemId. Type
     * "1" leaves through quitClass, so finish waits for its callback; "0" and "2" finish at once;
     * any other type sets no result and stays open.
     */
    @Override
    public void onTICClassroomDestroy() {

        if (mType.equals("1")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("ClassType", 1);
            bundle.putString("fileName", itemId);
            intent.putExtras(bundle);
            setResult(10002, intent);
            quitClass(false);
        } else if (mType.equals("0")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("ClassType", 0);
            bundle.putString("fileName", itemId);
            intent.putExtras(bundle);
            setResult(10002, intent);
            finish();
        } else if (mType.equals("2")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("ClassType", 2);
            bundle.putString("fileName", itemId);
            intent.putExtras(bundle);
            setResult(10002, intent);
            finish();
        }

    }

    /**
     * Only reports the error code in a toast; the class continues.
     */
    @Override
    public void onTICSendOfflineRecordInfo(int errCode, String errMsg) {
        postToast("同步录制信息失败,code:" + errCode);
    }


    /**
     * Only RESULT_OK results are handled; cancelled picks and captures go straight to super.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILE_CHOOSER_RESULT_CODE) {//相册选取图片

                if (null == data) {
                    return;
                }
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                Uri uri_origin = data.getData();

                // From API 24 the content Uri is copied into app storage and the copy's path used;
                // older versions resolve a real path. Either result, even null, goes to
                // onSetBackgroundImage, which ignores an empty path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imgUrlQP = getFilePathFromURI(this, uri_origin);
                } else {
                    imgUrlQP = RealPathFromUriUtils.getRealPathFromUri(this, uri_origin);
                }
                mySettingCallback.onSetBackgroundImage(imgUrlQP);

            } else if (requestCode == FILE_PHOTO_RESULT_CODE) {//拍照
                Log.d("测试", mFilePath + "-------" + mFileName);
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                // Rebuilds the capture path from the two fields jump2Camera set before starting
                // the camera.
                mySettingCallback.onSetBackgroundImage(mFilePath + mFileName);

            } else if (requestCode == 2021) {
                // EasyPhotos returns its picks under "keyOfEasyPhotosResult"; only the first one
                // is used.
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                if (mySettingCallback == null) {
                    mySettingCallback = new MySettingCallback();
                }
                mySettingCallback.onSetBackgroundImage(resultPhotos.get(0).path);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the content behind uri to <files dir>/<millis><last path segment>.jpg and returns
     * that path; the time prefix makes each copy name differ from the previous ones.
     */
    private String getFilePathFromURI(Context context, Uri uri) {
        File rootDataDir = context.getFilesDir();
        String fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File copyFile = new File(rootDataDir + File.separator + fileName + ".jpg");
            copyFile(context, uri, copyFile);
            return copyFile.getAbsolutePath();
        }
        return null;
    }


    /**
     * Example: a Uri path ending in "/media/42" at time t gives "t42", and the caller adds ".jpg".
     * A path without any slash gives t followed by "null".
     */
    private String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return System.currentTimeMillis() + fileName;
    }

    /**
     * Returns silently when the resolver gives no stream; any exception is only printed, which can
     * leave a partial or empty copy behind.
     */
    private void copyFile(Context context, Uri srcUri, File dstFile) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2 KiB chunks and returns the byte total; the finally block closes both buffered
     * wrappers even when a read or write throws, ignoring close errors.
     */
    private int copyStream(InputStream input, OutputStream output) throws Exception, IOException {
        final int BUFFER_SIZE = 1024 * 2;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }


    /**
     * Below API 23 permissions are granted at install time, so nothing is asked. Otherwise only
     * the missing ones of record-audio, camera and write-storage are requested together with
     * request code 1; if none is missing, no request is made.
     */
    protected void checkCameraAndMicPermission() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0] 时,判断是否具有权限；API level 小于23 时，默认已经赋予权限
            return;
        }

        List<String> permissions = new ArrayList<>();
        // 录音权限
        if (!checkPermissionAudioRecorder()) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        // 相机权限
        if (!checkPermissionCamera()) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // 存储权限
        if (!checkPermissionStorage()) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() < 1) return;

        ActivityCompat.requestPermissions(
                this,
                permissions.toArray(new String[0]),
                1);

    }


    /**
     * Each check returns true only for PERMISSION_GRANTED; the three helpers differ only in the
     * permission they test.
     */
    private boolean checkPermissionAudioRecorder() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionCamera() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionStorage() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only request code 1 is handled. At the first denied result, each denied permission for which
     * the system would show a rationale is toasted, then the scan stops; capture restarts whatever
     * the answer, and super is called only for code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 1) {
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    for (int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permissions[i])) {
                                postToast(permissions[i] + " 权限未申请");
                            }
                        }
                    }
                    break;
                }
            }
            // The local camera and microphone started before the answer; start them again now.
            if (!mType.equals("2")) {
                startLocalVideo(mEnableCamera);
                enableAudioCapture(mEnableAudio);
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void onTEBHistroyDataSyncCompleted() {
    }

    /**
     * Holds the activity through a WeakReference, and each handler that touches it first checks
     * for null and does nothing once the activity is gone. Only init, history sync, snapshot and
     * undo/redo status reach the activity; the other callbacks log or do nothing.
     */
    private class MyBoardCallback implements TEduBoardController.TEduBoardCallback {
        WeakReference<TICClassMainActivity> mActivityRef;

        MyBoardCallback(TICClassMainActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        /**
         * Board init is the point at which the render view can be attached, so addBoardView runs
         * from here rather than from onCreate.
         */
        @Override
        public void onTEBInit() {
            TICClassMainActivity activity = mActivityRef.get();

            if (activity != null) {
                activity.addBoardView();
            }
        }


        @Override
        public void onTEBError(int code, String msg) {

        }

        @Override
        public void onTEBWarning(int code, String msg) {

        }

        @Override
        public void onTEBHistroyDataSyncCompleted() {
            TICClassMainActivity activity = mActivityRef.get();

            if (activity != null) {
                activity.onTEBHistroyDataSyncCompleted();
            }
        }

        @Override
        public void onTEBAddBoard(List<String> boardIds, String currentBoardId) {
            TXLog.i(TAG, "onTEBAddBoard:" + currentBoardId);
        }

        @Override
        public void onTEBDeleteBoard(List<String> boardIds, String currentBoardId) {

        }

        @Override
        public void onTEBRefresh() {

        }

        @Override
        public void onTEBGotoBoard(String boardId, String fileId) {

        }

        @Override
        public void onTEBRectSelected() {

        }

        @Override
        public void onTEBSyncData(String data) {

        }

        @Override
        public void onTEBAddImageElement(String path) {

        }

        /**
         * A non-zero code shows a failure tip and stops. On success the PNG is uploaded with type
         * 0, so the file goes up uncompressed and its returned path goes to uploadFiles; the scan
         * broadcast then makes the file visible to the gallery.
         */
        @Override
        public void onTEBSnapshot(String path, int code, String msg) {
            TICClassMainActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            if (code != 0) {
                TipDialog.show(activity, "保存失败", TipDialog.TYPE.ERROR);
                return;
            }
            activity.uploadImage(path, 0);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }

        /**
         * The undo and redo flags are copied into SettingCacheData each time the menu opens, so
         * the dialog shows whether undo and redo are currently possible.
         */
        @Override
        public void onTEBUndoStatusChanged(boolean status) {
            TICClassMainActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.mCanUndo = status;
        }

        @Override
        public void onTEBRedoStatusChanged(boolean status) {
            TICClassMainActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.mCanRedo = status;
        }

        @Override
        public void onTEBAddTranscodeFile(String fileId) {

        }

        @Override
        public void onTEBAddImagesFile(String fileId) {

        }

        @Override
        public void onTEBFileUploadProgress(String fileId, int totalBytes, int uploadBytes, int uploadSpeed, float progress) {
            TXLog.i(TAG, "onTEBFileUploadProgress:" + fileId + " percent:" + progress);
        }

        @Override
        public void onTEBFileUploadStatus(String fileId, int status, int code, String msg) {
            TXLog.i(TAG, "onTEBFileUploadStatus:" + fileId + " status:" + status);
        }

        @Override
        public void onTEBImageStatusChanged(String fileID, String fileURL, int status) {

        }

        @Override
        public void onTEBSwitchFile(String fileId) {

        }

        @Override
        public void onTEBFileTranscodeProgress(String fileId, String url, String businessId, TEduBoardController.TEduBoardTranscodeFileResult result) {

        }

        @Override
        public void onTEBDeleteFile(String fileId) {

        }

        @Override
        public void onTEBGotoStep(int currentStep, int currentBoardSteps) {

        }

        @Override
        public void onTEBBackgroundH5StatusChanged(String fileId, String url, int status) {
            TXLog.i(TAG, "onTEBBackgroundH5StatusChanged:" + fileId + " url:" + url + " status:" + status);
        }

        @Override
        public void onTEBSetBackgroundImage(String url) {

        }

        @Override
        public void onTEBH5FileStatusChanged(String fileId, int status) {

        }

        @Override
        public void onTEBVideoStatusChanged(String url, int currentStatus, float startTime, float duration) {

        }
    }


    /**
     * Appends one entry and passes the same list to the adapter; an empty name means the entry has
     * no sender, as after joining.
     */
    public void updateRecyclerView(String name, String content) {
        Log.d("fsfesfesfesfesfe", name + "----" + content);
        list.add(new MessageBean(name, content));
        messageAdapter.refreshData(list);
    }

    /**
     * 课程结束
     */
    private void roomFinish() {
        // Posts user_id from mitemid, token from mUserSig and culum_id from itemId to Hall/End.
        // State 200 shows the server message and finishes when that tip is dismissed; other states
        // show it as a warning and the screen stays open. Transport errors and bad JSON are only
        // logged.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + mitemid);
        map.put("token", mUserSig);
        map.put("culum_id", "" + itemId);

        String urlend = ConfigURL.HOME_API_URL + "Hall/End";
        OkhttpUtil.okHttpPost(urlend, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d("roomFinish", e.toString() + "");
            }

            @Override
            public void onResponse(String response) throws IOException {
                Log.d("roomFinish", response + "");
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    int state = jsonObject.getInt("state");
                    if (state == 200) {
                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS)
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                });
                    } else {
                        TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.WARNING);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Type 0 sends the file at path unchanged; type 1 decodes and recompresses it through
     * ImageViewTool first; any other value sends a null file. On status 200 the returned tup path
     * goes to uploadFiles for type 0 or uploadFilesQP for type 1.
     */
    public void uploadImage(String path, final int type) {
        File file = null;
        if (type == 0) {
            file = new File(path);
        } else if (type == 1) {
            //压缩
            Bitmap picture = ImageViewTool.getimage(path);
            file = ImageViewTool.compressImage(picture);
        }
        OkGo.<String>post(ConfigURL.HOME_API_URL + "Common/images")
                .tag(this)
                .params("user_id", mitemid)
                .params("token", mUserSig)
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("sfesfesfesp", response.body() + "------");
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            // This endpoint reports success in "status", unlike the others, which
                            // use "state". A reply without the expected keys counts as failed.
                            if (status == 200) {
                                String tup = jsonObject.getString("tup");
                                if (type == 0) {
                                    uploadFiles(tup);
                                } else if (type == 1) {
                                    uploadFilesQP(tup);
                                }
                            } else {
                                TipDialog.show(TICClassMainActivity.this, msg, TipDialog.TYPE.ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TipDialog.show(TICClassMainActivity.this, "上传失败", TipDialog.TYPE.ERROR);
                        }
                    }

                    @Override
                    public void uploadProgress(Progress progress) {
                        super.uploadProgress(progress);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        TipDialog.show(TICClassMainActivity.this, "上传失败", TipDialog.TYPE.ERROR);
                    }
                });
    }


    /**
     * 截图保存
     */
    private void uploadFiles(String callBackPath) {
        // Registers the uploaded snapshot path as text under culum_id; success and server errors
        // show the server's msg, while a transport failure dismisses the wait dialog and shows a
        // toast.
        Map<String, String> map = new HashMap<>();
        String url = ConfigURL.HOME_API_URL + "Index/courseware_images";
        map.put("culum_id", itemId);
        map.put("text", callBackPath);
        try {
            OkhttpUtil.okHttpPost(url, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.d("测试", e.toString());
                    WaitDialog.dismiss();
                    postToast("截图保存失败", true);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        Log.d("测试", response + "----");
                        JSONObject jsonObject = new JSONObject(response);
                        String msg = jsonObject.getString("msg");
                        int state = jsonObject.getInt("state");
                        if (state == 200) {
                            TipDialog.show(TICClassMainActivity.this, msg, TipDialog.TYPE.SUCCESS);
                        } else {
                            TipDialog.show(TICClassMainActivity.this, msg, TipDialog.TYPE.ERROR);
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

    //保存图谱
    private void uploadFilesQP(String callBackPath) {
        // Sends a JSON body such as
        // {"file":[{"img":tup,"name":nameQP}],"culum_id":…,"token":…,"user_id":…}. On state 200 it
        // appends a matching ImageBean to image, refreshes the picker adapter if one exists and
        // clears nameQP, so the next background is not uploaded again; other states keep nameQP
        // set.
        JSONObject jsonObject = new JSONObject();
        JSONObject fileEntry = new JSONObject();
        JSONArray files = new JSONArray();
        try {
            fileEntry.put("img", callBackPath);
            fileEntry.put("name", nameQP);

            files.put(fileEntry);

            jsonObject.put("file", files);
            jsonObject.put("culum_id", itemId);
            jsonObject.put("token", mUserSig);
            jsonObject.put("user_id", mitemid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ConfigURL.HOME_API_URL + "Hall/atlas_add";
        OkhttpUtil.okHttpPostJson(url, jsonObject.toString(), new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                Log.d("测试", "图谱保存失败");
                postToast("图谱保存失败", true);
            }

            @Override
            public void onResponse(String response) throws IOException {
                Log.d("测试", "图谱保存" + response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int state = responseJson.getInt("state");
                    String msg = responseJson.getString("msg");
                    if (state == 200) {
                        TipDialog.show(TICClassMainActivity.this, msg, TipDialog.TYPE.SUCCESS);
                        WebInfoBean.ImageBean chart = new WebInfoBean.ImageBean();
                        chart.setImage(callBackPath);
                        chart.setTitle_image(nameQP);
                        image.add(chart);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        nameQP = null;
                    } else {
                        TipDialog.show(TICClassMainActivity.this, msg, TipDialog.TYPE.ERROR);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes menu dialog and tool button actions on to the board, TRTC and the activity's flags;
     * it has no fields of its own, so every lazily created instance behaves the same.
     */
    class MySettingCallback implements TICMenuDialog.IMoreListener {

        @Override
        public void onEnableAudio(boolean status) {
            mEnableAudio = status;
            enableAudioCapture(mEnableAudio);
        }

        @Override
        public void onSwitchAudioRoute(boolean isSpeaker) {
            mEnableAudioRouteSpeaker = isSpeaker;
            // 0 扬声器，1 听筒
            mTrtcCloud.setAudioRoute(mEnableAudioRouteSpeaker ? 0 : 1);
        }

        @Override
        public void onEnableCamera(boolean status) {
            mEnableCamera = status;
            startLocalVideo(mEnableCamera);
        }

        /**
         * The flag is stored so the next startLocalVideo opens the side chosen here.
         */
        @Override
        public void onSwitchCamera(boolean isFront) {
            mEnableFrontCamera = isFront;
            mTrtcCloud.switchCamera();
        }

        @Override
        public void onSetDrawEnable(boolean enable) {
            mBoard.setDrawEnable(enable);
        }

        @Override
        public void onSyncDrawEnable(boolean enable) {
            mBoard.setDataSyncEnable(enable);
        }

        @Override
        public void onSetToolType(int type) {
            mBoard.setToolType(type);
        }

        @Override
        public void onBrushThin(int progress) {
            mBoard.setBrushThin(progress);
        }

        @Override
        public void onSetTextSize(int progress) {
            mBoard.setTextSize(progress);
        }

        @Override
        public void onSetBrushColor(int color) {
            mBoard.setBrushColor(new TEduBoardController.TEduBoardColor(color));
        }

        @Override
        public void onSetTextColor(int color) {
            mBoard.setTextColor(new TEduBoardController.TEduBoardColor(color));
        }

        @Override
        public void onSetTextStyle(int type) {
            mBoard.setTextStyle(type);
        }

        @Override
        public void onSetBackgroundColore(int color) {
            mBoard.setBackgroundColor(new TEduBoardController.TEduBoardColor(color));
        }

        /**
         * Empty or null paths are ignored. The background is set first with mode 0, then the image
         * is uploaded compressed only while nameQP is set; once a chooser path has been recorded,
         * paths containing "Camera" are also not uploaded. An album pick after naming therefore
         * uploads, and the same pick without a name only sets the background.
         */
        @Override
        public void onSetBackgroundImage(String url) {
            if (TextUtils.isEmpty(url))
                return;
            //设置背景图
            int bkMode = 0;
            mBoard.setBackgroundImage(url, bkMode);
            //上传图谱接口集合
            if (!TextUtils.isEmpty(imgUrlQP)) {
                //本地照片不上传
                if (url.contains("Camera"))
                    return;
                if (nameQP == null)
                    return;
                uploadImage(url, 1);
            } else {
                if (nameQP == null)
                    return;
                uploadImage(url, 1);
            }

        }

        /**
         * Empty or null URLs are ignored; otherwise the page becomes the board background.
         */
        @Override
        public void onSetBackgroundH5(String url) {
            if (TextUtils.isEmpty(url))
                return;
            mBoard.setBackgroundH5(url);
        }

        @Override
        public void onUndo() {
            mBoard.undo();
        }

        @Override
        public void onRedo() {
            mBoard.redo();
        }

        @Override
        public void onClear() {
            mBoard.clear(true);
        }

        @Override
        public void onReset() {
            mBoard.reset();
        }

        @Override
        public void onAddBoard(String s) {
            mBoard.addBoard(s);
        }

        @Override
        public void onDeleteBoard(String s) {
            mBoard.deleteBoard(s);
        }

        @Override
        public void onGotoBoard(String s) {
            mBoard.gotoBoard(s);
        }

        @Override
        public void onPrevStep() {
            mBoard.prevStep();
        }

        @Override
        public void onNextStep() {
            mBoard.nextStep();
        }

        @Override
        public void onPrevBoard() {
            mBoard.prevBoard();
        }

        @Override
        public void onNextBoard() {
            mBoard.nextBoard();
        }

        @Override
        public void onScale(int scale) {
            mBoard.setBoardScale(scale);
        }

        @Override
        public void onSetRatio(String ratio) {
            //ratio例如"4:3"
            mBoard.setBoardRatio(ratio);
        }

        @Override
        public void onSetFitMode(int mode) {
            mBoard.setBoardContentFitMode(mode);
        }

        /**
         * Starts a transcode of the given path with no callback; any progress arrives through
         * onTEBFileTranscodeProgress.
         */
        @Override
        public void onTransCodeFile(String path) {
            mBoard.applyFileTranscode(path, null);
        }

        @Override
        public void onDeleteFile(String fileId) {
            mBoard.deleteFile(fileId);
        }

        @Override
        public void onGotoFile(String fileId) {
            mBoard.switchFile(fileId);
        }
    }

    /**
     * Tears down in order: local capture, board view, listener registrations, then the countdown,
     * whose ticks would otherwise keep writing to tvCountDown after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unInitTrtc();

        removeBoardView();

        mTicManager.removeIMMessageListener(this);
        mTicManager.removeIMStatusListener(this);
        mTicManager.removeEventListener(this);
        if (classTimer != null) {
            classTimer.cancel();
            classTimer = null;
        }
    }

}
