/*
 * Exercises the JavaScript interface that the main activity's web view exposes to its page as
 * "sonic", along with the chrome client's file chooser. Each test builds a fresh main activity
 * while the rule runs a local course backend. Toasts and the player height come straight back from
 * the interface. The file chooser goes out as a chooser intent, and its result is fed back through
 * the activity. Payment asks the backend first and only reaches the WeChat package once the order
 * reads as paid.
 */
package com.garvanex.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SonicBridgeTest {

    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();
    private MainActivity activity;
    private SonicJavaScriptInterface sonic;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The interface is fetched by the name it was registered under on the view, so later calls
        // go through the same object the page would use.
        sonic = (SonicJavaScriptInterface) shadowOf((WebView) activity.getWebView().getView()).getJavascriptInterface("sonic");
    }

    @Test
    public void pageToastsAndAsksForHeightOnlyFromThePlayer() {
        sonic.showToast("from the page");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());
        // With no player activity built yet, the page is told the height is zero.
        assertEquals(0, sonic.getHeight());

        Intent play = new Intent(RuntimeEnvironment.getApplication(), LivePlayerActivity.class)
                .putExtra("CourseId", "c1").putExtra("type", "1");
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, play).setup().get();
        assertTrue(sonic.getHeight() > 0);
        // Once setup has laid out a player, the interface reports the height of that player's web
        // view.
        assertEquals(player.findViewById(R.id.liveWebView).getHeight(), sonic.getHeight());
    }

    @Test
    public void fileChooserAnswersThePageWithThePickedFileOrNull() {
        // One slot per chooser round; the array lets the lambdas store results that the test reads
        // afterwards.
        final Uri[][] answers = new Uri[2][];
        ValueCallback<Uri[]> first = value -> answers[0] = value;
        WebView view = (WebView) activity.getWebView().getView();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, first, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://files/1");
        // Handing the result to the activity routes it to the pending callback, which should
        // receive the picked URI as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers[0]);

        // Preset to an empty array, so a null afterwards proves the cancelled result reached the
        // callback rather than the callback never running.
        answers[1] = new Uri[0];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> answers[1] = value, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers[1]);
    }

    @Test
    @Config(shadows = TestSupport.ShadowWXApiImplComm.class)
    public void wxPayGoesToWeChatOnlyOnceTheOrderIsPaid() {
        TestSupport.installWeChat();
        server.backend.addLesson(5, "c5", 1, 1, 0, 90, "Paid lesson", "", "file-5");
        server.backend.addOrder("order-5", 5);
        sonic.wxPay("order-5", "/pages/order/result");
        // For an unpaid order the bridge only points the web base URL at the given result path
        // after the app's hash route, and starts nothing.
        assertEquals("https://www.app.example/liveapp/#/pages/order/result", WebBaseActivity.url);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        server.backend.markPaid(5);
        sonic.wxPay("order-5", "/pages/order/result");
        // After markPaid, the same call ends in an activity start aimed at the WeChat package,
        // carrying the pay request as extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestSupport.WECHAT, intent.getComponent().getPackageName());
        PayReq pay = new PayReq();
        pay.fromBundle(intent.getExtras());
        // The partner id is the "mch" the backend rule was built with. The package value is fixed,
        // and the signature has exactly 32 characters.
        assertEquals("mch", pay.partnerId);
        assertTrue(pay.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals(32, pay.sign.length());
    }
}
