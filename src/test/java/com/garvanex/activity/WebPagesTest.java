/*
 * Robolectric tests that open NativeWebActivity and WebActivity with a url and a title in the
 * intent. They check the title bar, the loaded url, the mixed-content setting, and that the back
 * button finishes the activity. The native page must also cancel TLS errors, and the literal title
 * "null" must show as empty text.
 */
package com.garvanex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvanex.live.Constants;
import com.garvanex.live.R;
import com.garvanex.live.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * setup() takes the activity through create, start and resume, so the url has been handed to
     * the web view before this returns.
     */
    private static <T extends Activity> T open(Class<T> page, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page)
                .putExtra(Constants.WEB_URL, "https://page.example/a").putExtra(Constants.TITLE, title);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void nativePageShowsTitleAndUrlCancelsTlsErrorsAndBackFinishes() {
        NativeWebActivity activity = open(NativeWebActivity.class, "协议");
        WebView view = activity.findViewById(R.id.native_webview);
        assertEquals("协议", title(activity));
        assertEquals("https://page.example/a", shadowOf(view).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        final boolean[] cancelled = new boolean[1];
        // A null SslError is passed; the only check is that the page's client calls cancel on the
        // handler.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        activity.findViewById(R.id.re_back).performClick();
        assertTrue(activity.isFinishing());

        // The string "null" as the title extra, not a missing extra, is expected to leave the
        // title blank.
        assertEquals("", title(open(NativeWebActivity.class, "null")));
    }

    @Test
    public void x5PageShowsTitleAndUrlWithJavaScriptOnAndBackFinishes() {
        WebActivity activity = open(WebActivity.class, "课程");
        X5WebView x5 = activity.findViewById(R.id.tx_webview);
        assertEquals("课程", title(activity));
        // getView() gives the platform WebView behind the X5 view, and its shadow records the last
        // loaded url.
        assertEquals("https://page.example/a", shadowOf((WebView) x5.getView()).getLastLoadedUrl());
        assertTrue(x5.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, x5.getSettings().getMixedContentMode());
        activity.findViewById(R.id.re_back).performClick();
        assertTrue(activity.isFinishing());

        assertEquals("", title(open(WebActivity.class, "null")));
    }
}
