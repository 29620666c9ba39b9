/*
 * Shows one course lesson: it loads a local web page for the course into a container, fetches the
 * lesson's play info, and then either shows a cover with a countdown or status text, or plays the
 * video after a watch-permission check. Two one-second timers share the activity's state. The talk
 * timer polls chat messages and pushes them into the player as on-screen comments while that
 * overlay is open. The lesson timer polls the lesson status and switches between cover and
 * playback when it changes. leaveLiveRoom stops both timers, resets the player and reports the
 * leave; both onDestroy and a lesson switch call it.
 */
package com.garvanex.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerVideoId;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.player.server.VideoDataMgr;
import com.tencent.liteav.demo.player.superplayer.VideoModel;
import com.tencent.liteav.demo.player.utils.SharePreferenceUtils;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveConstants;
import com.garvanex.rest.core.RestFactory;
import com.garvanex.rest.core.Result;
import com.garvanex.rest.entity.LiveLesson;
import com.garvanex.rest.entity.Talk;
import com.garvanex.rest.entity.TalkDate;
import com.garvanex.rest.entity.TalkMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//课程直播/点播播放页面
public class LivePlayerActivity extends WebBaseActivity implements View.OnClickListener, SuperPlayerView.OnSuperPlayerViewCallback {

    private static final String TAG           = "LivePlayerActivity";

    /**
     * Request code passed with the runtime permission request in checkPermission; the grant result
     * is not handled in this class.
     */
    private static final int    REQUEST_CODE_QR_SCAN = 100;
    /**
     * Created in initView before any other use; nearly every method, including both timers' tasks,
     * depends on it being non-null.
     */
    private SuperPlayerView     mSuperPlayerView;
    /**
     * Counter used only to number the titles built in playNewVideo; initData resets it to 0.
     */
    private int                 mVideoCount;
    private RelativeLayout      mRelativeMaskOne;//遮罩
    private RelativeLayout      mRelativeMaskTwo;
    private TextView            mTextOne;
    private TextView            mTextTwo;
    private static final String KEY_GUIDE_ONE    = "is_guide_one_finish";        //第一个引导界面
    private static final String KEY_GUIDE_TWO    = "is_guide_two_finish";        //第二个引导界面
    private ImageView           mImageShare;                                    //分享图标
    private RelativeLayout      mCoverLayout;
    private TextView            tvCoverText1View;                               //封面文字
    private TextView            tvCoverText2View;                               //封面数字
    private static final String DEFAULT_IMAGHOLDER = "http://xiaozhibo-10055601.file.myqcloud.com/coverImg.jpg";
    private BottomSheetLayout   bottomSheetLayout;
    /**
     * Set from the network callbacks in openPlayer and openPlayerByLessonId; null until the first
     * response arrives, so methods that read it must run after that.
     */
    private LiveLesson liveLesson;
    private Context mContext;
    /**
     * Last status applied, by displayLiveLesson or the status poller.
     */
    private Integer liveStatus;
    private Timer talkTimer;
    private Timer lessonTimer;
    /**
     * Seconds left before a waiting lesson starts. waitStart seeds it from the lesson's countdown,
     * and the status poller decrements it once per tick while the status is 0.
     */
    public Integer downTime;

    /**
     * Used for the availability check and the actual share in onClick; its receiver is
     * unregistered in onDestroy.
     */
    private WechatShareManager mShareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.superplayer_activity_live_player);
        mContext = this;
        mShareManager = WechatShareManager.getInstance(this);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        checkPermission();
        initView();
        initData();

        Intent param = getIntent();
        if(param != null){
            //获取课程ID
            String courseId = param.getStringExtra("CourseId");
            // Both early returns here also skip starting the talk timer below, so with no course
            // id or no type nothing is polled.
            if(TextUtils.isEmpty(courseId)) return;
            //获取Web页面类型
            String type = param.getStringExtra("type");
            if(type == null || type.isEmpty()) return;
            // Defaults to 0 when the intent carries no reload flag; passed through to initWebView
            // unchanged.
            Integer isReload = param.getIntExtra("reload", 0);
            // The course id and type become query values of a hash route inside the bundled web
            // page.
            String url = "file:///android_asset/www/index.html#/pages/course/detail?id="+courseId+"&liveType="+type;
            LinearLayout webView = findViewById(R.id.liveWebView);
            initWebView(webView, url, isReload);
            //打开视频播放器
            openPlayer(courseId);
        }

        // The talk timer starts here, and again on each lesson switch.
        if (talkTimer==null){
            talkTimer = initTalkTimer();
        }

    }

    /**
     * Types 0 and 3 follow the live status: status 0 shows the countdown cover, 1 and 3 play, 2
     * shows the ended text, and 4 shows the waiting-for-teacher text. Any other type plays
     * immediately. Returns silently if no lesson is loaded yet.
     */
    private void displayLiveLesson(){
        if(liveLesson == null) return;
        // liveStatus is recorded only for these two types, so the poller's change check compares
        // against the status applied here.
        if(liveLesson.getType() == 0 || liveLesson.getType() == 3){    //直播或者连播
            liveStatus = liveLesson.getLiveStatus();
            switch (liveLesson.getLiveStatus()){
                case 0:
                    waitStart();
                    break;
                case 1:
                    play();
                    break;
                case 2:
                    showCoverText("已结束", null);
                    break;
                case 3:
                    play();
                    break;
                case 4:
                    showCoverText("老师正在赶来，如果有疑问请联系管理员", "电话：000-00000000");
                    break;
            }
            // Only statuses that can still change are polled; for 2 (ended) and 3 no poller is
            // started.
            if(liveLesson.getLiveStatus() ==0||
                    liveLesson.getLiveStatus()==1 ||
                    liveLesson.getLiveStatus()==4
                    ) liveStatusTimer();
        }else{
            // Non-live types skip the status logic and never start the poller.
            play();
        }
    }

    /**
     * Polls every second, starting after one second, on the Timer's own thread, so the blocking
     * network call in getLessonStatus does not run on the UI thread. UI changes are posted back
     * with runOnUiThread. The null check at the top means repeated calls from displayLiveLesson
     * keep a single poller.
     */
    private void liveStatusTimer() {
        if(lessonTimer != null) return;
        lessonTimer = new Timer();
        lessonTimer.schedule(new TimerTask() {
            public void run() {
                // Blocking call; it must stay on this background thread.
                final Integer status = getLessonStatus();
                // A failed request skips the tick entirely, so the countdown does not advance on a
                // failed poll.
                if(status==-1) return;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(status==0){
                            // For example, downTime 3661 becomes 3660 and is shown as 0天1时1分0秒; at
                            // 0 or below the label keeps its last text.
                            downTime--;
                            if(downTime > 0){
                                String text = covertDate(downTime);
                                tvCoverText2View.setText(text);
                            }
                        }else{
                            // Acts only when the polled status differs from the last one applied,
                            // so play() or the cover is not re-applied every second while
                            // the status stays the same.
                            if(liveStatus == status) return;
                            liveStatus = status;
                            switch (status){
                                case 1:
                                    play();
                                    break;
                                case 2:
                                    showCoverText("已结束", null);
                                    break;
                                case 3:
                                    play();
                                    break;
                                case 4:
                                    showCoverText("老师正在赶来，如果有疑问请联系管理员", "电话：000-00000000");
                                    break;
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Executes the request synchronously and maps every failure to -1: a non-2xx HTTP response, an
     * IOException, or a body code other than 200. Otherwise it returns the status carried in the
     * body.
     */
    private Integer getLessonStatus(){
        Result<Integer> data;
        Call<Result<Integer>> call = RestFactory.getInstance().getHttpService().getLessonStatus();
        Response<Result<Integer>> response = null;
        try {
            response = call.execute();
            if (!response.isSuccessful()) return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        data = response.body();
        // The body code is a separate success flag from the HTTP status; both must pass.
        if (data.getCode() != 200) return -1;
        return data.getData();
    }

    private void enterLiveRoom() {
        if(liveLesson != null && liveLesson.getId() == null){
        }
    }

    /**
     * Builds and starts a one-second repeating task and returns the Timer so the caller can cancel
     * it later. Each tick asks the server for messages from the current GMT time and sends each
     * returned message into the player as an on-screen comment. The request is asynchronous, so
     * slow responses from several ticks can overlap.
     */
    private Timer initTalkTimer(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            // One request object is shared by all ticks of this timer; each tick overwrites its
            // last-get date before sending.
            TalkDate talkDate = new TalkDate();

            public void run() {
                // Nothing is requested while the on-screen comment overlay is closed, so messages
                // from those seconds are not fetched later.
                if(!mSuperPlayerView.isOpenDanmu()) return;

                // Turns the formatted time into yyyy-MM-ddTHH:mm:ss by swapping the space for a T.
                String lastDate = localToGMT(new Date()).replace(" ", "T");
                talkDate.setLastGetDate(lastDate);
                Call<Result<Talk>> call = RestFactory.getInstance().getHttpService().getTalk(talkDate);
                call.enqueue(new Callback<Result<Talk>>() {
                    public void onResponse(Call<Result<Talk>> call, Response<Result<Talk>> response) {
                        Result<Talk> result = response.body();
                        if(result == null) return;
                        if (result.getCode() != 200) {
                            showToast(result.getMsg());
                        } else {
                            // Sends the messages in the order the server lists them.
                            for(TalkMessage msg : result.getData().getTalkList()){
                                mSuperPlayerView.sendDMMessage(msg.getMessage());
                            }
                        }
                    }

                    public void onFailure(Call<Result<Talk>> call, Throwable t) {
                        Log.i("hwf", "getLessonPlayInfo failure");
                    }
                });

                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }

            // Formats the instant as yyyy-MM-dd HH:mm:ss in GMT with English digits. Returns null
            // for a null date, or if formatting throws.
            private String localToGMT(Date date){
                SimpleDateFormat sdf  =  new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                if(date != null){
                    String time = null;
                    try {
                        long ts = date.getTime();
                        // The formatter's zone decides the output, so the device's local zone
                        // plays no part in the result.
                        TimeZone tz = TimeZone.getTimeZone("GMT00:00");
                        sdf.setTimeZone(tz);
                        time = sdf.format(ts);
                    }   catch  (Exception e)  {
                        e.printStackTrace();
                    }
                    return time;
                }  else  {
                    return null;
                }
            }

        }, 1000,1000);
        return timer;
    }

    /**
     * Cancels and clears both timers so new ones can be started later. The null checks make a
     * second call harmless. The leave is reported only when a lesson with an id is loaded.
     */
    private void leaveLiveRoom() {
        //1.关闭计时器
        if(talkTimer != null){
            talkTimer.cancel();
            talkTimer = null;
        }
        if(lessonTimer != null){
            lessonTimer.cancel();
            lessonTimer = null;
        }
        //2.非悬浮窗模式下重置播放器
        if(mSuperPlayerView.getPlayMode() != 3){
            // In mode 3 the player keeps running in its floating window, so it is not reset.
            mSuperPlayerView.resetPlayer();
        }
        //3.上报离开
        if(liveLesson != null && liveLesson.getId() != null){
            // Hides the cover before the async report; the report's outcome only ever produces a
            // toast.
            mCoverLayout.setVisibility(View.INVISIBLE);
            Call<Result> call = RestFactory.getInstance().getHttpService().leaveClass(liveLesson.getId());
            call.enqueue(new Callback<Result>() {
                public void onResponse(Call<Result> call, Response<Result> response) {
                    Result result = response.body();
                    if(result == null) return;
                    if (result.getCode() != 200) showToast(result.getMsg());
                }

                public void onFailure(Call<Result> call, Throwable t) {
                    Log.i("hwf", "getLessonPlayInfo failure");
                }
            });
        }
    }

    /**
     * Loads the lesson image as a bitmap sized to the player view's current width and height and
     * sets it as the cover background. onClick later reads that background for the share.
     */
    private void  loadCover(){
        if(liveLesson != null && liveLesson.getImage() != null) {

            int width = mSuperPlayerView.getWidth();
            int height = mSuperPlayerView.getHeight();
            Glide.with(mContext)
                    .load(liveLesson.getImage())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Below API 16 the bitmap is loaded but never applied, so the cover
                            // keeps its layout background.
                            BitmapDrawable bd = new BitmapDrawable(resource);
                            // setBackground 需要 API 16 及以上
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mCoverLayout.setBackground(bd);
                            }
                        }
                    });
        }
    }

    /**
     * Hides the player and shows the cover with two lines; a null second line clears that label.
     */
    private void showCoverText(String text1, String text2){
        mCoverLayout.setVisibility(View.VISIBLE);
        mSuperPlayerView.setVisibility(View.GONE);
        tvCoverText1View.setText(text1);
        tvCoverText2View.setText(text2);
    }
    
    /**
     * Requires liveLesson with a start time and countdown. It also seeds downTime, which the
     * status poller counts down from.
     */
    private void waitStart(){
        mCoverLayout.setVisibility(View.VISIBLE);
        mSuperPlayerView.setVisibility(View.GONE);
        // Shows the start time as month-day hour:minute in the device's default zone and locale.
        String text1 = String.format("距离%s直播开始还有", new SimpleDateFormat("MM-dd HH:mm").format(liveLesson.getStartTime()));
        downTime = liveLesson.getCountdown();
        String text2 = covertDate(liveLesson.getCountdown());
        showCoverText(text1, text2);
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds. For example, 90061 gives 1
     * day (86400), leaving 3661, then 1 hour (3600), leaving 61, then 1 minute and 1 second:
     * 1天1时1分1秒. Negative input gives negative parts.
     */
    private String covertDate(int date){
        int days = date/86400;
        date = date%86400;
        int hours = date/3600;
        date= date%3600;
        int minute = date/60;
        int second = date%60;
        return String.format("%d天%d时%d分%d秒", days, hours, minute, second);
    }

    /**
     * Shows the player at once, then asks the server for the lesson's play source. A non-200 code
     * or an empty source shows the purchase toast instead of playing. A failure is only logged,
     * which leaves the player visible but empty.
     */
    private void play(){
        // Without an id nothing changes, so the cover stays as it was.
        if(liveLesson.getId() == null) return;
        mCoverLayout.setVisibility(View.GONE);
        mSuperPlayerView.setVisibility(View.VISIBLE);

        Call<Result<String>> call = RestFactory.getInstance().getHttpService().getWatchPermission(liveLesson.getId());
        call.enqueue(new Callback<Result<String>>() {
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                Result<String> result = response.body();
                if(result == null) return;
                if (result.getCode() != 200) {
                    showToast("请购买该课程再观看，谢谢！");
                } else {
                    String data = result.getData();
                    if(data == null || data.isEmpty()){
                        showToast("请购买该课程再观看，谢谢！");
                    }else {
                        //设置播放器地址
                        final VideoModel videoModel = new VideoModel();
                        videoModel.appid = LiveApplication.LIVE_APPID;
                        videoModel.duration = liveLesson.getDuration();
                        // Any source containing http is used as a direct URL; anything else is
                        // treated as a file id, which playVideoModel resolves through videoId.
                        if(data.contains("http")) {
                            videoModel.videoURL = data;
                        }else{
                            videoModel.fileid = data;
                        }
                        videoModel.title = liveLesson.getName();
                        //设置播放器封面
                        videoModel.placeholderImage = liveLesson.getImage();
                        playVideoModel(videoModel);
                    }
                }
            }

            public void onFailure(Call<Result<String>> call, Throwable t) {
                Log.i("hwf", "getLessonPlayInfo failure");
            }
        });
    }

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * 校验所有权限
     */
    private void checkPermission() {
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            /**
             * 逐个判断你要的权限是否已经通过
             * 如果没有添加到permission
             * 添加多个程序一起请求
             */
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // All missing permissions go out in a single request, so the user sees them together.
            if (permissions.size() != 0) {
                requestPermissions(permissions.toArray(new String[0]),
                        REQUEST_CODE_QR_SCAN);
            }
        }
    }

    /**
     * 初始化所有View
     */
    private void initView() {
        //菜单
        mImageShare = findViewById(R.id.superplayer_iv_share);
        // The player's share icon and the page's share button share the same handler branch in
        // onClick.
        mImageShare.setOnClickListener(this);
        //后退
        LinearLayout back = findViewById(R.id.llLiveBack);
        back.setOnClickListener(this);
        //分享
        ImageButton btnShare = findViewById(R.id.ibLiveShare);
        btnShare.setOnClickListener(this);

        mSuperPlayerView = findViewById(R.id.superVodPlayerView);
        // Registers this activity for the player's float-window and back-button callbacks
        // implemented below.
        mSuperPlayerView.setPlayerViewCallback(this);

        mCoverLayout = findViewById(R.id.coverLayout);

        bottomSheetLayout = findViewById(R.id.bottomsheet);
        tvCoverText1View = findViewById(R.id.tvLiveBegin);
        tvCoverText2View = findViewById(R.id.tvLiveTime);

        //初始化引导层
        initNewGuideLayout();
    }

    /**
     * 点击事件
     *
     * @param v 系统参数View
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The share branch opens a bottom sheet of matching
        // share targets when the availability check passes, and shows an install prompt otherwise.
        int id = v.getId();
        //小悬浮窗播放点击返回
        if (id == R.id.superplayer_iv_back) {
            showFloatWindow();
        } else if (id == R.id.llLiveBack) {
            finish();
        } else if(id == R.id.ibLiveShare || id == R.id.superplayer_iv_share) {
            if(mShareManager.isWeixinAvilible()){
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_TEXT, "123");
                send.setType("text/plain");
                IntentPickerSheetView intentPickerSheet = new IntentPickerSheetView(getApplication(),
                        send, "分享到...", new IntentPickerSheetView.OnIntentPickedListener() {
                    public void onIntentPicked(IntentPickerSheetView.ActivityInfo activityInfo) {
                        bottomSheetLayout.dismissSheet();
                        // The picked target is not used; any choice runs the same share with the
                        // current lesson and the cover background, which stays null if loadCover
                        // never set it.
                        mShareManager.shareToWXapp(liveLesson, mCoverLayout.getBackground());
                    };
                });
                // Keeps only targets whose package starts with com.tencent.mm and drops the one
                // whose label contains the add-to-favorites text.
                intentPickerSheet.setFilter(new IntentPickerSheetView.Filter() {
                    public boolean include(IntentPickerSheetView.ActivityInfo info) {
                        String name = info.componentName.getPackageName();
                        if(info.label.contains("添加到微信收藏")) return false;
                        return name.startsWith("com.tencent.mm");
                    }
                });
                // Sorts by label in descending order, because o2 is compared to o1.
                intentPickerSheet.setSortMethod(new Comparator<IntentPickerSheetView.ActivityInfo>() {
                    public int compare(IntentPickerSheetView.ActivityInfo o1, IntentPickerSheetView.ActivityInfo o2) {
                        return o2.label.compareTo(o1.label);
                    }
                });
                bottomSheetLayout.showWithSheetView(intentPickerSheet);
            }
            else{
                showToast("您还没有安装微信，请先安装微信客户端");
            }
        }
    }

    /**
     * 初始化提示布局
     */
    private void initNewGuideLayout() {
        //第一层Mask 屏蔽所有点击事件
        mRelativeMaskOne = findViewById(R.id.superplayer_small_rl_mask_one);
        // Returning true consumes every touch, so nothing beneath a visible mask reacts until its
        // button is pressed.
        mRelativeMaskOne.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //第二层Mask 屏蔽所有点击事件
        mRelativeMaskTwo = findViewById(R.id.superplayer_small_rl_mask_two);
        mRelativeMaskTwo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mTextOne = findViewById(R.id.superplayer_small_tv_btn1);
        mTextTwo = findViewById(R.id.superplayer_small_tv_btn2);
        //判断Preference数据,给出是否显示
        final SharedPreferences prefs = SharePreferenceUtils.newInstance(this, "xhb_live_player_guide_setting");
        boolean isGuideOneFinish = SharePreferenceUtils.getBoolean(prefs, KEY_GUIDE_ONE);
        boolean isGuideTwoFinish = SharePreferenceUtils.getBoolean(prefs, KEY_GUIDE_TWO);
        // Three stored states: neither done shows mask one; one done but not two shows mask two;
        // both done hides mask one and leaves mask two as the layout defines it.
        if (isGuideOneFinish) {
            mRelativeMaskOne.setVisibility(View.GONE);
            if (!isGuideTwoFinish) {
                mRelativeMaskTwo.setVisibility(View.VISIBLE);
            }
        } else {
            //显示出第一层引导层
            mRelativeMaskOne.setVisibility(View.VISIBLE);
            mRelativeMaskTwo.setVisibility(View.GONE);
        }
        // Finishing step one moves to step two and records that split, so the next launch resumes
        // at mask two.
        mTextOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRelativeMaskOne.setVisibility(View.GONE);
                mRelativeMaskTwo.setVisibility(View.VISIBLE);
                SharePreferenceUtils.putBoolean(prefs, KEY_GUIDE_ONE, true);
                SharePreferenceUtils.putBoolean(prefs, KEY_GUIDE_TWO, false);
            }
        });
        // Finishing step two hides both masks and marks both steps done, so neither appears on
        // later launches.
        mTextTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRelativeMaskOne.setVisibility(View.GONE);
                mRelativeMaskTwo.setVisibility(View.GONE);
                SharePreferenceUtils.putBoolean(prefs, KEY_GUIDE_ONE, true);
                SharePreferenceUtils.putBoolean(prefs, KEY_GUIDE_TWO, true);
            }
        });
    }

    /**
     * 初始化数据操作
     */
    private void initData() {
        initSuperVodGlobalSetting();
        mVideoCount = 0;
        // The player SDK needs the app id before playback; playNewVideo sets it again for some
        // hosts.
        TXLiveBase.setAppID(LiveApplication.LIVE_APPID.toString());
    }

    /**
     * Writes into the shared global config instance, so these values apply to every player view in
     * the process, not only this one.
     */
    private void  initSuperVodGlobalSetting(){
        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        // 开启悬浮窗播放
        prefs.enableFloatWindow = true;
        // 设置悬浮窗的初始位置和宽高
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();
        rect.x = 0;
        rect.y = 0;
        rect.width = 810;
        rect.height = 540;
        // Floating window at the top-left corner, 810 by 540.
        prefs.floatViewRect = rect;
        // 最多缓存5个视频
        prefs.maxCacheItem = 5;
        prefs.enableHWAcceleration = true;
        prefs.renderMode = TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION;
        prefs.playShiftDomain = "liteavapp.timeshift.qcloud.com";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only in play state 1 does the player resume, and only then does it leave float-window
        // mode 3 for mode 1.
        if (mSuperPlayerView.getPlayState() == 1) {
            Log.i(TAG, "onResume state :" + mSuperPlayerView.getPlayState());
            mSuperPlayerView.onResume();
            // 从悬浮窗模式切回窗口模式
            if (mSuperPlayerView.getPlayMode() == 3) {
                mSuperPlayerView.requestPlayMode(1);
            }
        }
        // 全屏模式下隐藏系统栏
        if (mSuperPlayerView.getPlayMode() == 2) {
            // Mode 2 is full screen; the system bars are hidden again each time the activity
            // returns to the foreground.
            View decorView = getWindow().getDecorView();
            if (decorView == null) {
                return;
            }
            // Below API 19 the immersive flag is not available, so the bars are hidden without it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * Pairs with onResume: in mode 3 the player keeps playing in its floating window while the
     * activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause state :" + mSuperPlayerView.getPlayState());
        // 悬浮窗模式下不暂停
        if (mSuperPlayerView.getPlayMode() != 3) {
            mSuperPlayerView.onPause();
        }
    }

    /**
     * Order matters: leaveLiveRoom stops the timers whose tasks call the player, then the player
     * is released, then the shared video data listener is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareManager.unRegReceiver(this);
        leaveLiveRoom();
        mSuperPlayerView.release();
        VideoDataMgr.getInstance().setGetVideoInfoListListener(null);
    }

    /**
     * 播放器分装类SuperPlayerView播放
     *
     * @param model 播放数据类VideoModel
     */
    private void playVideoModel(VideoModel model) {
        // Chooses the source in order: a txsuperplayer play_vod URL is handed to
        // playSuperPlayerVideo; any other URL plays directly along with its optional
        // alternate-quality URLs; otherwise a file id plays through videoId. With neither a URL
        // nor a file id, a model holding only the app id is played.
        SuperPlayerModel playerModel = new SuperPlayerModel();
        playerModel.appId = model.appid;
        if (!TextUtils.isEmpty(model.videoURL)) {
            // This branch returns early, so its player model is built separately and the one
            // created above is dropped.
            if (isSuperPlayerVideo(model)) {
                // 解析查询参数
                playSuperPlayerVideo(model);
                return;
            } else {
                playerModel.title = model.title;
                playerModel.url = model.videoURL;
                playerModel.multiURLs = new ArrayList<>();
                if (model.multiVideoURLs != null) {
                    for (VideoModel.VideoPlayerURL url : model.multiVideoURLs) {
                        playerModel.multiURLs.add(new SuperPlayerModel.SuperPlayerURL(url.url, url.title));
                    }
                }
            }
        } else if (!TextUtils.isEmpty(model.fileid)) {
            playerModel.videoId = new SuperPlayerVideoId();
            playerModel.videoId.fileId = model.fileid;
        }
        mSuperPlayerView.playWithModel(playerModel);
    }

    /**
     * 解析 txsuperplayer:// 地址中的 appId、fileId、psign 并播放
     *
     * @param model 播放数据类VideoModel
     */
    private boolean playSuperPlayerVideo(VideoModel model) {
        // Reads appId, fileId and psign from the URL's query. An empty appId becomes 0. A
        // non-numeric appId throws, nothing is played, and false is returned; missing fileId or
        // psign values become empty strings.
        SuperPlayerModel playerModel = new SuperPlayerModel();
        String param = model.videoURL;
        boolean isValid = false;
        try {
            String appIdStr = getValueByName(param, "appId");
            playerModel.appId = appIdStr.equals("") ? 0 : Integer.valueOf(appIdStr);
            SuperPlayerVideoId videoId = new SuperPlayerVideoId();
            videoId.fileId = getValueByName(param, "fileId");
            videoId.pSign = getValueByName(param, "psign");
            playerModel.videoId = videoId;
            mSuperPlayerView.playWithModel(playerModel);
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * 重置播放器并关闭页面
     */
    private void showFloatWindow() {
        mSuperPlayerView.resetPlayer();
        finish();
    }

    /**
     * 是否为 txsuperplayer://play_vod 地址
     *
     * @param model 播放数据类VideoModel
     * @return true是，false否
     */
    private boolean isSuperPlayerVideo(VideoModel model) {
        // A plain prefix test, so any text after play_vod, including its query, still matches.
        String regex = "txsuperplayer://play_vod";
        if (model.videoURL.startsWith(regex)) {
            return true;
        }
        return false;
    }

    /**
     * 获取url中的查询参数值
     *
     * @param param url
     * @param name  参数
     * @return 返回数据
     */
    private String getValueByName(String param, String name) {
        // Takes the text after the first question mark, or the whole string if there is none,
        // splits it on ampersands and returns the first pair starting with the name and an equals
        // sign. For example, "x?appId=1&fileId=ab" with fileId gives "ab"; a missing name gives
        // "". No URL decoding is done.
        int idx = param.indexOf("?");
        if (idx != -1) {
            param = param.substring(idx + 1);
        }
        String[] _param = param.split("&");
        for (String str : _param) {
            if (str.startsWith(name + "=")) {
                // replace removes every occurrence of name=, not only the leading one, so a value
                // that itself contains that text is shortened too.
                return str.replace(name + "=", "");
            }
        }
        return "";
    }


    /**
     * Builds a VideoModel titled with the test-video string plus the running count, using the
     * given URL and the default placeholder image.
     */
    private void playNewVideo(String url) {
        mVideoCount++;

        final VideoModel videoModel = new VideoModel();
        videoModel.title = getString(R.string.superplayer_test_video) + mVideoCount;
        videoModel.videoURL = url;
        videoModel.placeholderImage = DEFAULT_IMAGHOLDER;
        videoModel.appid = LiveApplication.LIVE_APPID;
        // For URLs on this host, three quality entries are derived from one .flv address. For
        // example, a/live.flv yields a/live.flv, a/live_900.flv and a/live_550.flv, in that order.
        if (!TextUtils.isEmpty(videoModel.videoURL) && videoModel.videoURL.contains("liteavapp.qcloud.com")) {
            TXLiveBase.setAppID(LiveApplication.LIVE_APPID.toString());
            videoModel.multiVideoURLs = new ArrayList<>(3);
            videoModel.multiVideoURLs.add(new VideoModel.VideoPlayerURL(getString(R.string.superplayer_definition_super), videoModel.videoURL));
            videoModel.multiVideoURLs.add(new VideoModel.VideoPlayerURL(getString(R.string.superplayer_definition_high), videoModel.videoURL.replace(".flv", "_900.flv")));
            videoModel.multiVideoURLs.add(new VideoModel.VideoPlayerURL(getString(R.string.superplayer_definition_standard), videoModel.videoURL.replace(".flv", "_550.flv")));
        }
        if (!TextUtils.isEmpty(videoModel.videoURL) && videoModel.videoURL.contains("3891.liveplay.myqcloud.com")) {
            TXLiveBase.setAppID(LiveApplication.LIVE_APPID.toString());
        }

    }


    /**
     * 使用 Intent 中的 appId、fileId、psign 播放外部视频
     */
    private void playExternalVideo() {
        // Reads the three values from the launch intent; a missing extra arrives as null.
        Intent extras = getIntent();
        String appId = extras.getStringExtra("appId");
        String fileId = extras.getStringExtra("fileId");
        String psign = extras.getStringExtra("psign");
        playExternalVideo(appId, fileId, psign);
    }

    /**
     * 播放外部视频地址
     *
     * @param url 需要播放的url地址
     */
    private void playExternalVideo(String url) {
        // URLs carrying this protocol marker are rebuilt from their query values; any other URL
        // goes straight to playNewVideo.
        if (url.contains("protocol=v4vodplay")) {
            Uri uri = Uri.parse(url);
            String appId = uri.getQueryParameter("appId");
            String fileId = uri.getQueryParameter("fileId");
            String psign = uri.getQueryParameter("psign");
            playExternalVideo(appId, fileId, psign);
        } else {
            playNewVideo(url);
        }
    }

    /**
     * 拼接 txsuperplayer 地址并播放
     *
     * @param appId  appid信息
     * @param fileId fileId信息
     * @param psign  psign信息
     */
    private void playExternalVideo(String appId, String fileId, String psign) {
        String videoURL = "txsuperplayer://play_vod?appId=" + appId + "&fileId=" + fileId + "&psign=" + psign;
        Log.d(TAG, "playExternalVideo: videoURL -> " + videoURL);
        playNewVideo(videoURL);
    }

    @Override
    public void onClickFloatCloseBtn() {
        // Resets the player before finishing, so the floating window stops along with the page.
        mSuperPlayerView.resetPlayer();
        finish();
    }

    @Override
    public void onClickSmallReturnBtn() {
        showFloatWindow();
    }

    @Override
    public void onStartFloatWindowPlay() {
        // Opens the home screen in a new task, sending this activity to the background while the
        // floating window keeps playing; onPause skips pausing in that mode.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    public void onStartFullScreenPlay(){

    }
    public void onStopFullScreenPlay(){

    }

    /**
     * Fetches the latest lesson of the course and, on success, loads the cover and then applies
     * the lesson status. Loading the cover first means the share action can read its background
     * once it arrives.
     */
    private void openPlayer(String courseId) {
        Call<Result<LiveLesson>> call = RestFactory.getInstance().getHttpService().getLastLessonPlayInfo(courseId);
        call.enqueue(new Callback<Result<LiveLesson>>() {
            public void onResponse(Call<Result<LiveLesson>> call, Response<Result<LiveLesson>> response) {
                Result<LiveLesson> result = response.body();
                if(result == null) return;
                if (result.getCode() != 200) {
                    showToast(result.getMsg());
                } else {
                    // Assigned before the UI task is posted, so loadCover and displayLiveLesson
                    // both see the new lesson.
                    liveLesson = result.getData();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            //1.加载封面
                            loadCover();
                            //2.显示课程
                            displayLiveLesson();
                        }
                    });
                }
            }

            public void onFailure(Call<Result<LiveLesson>> call, Throwable t) {
                Log.i("hwf", "getLessonPlayInfo failure");
            }
        });
    }

    /**
     * Switches the page to another lesson by its id. On success the current lesson is left, the
     * talk timer restarts, and the status logic runs again for the new lesson; a non-200 code
     * shows the server message and keeps the current lesson.
     */
    public void openPlayerByLessonId(String id) {
        Call<Result<LiveLesson>> call = RestFactory.getInstance().getHttpService().getLessonPlayInfo(id);
        call.enqueue(new Callback<Result<LiveLesson>>() {
            public void onResponse(Call<Result<LiveLesson>> call, Response<Result<LiveLesson>> response) {
                Result<LiveLesson> result = response.body();
                if(result == null) return;
                if (result.getCode() != 200) {
                    showToast(result.getMsg());
                } else {
                    // Leaves the current lesson first so its timers stop and its leave is reported
                    // while liveLesson still holds the old id, then starts the talk timer again for
                    // the new lesson; the cover is not reloaded for the new lesson.
                    leaveLiveRoom();
                    talkTimer = initTalkTimer();
                    liveLesson = result.getData();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            displayLiveLesson();
                        }
                    });
                }
            }

            public void onFailure(Call<Result<LiveLesson>> call, Throwable t) {
                Log.i("hwf", "getLessonPlayInfo failure");
            }
        });
    }


    /**
     * Height of the web container in pixels, which is 0 until layout has run.
     */
    public int getHeight(){
        LinearLayout webView = findViewById(R.id.liveWebView);
        return webView.getHeight();
    }
}
