/*
 * Runs LivePlayerActivity against a CourseBackend mock server. It covers the countdown and cover
 * before a live lesson, playback once paid and live, the unpaid toast, recorded file ids,
 * switching lessons through the page bridge, error statuses, bullet comments, an unknown course
 * and WeChat sharing. A latch holds every backend answer until the activity is set up, and each
 * request path is logged so tests can count requests or fail them by prefix.
 */
package com.garvanex.live;

import static com.garvanex.live.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.garvanex.backend.CourseBackend;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    /**
     * One hour in milliseconds, used to put lesson start times and talk times in the future or the
     * past.
     */
    private static final long HOUR = 3600_000;
    private CourseBackend backend;
    private ActivityController<LivePlayerActivity> controller;
    private LivePlayerActivity activity;

    /**
     * A fresh latch is made on every open(), so a second activity in the same test is also held
     * until its own setup ends.
     */
    private CountDownLatch laidOut;
    /** The paths asked for, in order; the backend answers HTTP 500 to those that start with failing. */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because the test thread sets it while the server's dispatcher thread reads it.
     */
    private volatile String failing;

    /** The backend answers once the page is laid out: the cover is loaded at the player's size. */
    @Before
    public void startBackend() throws Exception {
        // The override adds the wait, the path log and the forced 500s, then falls back to
        // CourseBackend's own dispatch.
        backend = new CourseBackend("mch") {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // Blocks the server thread until open() counts the latch down; dispatch cannot
                    // throw InterruptedException, so it is rethrown unchecked.
                    laidOut.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // Logged before the 500 check, so failed requests are still visible to answered()
                // and to the counts.
                paths.add(request.getPath());
                // A prefix match: failing "/lesson/1" also fails "/lesson/1/permission" and
                // "/lesson/10".
                if (failing != null && request.getPath().startsWith(failing)) {
                    return new MockResponse().setResponseCode(500);
                }
                return super.dispatch(request);
            }
        }.start();
    }

    @After
    public void stop() throws Exception {
        // Tests that destroyed their activity themselves set controller to null, so it is not
        // destroyed twice.
        if (controller != null) controller.pause().stop().destroy();
        backend.stop();
    }

    /**
     * The course id and type go into the CourseId and type extras, and the latch is released only
     * after setup() returns.
     */
    private void open(String courseId, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class)
                .putExtra("CourseId", courseId).putExtra("type", type);
        laidOut = new CountDownLatch(1);
        controller = Robolectric.buildActivity(LivePlayerActivity.class, intent).setup();
        activity = controller.get();
        laidOut.countDown();
    }

    private String text(int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private SuperPlayerView player() {
        return activity.findViewById(R.id.superVodPlayerView);
    }

    /** Waits until the path was asked for and its answer has had time to reach the main thread. */
    private void answered(String path) throws Exception {
        // The path shows up when the request arrives, not when its answer lands. The sleep lets
        // the answer reach the main looper's queue, and idle then runs it.
        await(() -> paths.contains(path));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveLessonCountsDownThenPlaysOncePaidWhenLive() throws Exception {
        // Starts one hour from now, so the first countdown read is just under one hour.
        backend.addLesson(1, "c1", 0, 0, System.currentTimeMillis() + HOUR, 90, "Lesson", "", "http://video.example/1.flv");
        open("c1", "0");
        // The page url carries the course id and the type extra as liveType.
        assertTrue(activity.getWebView().getUrl().endsWith("#/pages/course/detail?id=c1&liveType=0"));
        await(() -> text(R.id.tvLiveBegin).startsWith("距离"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.coverLayout).getVisibility());
        String first = text(R.id.tvLiveTime);
        // A few seconds may pass before the first read: 3600 s left shows as 0天1时0分0秒, and
        // 3590–3599 s as 0天0时59分5x秒.
        assertTrue(first, first.matches("0天0时59分5\\d秒|0天1时0分0秒"));
        // A later, different value shows the countdown keeps ticking.
        await(() -> !text(R.id.tvLiveTime).equals(first));
        // The cover image is loaded as a bitmap background once the backend answers.
        await(() -> activity.findViewById(R.id.coverLayout).getBackground() instanceof BitmapDrawable);

        // Marking the lesson paid and live while the page is open must start the stream without
        // reopening the activity.
        backend.markPaid(1);
        backend.setLessonStatus(1);
        await(() -> player().getPlayerModel() != null);
        SuperPlayerModel model = player().getPlayerModel();
        assertEquals("http://video.example/1.flv", model.url);
        assertEquals("Lesson", model.title);
        assertEquals(View.VISIBLE, player().getVisibility());
    }

    @Test
    public void unpaidLessonToastsAndPaidRecordingPlaysItsFileId() throws Exception {
        // The lesson is live but unpaid, so only the purchase toast appears and the player gets no
        // model.
        backend.addLesson(1, "c1", 0, 1, System.currentTimeMillis(), 90, "Live", "", "file-1");
        open("c1", "0");
        await(() -> "请购买该课程再观看，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(player().getPlayerModel());
        controller.pause().stop().destroy();

        backend.addLesson(2, "c2", 1, 2, System.currentTimeMillis(), 90, "Recorded", "", "file-2");
        backend.markPaid(2);
        open("c2", "1");
        await(() -> player().getPlayerModel() != null);
        // A recorded lesson plays by fileId and leaves url null.
        assertEquals("file-2", player().getPlayerModel().videoId.fileId);
        assertNull(player().getPlayerModel().url);
    }

    @Test
    public void switchingLessonsLeavesTheOldOneAndShowsTheNewStatus() throws Exception {
        backend.addLesson(1, "c1", 0, 2, System.currentTimeMillis(), 90, "Ended", "", "file-1");
        backend.addLesson(2, "c1", 3, 4, System.currentTimeMillis() - HOUR, 90, "Waiting", "", "file-2");
        // The status answer describes lesson 2, so it only takes effect once the page has switched
        // to that lesson.
        backend.setLessonStatus(2);
        open("c1", "0");
        await(() -> "已结束".equals(text(R.id.tvLiveBegin)));

        // Switching through the bridge, as a page would, must report leaving lesson 1 and show
        // lesson 2's waiting text with the phone line.
        activity.getWebView().getSonicJavaScriptInterface().openPlayerByLessonId("2");
        await(() -> text(R.id.tvLiveBegin).startsWith("老师正在赶来"));
        assertEquals("电话：000-00000000", text(R.id.tvLiveTime));
        await(() -> backend.leaves.contains(1L));
        // A talk added only after the switch must still reach the player, so talk fetching carries
        // on for the new lesson.
        backend.addTalk(System.currentTimeMillis() + HOUR, "after the switch");
        await(() -> player().getDMMessages().contains("after the switch"));

        backend.setLessonStatus(2);
        await(() -> "已结束".equals(text(R.id.tvLiveBegin)));
        // Leaving after the switch must report lesson 2, the lesson now shown.
        controller.pause().stop().destroy();
        controller = null;
        await(() -> backend.leaves.contains(2L));
    }

    @Test
    public void aLessonLiveOnOpeningIsAskedForOnceWhileItStaysLive() throws Exception {
        backend.addLesson(1, "c1", 0, 1, System.currentTimeMillis(), 90, "Live", "", "http://video.example/1.flv");
        backend.markPaid(1);
        backend.setLessonStatus(1);
        open("c1", "0");
        // At least three status polls while the lesson stays live, yet exactly one permission
        // request: the player is not reloaded on every poll.
        await(() -> Collections.frequency(paths, "/lesson/status") >= 3);
        assertEquals(1, Collections.frequency(paths, "/lesson/1/permission"));
        assertEquals("http://video.example/1.flv", player().getPlayerModel().url);
    }

    @Test
    public void errorStatusesFromTheBackendLeaveThePageAsItIs() throws Exception {
        backend.addLesson(1, "c1", 1, 1, System.currentTimeMillis(), 90, "Recorded", "", "file-1");
        backend.markPaid(1);
        // Each step fails one backend call with HTTP 500: the last-lesson lookup, then the lesson
        // lookup, then its permission check. None of them may start playback or show a toast.
        failing = "/course/";
        open("c1", "1");
        answered("/course/c1/last");
        failing = "/lesson/1";
        activity.getWebView().getSonicJavaScriptInterface().openPlayerByLessonId("1");
        answered("/lesson/1");
        // This prefix no longer matches "/lesson/1" itself, so the lesson lookup succeeds and only
        // the permission check fails.
        failing = "/lesson/1/permission";
        activity.getWebView().getSonicJavaScriptInterface().openPlayerByLessonId("1");
        answered("/lesson/1/permission");
        assertNull(player().getPlayerModel());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACourseThereIsNoPageYetBackAndLeavingWork() {
        controller = Robolectric.buildActivity(LivePlayerActivity.class).setup();
        // Without a CourseId extra no page is created, yet the back key must still be consumed and
        // destroying must not fail.
        assertNull(controller.get().getWebView());
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        controller.pause().stop().destroy();
        controller = null;
    }

    @Test
    public void bulletCommentsNewerThanNowReachThePlayer() throws Exception {
        backend.addLesson(1, "c1", 1, 1, System.currentTimeMillis(), 90, "Recorded", "", "file-1");
        // Only talk newer than now reaches the player: the message an hour ahead is shown, the one
        // an hour old is not.
        backend.addTalk(System.currentTimeMillis() + HOUR, "hello");
        backend.addTalk(System.currentTimeMillis() - HOUR, "old");
        open("c1", "1");
        await(() -> player().getDMMessages().contains("hello"));
        assertFalse(player().getDMMessages().contains("old"));
    }

    @Test
    public void unknownCourseToastsTheBackendsMessage() throws Exception {
        open("missing", "0");
        // The backend's msg for an unknown course is toasted as-is, and the cover stays hidden.
        await(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.coverLayout).getVisibility());
    }

    @Test
    @Config(shadows = TestSupport.ShadowWXApiImplComm.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareNeedsWeChatThenListsItsTargetsAndSendsTheLessonAsMiniProgram() throws Exception {
        // Clears the share manager's static instance, so this test starts with a fresh manager.
        ReflectionHelpers.setStaticField(WechatShareManager.class, "mInstance", null);
        backend.addLesson(1, "c1", 1, 1, System.currentTimeMillis(), 90, "Lesson", "", "file-1");
        open("c1", "1");
        activity.findViewById(R.id.ibLiveShare).performClick();
        // With no WeChat installed, the share button only toasts the install prompt.
        await(() -> ShadowToast.showedToast("您还没有安装微信，请先安装微信客户端"));

        TestSupport.installWeChat();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Three WeChat targets and one other app are registered for plain-text sharing. The picker
        // must end up with three children, with the friend and timeline entries at positions 1 and
        // 2, leaving out favourites and the mail app.
        String[][] targets = {{TestSupport.WECHAT, "ShareToTimeLineUI", "发送到朋友圈"}, {TestSupport.WECHAT, "ShareImgUI", "发送给朋友"},
                {TestSupport.WECHAT, "AddFavoriteUI", "添加到微信收藏"}, {"com.example.mail", "Compose", "Mail"}};
        for (String[] target : targets) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = target[0];
            info.activityInfo.name = target[1];
            info.nonLocalizedLabel = target[2];
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        // Waits until the cover image has loaded before opening the share picker.
        await(() -> activity.findViewById(R.id.coverLayout).getBackground() instanceof BitmapDrawable);
        activity.findViewById(R.id.superplayer_iv_share).performClick();
        BottomSheetLayout sheet = activity.findViewById(R.id.bottomsheet);
        // The picker is the last child added to the bottom sheet.
        ViewGroup picker = (ViewGroup) sheet.getChildAt(sheet.getChildCount() - 1);
        assertEquals(3, picker.getChildCount());
        assertEquals("发送给朋友", ((TextView) picker.getChildAt(1)).getText().toString());
        assertEquals("发送到朋友圈", ((TextView) picker.getChildAt(2)).getText().toString());

        picker.getChildAt(1).performClick();
        // Picking a target dismisses the picker, so it is no longer the sheet's last child.
        assertNotSame(picker, sheet.getChildAt(sheet.getChildCount() - 1));
        SendMessageToWX.Req req = WechatShareManagerTest.sent(RuntimeEnvironment.getApplication());
        // The mini-program path ends with the lesson id, and the message title is the lesson name.
        assertTrue(((WXMiniProgramObject) req.message.mediaObject).path.endsWith("?id=1"));
        assertEquals("Lesson", req.message.title);
    }
}
