package com.garvanex.live;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view: JavaScript on, the page bridge added as {@code window.sonic}, and the page's
 * file chooser handed to the current WebBaseActivity. It starts loading its url at once.
 */
public class SonicWebView extends WebView {

    private final SonicJavaScriptInterface sonicJavaScriptInterface;

    public SonicWebView(Context context, String url) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        sonicJavaScriptInterface = new SonicJavaScriptInterface(this);
        addJavascriptInterface(sonicJavaScriptInterface, "sonic");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileUploadDialog(uploadFile, null);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFiles, FileChooserParams params) {
                return openFileUploadDialog(null, uploadFiles);
            }
        });
        loadUrl(url);
    }

    private boolean openFileUploadDialog(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        Activity activity = ActivityManager.getManager().currentActivity();
        if (!(activity instanceof WebBaseActivity)) return false;
        ((WebBaseActivity) activity).openFileUploadDialog(uploadFile, uploadFiles);
        return true;
    }

    public SonicJavaScriptInterface getSonicJavaScriptInterface() {
        return sonicJavaScriptInterface;
    }

    /**
     * The url the page is on now; empty before the first load.
     */
    public String getRealUrl() {
        String url = getUrl();
        return url == null ? "" : url;
    }
}
