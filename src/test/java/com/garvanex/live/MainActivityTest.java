/*
 * Drives the launcher activity through its start and two back presses under Robolectric. After
 * setup, one SonicWebView must be reachable three ways: the application holds it under the home
 * URL, it is the first child of the main container, and it shows that URL. The activity must also
 * be recorded in Constants. A back press with no page history only shows the exit toast. Once a
 * page sits in history behind the current one, back returns the view to home.
 */
package com.garvanex.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "file:///android_asset/www/index.html#/";

    @Test
    public void startShowsHomeAndBackToastsThenGoesToThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SonicWebView webView = activity.getWebView();
        assertSame(webView, ((LiveApplication) RuntimeEnvironment.getApplication()).getWebViewByUrl(HOME));
        assertSame(webView, ((LinearLayout) activity.findViewById(R.id.main_webview)).getChildAt(0));
        assertEquals(HOME, webView.getUrl());
        assertSame(activity, Constants.activity);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Toasts are posted to the main looper, so it has to be idled before the latest toast can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        ShadowWebView page = shadowOf((WebView) webView.getView());
        // Two entries give the view somewhere to go back to; with the home entry alone, back would
        // have nothing behind the current page.
        page.pushEntryToHistory(HOME);
        page.pushEntryToHistory(HOME + "pages/course/detail?id=7");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME, webView.getUrl());
    }
}
