/*
 * Drives BeegoYdWebActivity through its scripted login against a fake backend. The test finishes
 * the page load by hand, pushes the main page into history and advances the main looper. It then
 * checks the cover, the move of the web view into fr_webview, the join report and the back bridge.
 * Two further cases cover leaving early and a missing courseinfo extra.
 */
package com.garvanex.live;

import static com.garvanex.live.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BeegoYdWebActivityTest {

    /**
     * The rule's backend collects join requests in server.backend.joins, which the assertions
     * below read.
     */
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private BeegoYdWebActivity activity;
    private ShadowWebView page;

    private void open(String courseInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeegoYdWebActivity.class)
                .putExtra("phonenumber", "13800000000");
        if (courseInfo != null) intent.putExtra("courseinfo", courseInfo);
        activity = Robolectric.buildActivity(BeegoYdWebActivity.class, intent).setup().get();
        // mWebView is private, so it is read by reflection; the shadow belongs to the platform
        // WebView behind the X5 view.
        SonicWebView webView = ReflectionHelpers.getField(activity, "mWebView");
        WebView view = (WebView) webView.getView();
        page = shadowOf(view);
        // Robolectric loads no pages, so onPageFinished is invoked directly to start the
        // activity's login script.
        page.getWebViewClient().onPageFinished(view, view.getUrl());
    }

    private void reachMainPage() {
        // Putting the main page's url in history and then advancing the clock three seconds lets
        // the activity's delayed check find it.
        page.pushEntryToHistory("http://app.learning.example/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void logsInThenOpensTheLessonReportsTheJoinAndShowsThePage() throws Exception {
        open("{\"beeGoCourseName\":\"Math\",\"beeGoCstName\":\"Lesson 1\",\"beegoCstId\":42}");
        // The injected script fills the phone extra prefixed with "Aa" and clicks the submit
        // button.
        assertTrue(page.getLastLoadedUrl().contains("value = 'Aa13800000000'"));
        assertTrue(page.getLastLoadedUrl().contains(".u-btn.submit"));
        // The cover stays visible until the main page is reached.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cover_layer).getVisibility());

        reachMainPage();
        assertEquals(View.GONE, activity.findViewById(R.id.cover_layer).getVisibility());
        // The same SonicWebView instance is moved into fr_webview rather than recreated, so the
        // logged-in page keeps its state.
        assertSame(ReflectionHelpers.getField(activity, "mWebView"),
                ((FrameLayout) activity.findViewById(R.id.fr_webview)).getChildAt(0));
        assertEquals("javascript:test2();", page.getLastLoadedUrl());
        // The join request goes out asynchronously, so the test waits until the backend has
        // recorded it.
        await(() -> server.backend.joins.size() == 1);
        JsonObject join = server.backend.joins.get(0);
        // lessonId 42 comes from the beegoCstId field of the courseinfo JSON; type is expected to
        // be 2.
        assertEquals(42, join.get("lessonId").getAsLong());
        assertEquals(2, join.get("type").getAsInt());

        ((SonicWebView) ReflectionHelpers.getField(activity, "mWebView")).getSonicJavaScriptInterface().beegoBack("222");
        // beegoBack finishes through runOnUiThread, so the main looper is idled before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheMainPageStopsWatchingForItAndReleasesThePage() {
        // Built without extras and destroyed before the main page ever appears in history.
        ActivityController<BeegoYdWebActivity> controller = Robolectric.buildActivity(BeegoYdWebActivity.class).setup();
        BeegoYdWebActivity left = controller.get();
        controller.pause().stop().destroy();
        // Destroying must remove the pending check from the handler, so the runnable cannot fire
        // on a destroyed activity.
        assertFalse(left.handler.hasCallbacks(left.runnable));
        SonicWebView webView = ReflectionHelpers.getField(left, "mWebView");
        // onDestroy must also destroy the page's WebView.
        assertTrue(shadowOf((WebView) webView.getView()).wasDestroyCalled());
    }

    @Test
    public void missingCourseInfoStopsTheChainWithTheCoverShown() throws Exception {
        // Without courseinfo the chain stops at the main page: the cover stays, the web view is
        // not moved and no join is sent.
        open(null);
        reachMainPage();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cover_layer).getVisibility());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.fr_webview)).getChildCount());
        // The sleep gives a join request time to reach the backend, so an empty list actually
        // shows that none was sent.
        Thread.sleep(300);
        assertTrue(server.backend.joins.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
