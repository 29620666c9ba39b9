/*
 * Signs in to a learning site inside a web view, moves through its pages to one lesson by
 * injecting JavaScript, and reports the lesson to the backend. initView creates the view detached,
 * on the login address, with a cover layer shown, parses the course JSON and phone number from the
 * intent, and starts a 100 ms poll. The client fills and submits the login form whenever a login
 * page finishes loading. Once the poll sees the main page, a message starts a chain of delayed
 * steps that picks the tab, course and lesson, then removes the cover, joins the class and
 * attaches the view. onDestroy stops the poll and destroys the view.
 */
package com.garvanex.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.garvanex.rest.core.RestFactory;
import com.garvanex.rest.core.Result;
import com.garvanex.rest.entity.Lession;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeegoYdWebActivity extends Activity {

    private SonicWebView mWebView;
    private FrameLayout mFrWebview;//包含webview
    private RelativeLayout mReCoverLayer;//遮罩
    public static boolean isForeground = false;
    private String mPhoneNumber;
    private String mCourseInfo;
    private JSONObject mObjCourseInfo;
    private String urlLogin = "http://app.learning.example/account/login/index";
    private String urlMainPage = "http://app.learning.example/";
    /**
     * This is the msg.what value that pageFinishedHandler checks; the poll sends it when the main
     * page address is reached.
     */
    private final static int ON_LOADED_WEB= 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_base);
        ActivityManager.getManager().addActivity(this);
        initView();
    }

    public void initView(){
        mFrWebview = findViewById(R.id.fr_webview);

        // The view is created with the application context and is not added to mFrWebview here. It
        // stays detached behind the visible cover until jsInjectShowPlayAndSendMessage adds it at
        // the end of the chain.
        mWebView = new SonicWebView(this.getApplication(), urlLogin);

        mReCoverLayer = findViewById(R.id.cover_layer);
        mReCoverLayer.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        mCourseInfo = intent.getStringExtra("courseinfo");
        // A missing courseinfo extra or malformed JSON is caught here and leaves mObjCourseInfo
        // null. That null later makes jsInjectQuaryCourse stop the chain before joinClass reads
        // the object.
        try {
            mObjCourseInfo = new JSONObject(mCourseInfo);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        mPhoneNumber = intent.getStringExtra("phonenumber");

        handler.postDelayed(runnable, 100);
        setwebview();
    }

    private final Handler pageFinishedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ON_LOADED_WEB){
                gotoCourse();
            }
        }
    };
    Handler handler = new Handler();
    /**
     * Compares getRealUrl to urlMainPage with equals, so the trailing slash must match. There is
     * no attempt limit: the check reposts itself every 100 ms until the URL matches or the screen
     * is destroyed.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 定时检查是否已进入主页
            Log.i("shan", "---ewgwg---"+ mWebView.getUrl());
            if (mWebView.getRealUrl().equals(urlMainPage)){
                // No repost happens on this branch, so the poll ends after a single hand-off to
                // pageFinishedHandler.
                handler.removeCallbacks(runnable);
                Message msg = new Message();
                msg.what = ON_LOADED_WEB;
                pageFinishedHandler.sendMessage(msg);
            } else {
                handler.postDelayed(this, 100);
            }

        }
    };
    private void setwebview(){
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                Log.i("shan", "---dfwef-onPageStarted---"+ mWebView.getUrl());
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("shan", "---dfwef-onPageFinished---"+ mWebView.getUrl());

                // The login script is injected on every finished load whose address contains the
                // login path, so returning to the login page submits the form again.
                if(view.getUrl().contains("account/login/index")){
                    jsJnjectLogin();
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Returning true from this overload tells the view the URL was handled, so links that
            // reach it are not loaded. The WebResourceRequest overload above leaves the choice to
            // the superclass.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;}
        });
    }

    /**
     * 登录
     */
    private void jsJnjectLogin() {
        // Fills the first .uni-input-input field with the escaped %s value and the second with a
        // fixed value. An input event is fired on each so the page sees the change, then the
        // script ticks the checkbox and clicks submit. The account text is "Aa" followed by the
        // phone number extra.
        String s = "document.querySelectorAll('.uni-input-input')[0].value = '%s';\n" +
                "document.querySelectorAll('.uni-input-input')[0].dispatchEvent(new Event('input'));\n" +
                "document.querySelectorAll('.uni-input-input')[1].value = 'PASSWORD_PLACEHOLDER';\n" +
                "document.querySelectorAll('.uni-input-input')[1].dispatchEvent(new Event('input'));\n" +
                "document.querySelector('.u-checkbox__label').click();\n" +
                "document.querySelector('.u-btn.submit').click();";
        String scripts  = String.format(s, jsEscape("Aa" + mPhoneNumber));
        mWebView.loadUrl("javascript:" + scripts);
    }
    /**
     * 跳转到课程
     */
    private void gotoCourse() {
        // The delays add up from the hand-off: the tab click at 100 ms, the course click at 500
        // ms, the lesson click at 900 ms, the cover removed and class joined at 2300 ms, and the
        // back control injected at 2500 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mWebView.loadUrl("javascript:"+"document.querySelectorAll('.u-tabbar__content__item')[1].click()");
                jsInjectQuaryCourse();
            }
        }, 100);
    }
    /**
     * 查询课程
     */
    private void jsInjectQuaryCourse() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Returning here ends the whole chain. Without parsed course info, or with either
                // name empty, the cover stays up, joinClass never runs and the view is never
                // attached.
                if (mObjCourseInfo == null){
                    return;
                }
                String mBeeGoCourseName = mObjCourseInfo.optString("beeGoCourseName");
                String mBeeGoCstName = mObjCourseInfo.optString("beeGoCstName");
                if (TextUtils.isEmpty(mBeeGoCourseName) || TextUtils.isEmpty(mBeeGoCstName)){
                    return;
                }
                // Clicks each course card whose title text equals the course name exactly. The
                // name passes through jsEscape, so quotes or other symbols in it cannot end the
                // quoted literal.
                String s = "document.querySelectorAll('.card-course-item .course-item-title').forEach(function(e, i) {if (e.innerText == '%s') { document.querySelectorAll('.card-course-item')[i].click(); }});";
                String scripts  = String.format(s, jsEscape(mBeeGoCourseName));
                mWebView.loadUrl("javascript:"+ scripts);
                jsInjectQuaryClass(mBeeGoCstName);
            }
        }, 400);
    }
    /**
     * 查询课时
     */
    private void jsInjectQuaryClass(String beeGoCstName) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Applies the same exact-text match to lesson titles under the active card, using
                // the lesson name handed over by the course step.
                String s = "document.querySelectorAll('.card-item.active .cmibo-left').forEach(function(e, i) {if (e.innerText == '%s') { document.querySelectorAll('.active .cmibo-left')[i].click(); }});";
                String scripts  = String.format(s, jsEscape(beeGoCstName));
                mWebView.loadUrl("javascript:"+ scripts);
                jsInjectShowPlayAndSendMessage();
            }
        }, 400);
    }
    /**
     * 显示播放框并把课时ID发到后台
     */
    private void jsInjectShowPlayAndSendMessage() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
             //显示播放器并发送数据到后台
                mReCoverLayer.setVisibility(View.GONE);
                joinClass();
                // The view is attached only now, after the cover is hidden, so the earlier
                // navigation steps were never on screen.
                mFrWebview.addView(mWebView);

            }
        }, 1400);
    }

    /**
     * 注入返回按钮并隐藏部分内容
     */
    private void jsInjectSetBackIcon() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Adds a script that defines callhandler. On user agents containing "mac os x" it
                // goes through a bridge iframe; otherwise it calls window.sonic[name] and passes
                // the result to the callback. The script then lays a clickable div over .nav-back
                // that calls callhandler with beegoBack.
                mWebView.loadUrl("javascript:\n" +
                        "var mScript = document.createElement('script');\n" +
                        "mScript.innerText = `\n" +
                        "function\u00a0setupWebViewJavascriptBridge(callback)\u00a0{\n" +
                        "if\u00a0(window.WebViewJavascriptBridge)\u00a0{\n" +
                        "return\u00a0callback(window.WebViewJavascriptBridge);\n" +
                        "}\n" +
                        "if\u00a0(window.WVJBCallbacks)\u00a0{\n" +
                        "return\u00a0window.WVJBCallbacks.push(callback);\n" +
                        "}\n" +
                        "window.WVJBCallbacks\u00a0=\u00a0[callback];\n" +
                        "var\u00a0WVJBIframe\u00a0=\u00a0document.createElement('iframe');\n" +
                        "WVJBIframe.style.display\u00a0=\u00a0'none';\n" +
                        "WVJBIframe.src\u00a0=\u00a0'https://__bridge_loaded__';\n" +
                        "document.documentElement.appendChild(WVJBIframe);\n" +
                        "setTimeout(function()\u00a0{\n" +
                        "document.documentElement.removeChild(WVJBIframe);\n" +
                        "},\u00a00);\n" +
                        "}\n" +
                        "function\u00a0callhandler(name,\u00a0data,\u00a0callback)\u00a0{\n" +
                        "console.log('callhandler-----------------',\u00a0name,\u00a0data);\n" +
                        "if\u00a0(navigator.userAgent.toLowerCase().indexOf('mac os x') !== -1)\u00a0{\n" +
                        // 苹果使用
                        "setupWebViewJavascriptBridge(function(bridge)\u00a0{\n" +
                        "bridge.callHandler(name,\u00a0data,\u00a0callback);\n" +
                        "});\n" +
                        "}\u00a0else\u00a0{\n" +
                        // 安卓使用
                        "if\u00a0(!window.sonic\u00a0||\u00a0!window.sonic[name])\u00a0{\n" +
                        "}\n" +
                        "console.log('typeof\u00a0window.sonic[name]',\u00a0typeof\u00a0window.sonic[name],\u00a0typeof\u00a0callback);\n" +
                        "const\u00a0res\u00a0=\u00a0window.sonic[name](data);\n" +
                        "console.log('callhandler',\u00a0res);\n" +
                        "callback\u00a0&&\u00a0callback(res);\n" +
                        "}\n" +
                        "}\n" +
                        "console.log('script executed')\n" +
                        "\n" +
                        "`;\n" +
                        "document.body.appendChild(mScript);\n" +
                        "\n" +
                        "var back = document.querySelector('.nav-back');\n" +
                        "var mBack = document.createElement('div');\n" +
                        "mBack.className = 'nav-back pa';\n" +
                        "mBack.setAttribute('style', 'z-index: 999; width:' + back.offsetWidth + 'px;height:' + back.offsetHeight + 'px;');\n" +
                        "document.querySelector('.nav-box').appendChild(mBack);\n" +
                        "mBack.onclick = function(e) {\n" +
                        "console.log(113251);\n" +
                        "callhandler('beegoBack', '222')\n" +
                        "\n" +
                        "}");
                hideContent();
            }
        }, 200);
    }

    private static String jsEscape(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * The first two loads define the functions and the next two call them, so the order matters.
     * Each function hides the first element matching its selector.
     */
    private void hideContent(){
        mWebView.loadUrl("javascript:function test1(){ document.querySelector('.detail-box-menu').style.display= 'none'}");
        mWebView.loadUrl("javascript:function test2(){ document.querySelector('.menu-item-box').style.display= 'none'}");

        mWebView.loadUrl("javascript:test1();");
        mWebView.loadUrl("javascript:test2();");

    }

    /**
     * 加入课程
     */
    private void joinClass() {
        // Builds the request from the beegoCstId in the course info (0 if absent) and the fixed
        // value 2. mObjCourseInfo is non-null here, because the course step returns early
        // otherwise.
        Lession lession = new Lession(mObjCourseInfo.optLong("beegoCstId"), 2);
        // The response is not used, and failures are not reported.
        RestFactory.getInstance().getHttpService().joinClass(lession).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
            }
        });
        // Starts the last delayed step at once, without waiting for the request to finish.
        jsInjectSetBackIcon();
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
        // Stops the poll before the view is destroyed.
        handler.removeCallbacks(runnable);
        mWebView.destroy();
    }
}
