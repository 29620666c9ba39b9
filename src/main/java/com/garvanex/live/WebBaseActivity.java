/*
 * Base activity that hosts a SonicWebView inside a LinearLayout and connects it to Android. It
 * registers itself with ActivityManager on create and unregisters on destroy. The back key either
 * triggers a double-press exit on home routes or is forwarded to the page through sendBackKey.
 * Picked files are returned to stored upload callbacks in onActivityResult. It also starts a
 * WeChat payment after fetching prepay data from the REST service. The web view comes from
 * LiveApplication's cache or from the caller, and its url is dropped from that cache on destroy.
 */
package com.garvanex.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.garvanex.rest.core.RestFactory;
import com.garvanex.rest.core.Result;
import com.garvanex.rest.entity.NowPay;
import com.garvanex.rest.entity.PrePayReturn;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class WebBaseActivity extends Activity {
    /**
     * Static, so every instance shares it. wxPay overwrites it with the payment route built from
     * payHtml before calling the server, even when the prepay request then fails.
     */
    public static String url;
    private SonicWebView webView;
    /**
     * Pending file-chooser callbacks, at most one of each. They are set by openFileUploadDialog
     * and cleared once a result or cancel is delivered, so each is answered at most once.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;
    private LinearLayout layoutWeb;
    /**
     * Time of the last home-route back press, in epoch ms. The starting value of 0 makes any first
     * press count as more than 3000 ms later.
     */
    private long touchTime = 0;
    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (layoutWeb != null) {
            layoutWeb.removeAllViews();
        }
        ActivityManager.getManager().removeActivity(this);
        // The cache entry is removed by the page's current url, not by the url that was passed to
        // initWebView.
        if (webView != null) ((LiveApplication)getApplication()).removeWebView(webView.getUrl());
        super.onDestroy();
    }

    //webView传递的toast
    public void showToast(String message) {
        // Precondition: initWebView must have set webView, because it is dereferenced here
        // directly.
        webView.getSonicJavaScriptInterface().showToast(message);
    }

    public SonicWebView getWebView(){
        return this.webView;
    }

    /**
     * A null or empty url returns before webView is assigned, leaving any earlier value in place.
     * A cache miss sets webView to null, and then nothing is added to the layout.
     */
    protected void initWebView(LinearLayout linearLayout, String url, Integer type) {
        layoutWeb = linearLayout;
        LiveApplication liveApplication = (LiveApplication) getApplication();
        if(url ==null || url.isEmpty()){
            return;
        }
        webView = liveApplication.getWebViewByUrl(url);
        if (webView!=null)
        linearLayout.addView(webView);

    }

    /**
     * layoutWeb and webView are stored even when the view is null, so onDestroy still clears the
     * layout.
     */
    protected void initWebView(LinearLayout linearLayout, final SonicWebView webView) {
        layoutWeb = linearLayout;
        this.webView = webView;
        if (webView == null) {
            return;
        }
        linearLayout.addView(webView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled here; repeats go to the default
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isHome()) {
                // Example: a first press at t=10000 shows the toast and sets touchTime=10000. A
                // press at 12500 is 2500 ms later, not over 3000, so the activity finishes and the
                // process exits. A press at 13500 would show the toast again and restart the
                // window.
                if (System.currentTimeMillis() - touchTime > 3000) {
                    //主页切换
                    showToast("再按一次退出程序");
                    touchTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                // Off the home routes, the key goes to the page's JavaScript side. The instanceof
                // test is also false when webView is null.
                if (webView instanceof SonicWebView) {
                    webView.getSonicJavaScriptInterface().sendBackKey();
                }
            }
            // The key is consumed in both branches, so the system never closes the activity on a
            // first back press.
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exact match on the full asset url including the hash route; any extra character, or no web
     * view, means not home.
     */
    private boolean isHome(){
        if (webView == null) return false;
        return webView.getUrl().equals("file:///android_asset/www/index.html#/") ||
                webView.getUrl().equals("file:///android_asset/www/index.html#/pages/user/myCourse") ||
                webView.getUrl().equals("file:///android_asset/www/index.html#/pages/user/index");
    }
///////////////////////////////////////////////////Activity//////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 0 is the one openFileUploadDialog uses. The multi-file callback gets
            // the single picked uri wrapped in a one-element array, and an intent with no data
            // gives null.
            if (requestCode == 0) {
                if (uploadFile != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }

        }
    }
///////////////////////////////////////////////////WebView//////////////////////////////////////////

    public void openFileUploadDialog(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        // A new call replaces any pending callbacks without answering them.
        this.uploadFile = uploadFile;
        this.uploadFiles = uploadFiles;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(
                Intent.createChooser(i, "test"), 0);
    }
///////////////////////////////////////////////////微信支付//////////////////////////////////////////

    public void wxPay(String packageName, String payHtml){
        // packageName is sent as the order number. A null prepay result returns before WeChat is
        // contacted. Otherwise the server's fields fill the PayReq, alongside the fixed package
        // value Sign=WXPay.
        NowPay nowPay = new NowPay();
        nowPay.setClientType("android");
        nowPay.setOrderNumber(packageName);
        url = "https://www.app.example/liveapp/#" + payHtml;
        PrePayReturn prepay = getNowPay(nowPay);
        if(prepay ==null)
            return;
        PayReq request = new PayReq();
        request.appId = WechatShareManager.WECHAT_APP_ID;
        request.partnerId = prepay.getPartnerid();
        request.prepayId= prepay.getPrepayid();
        request.nonceStr=  prepay.getNoncestr();
        request.timeStamp= prepay.getTimestamp();
        request.packageValue = "Sign=WXPay";
        request.sign= prepay.getSign();

        // Created and registered once per activity instance, then reused for later payments.
        if(mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(this, WechatShareManager.WECHAT_APP_ID, true);
            mWXApi.registerApp(WechatShareManager.WECHAT_APP_ID);
        }
        mWXApi.sendReq(request);

    }

    /**
     * Runs the call synchronously on the calling thread. An IOException, a non-2xx HTTP status or
     * a body code other than 200 each yield null; otherwise the body's data is returned.
     */
    private PrePayReturn getNowPay(NowPay nowPay){
        Call<Result<PrePayReturn>> call = RestFactory.getInstance().getHttpService().nowPay(nowPay);
        Response<Result<PrePayReturn>> response = null;
        try {
            response = call.execute();
            if (!response.isSuccessful()) return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Result<PrePayReturn> result = response.body();
        if(result.getCode() != 200)  return  null;      // 返回异常
        return result.getData();
    }

}
