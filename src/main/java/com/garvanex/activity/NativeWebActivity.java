/*
 * Shows one web page in the platform WebView under a title bar with a back control that finishes
 * the screen. onCreate registers the screen with ActivityManager, reads the address and title from
 * the launching intent, then sets up the view and starts loading; onDestroy removes the screen
 * again. The static isForeground flag follows the resume and pause state, so other code can check
 * it without holding a reference.
 */
package com.garvanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvanex.live.ActivityManager;
import com.garvanex.live.Constants;
import com.garvanex.live.R;

public class NativeWebActivity extends Activity {

    private String mUrl = "";
    private String mTitle = "";
    private WebView mWebView;
    private RelativeLayout mReBack;
    private TextView mTxtTitle;
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_native);
        ActivityManager.getManager().addActivity(this);
        getUrl();
        initView();

    }

    /**
     * Both extras are read with the keys from Constants, and a missing extra leaves its field
     * null. A title equal to the four-letter string "null" is shown as empty instead.
     */
    private void getUrl(){
        Intent intent = getIntent();
        if(intent != null){
            mUrl = intent.getStringExtra(Constants.WEB_URL);
            mTitle = intent.getStringExtra(Constants.TITLE);
        }
        if("null".equals(mTitle)){
            mTitle ="";
        }
    }

    public void initView(){
        mWebView = findViewById(R.id.native_webview);
        // A secure page may not load insecure content, and the client below cancels any load that
        // hits a certificate error rather than proceeding.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        mReBack = findViewById(R.id.re_back);
        mTxtTitle = findViewById(R.id.txt_title);
        mReBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mWebView.loadUrl(mUrl);
        mTxtTitle.setText(mTitle);
    }

    @Override
    protected void onResume() {
        // The flag is static, so it is shared by every instance of this class; with two instances,
        // the most recent resume or pause decides its value.
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getManager().removeActivity(this);
    }
}
