/*
 * Exposes methods that page scripts call. Each one either posts view work through the held
 * SonicWebView to the main looper, or forwards to the newest activity from ActivityManager. When
 * that activity is not of the expected kind, the call does nothing, or getHeight returns 0.
 */
package com.garvanex.live;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The bridge that pages call as {@code window.sonic[name](data)}. Pages call it on the bridge
 * thread, so view work is posted to the main thread.
 */
public class SonicJavaScriptInterface {

    private final SonicWebView webView;
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread whichever thread the page
     * call arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    SonicJavaScriptInterface(SonicWebView webView) {
        this.webView = webView;
    }

    private static Activity current() {
        return ActivityManager.getManager().currentActivity();
    }

    @JavascriptInterface
    public void showToast(final String message) {
        // Toast needs a looper thread, and the bridge call arrives off the main thread, so the
        // toast is built inside the posted Runnable.
        mainHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hands the back key to the page: its history goes back.
     */
    public void sendBackKey() {
        // WebView history methods must run on the main thread, so goBack is posted rather than
        // called here.
        mainHandler.post(new Runnable() {
            public void run() {
                webView.goBack();
            }
        });
    }

    /**
     * The back icon injected by BeegoYdWebActivity.
     */
    @JavascriptInterface
    public void beegoBack(String data) {
        // The data argument is ignored. Only a BeegoYdWebActivity on top of the stack is finished,
        // and any other current activity leaves the call as a no-op.
        final Activity activity = current();
        if (activity instanceof BeegoYdWebActivity) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    @JavascriptInterface
    public void wxPay(String orderNumber, String payHtml) {
        // Unlike showToast, wxPay and openPlayerByLessonId call into the activity directly on the
        // bridge thread; nothing is posted here.
        Activity activity = current();
        if (activity instanceof WebBaseActivity) {
            ((WebBaseActivity) activity).wxPay(orderNumber, payHtml);
        }
    }

    @JavascriptInterface
    public void openPlayerByLessonId(String id) {
        Activity activity = current();
        if (activity instanceof LivePlayerActivity) {
            ((LivePlayerActivity) activity).openPlayerByLessonId(id);
        }
    }

    @JavascriptInterface
    public int getHeight() {
        Activity activity = current();
        // The page always gets a number back: 0 whenever the top activity is not a
        // LivePlayerActivity.
        return activity instanceof LivePlayerActivity ? ((LivePlayerActivity) activity).getHeight() : 0;
    }
}
