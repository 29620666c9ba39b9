/*
 * Follows the same flow as NativeWebActivity, but the page is shown in the X5WebView found in the
 * layout as tx_webview. onCreate registers the screen with ActivityManager, reads the address and
 * title from the intent, wires the back control, configures the view in setwebview and only then
 * loads the address. onDestroy unregisters the screen, and isForeground follows resume and pause.
 */
package com.garvanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garvanex.live.ActivityManager;
import com.garvanex.live.Constants;
import com.garvanex.live.R;
import com.garvanex.live.X5WebView;

public class WebActivity extends Activity {

    private String mUrl = "";
    private String mTitle = "";
    private X5WebView mWebView;
    private RelativeLayout mReBack;
    private TextView mTxtTitle;
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ActivityManager.getManager().addActivity(this);
        getUrl();
        initView();

    }

    /**
     * Both extras use the keys from Constants, and a missing extra leaves its field null. A title
     * that is literally the text "null" is replaced by an empty string before it is shown.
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
        mWebView = findViewById(R.id.tx_webview);
        mReBack = findViewById(R.id.re_back);
        mTxtTitle = findViewById(R.id.txt_title);
        mReBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // setwebview has to run before loadUrl so that the mixed-content rule, JavaScript and
        // certificate handling already apply to the first page.
        setwebview();
        mWebView.loadUrl(mUrl);
        mTxtTitle.setText(mTitle);
    }

    @Override
    protected void onResume() {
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

    private void setwebview(){
        // The mode constant comes from the platform WebSettings class, while the settings object
        // belongs to the X5 view. Certificate errors are cancelled, so such pages stop loading.
        mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
    }
}
