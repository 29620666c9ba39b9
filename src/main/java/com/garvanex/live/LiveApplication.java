package com.garvanex.live;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one SonicWebView per page url, so a page stays loaded between the activities that show it.
 */
public class LiveApplication extends Application {

    public static final Integer LIVE_APPID = 0;

    private final Map<String, SonicWebView> webViews = new HashMap<>();

    public SonicWebView getWebViewByUrl(String url) {
        SonicWebView webView = webViews.get(url);
        if (webView == null) {
            webView = new SonicWebView(getApplicationContext(), url);
            webViews.put(url, webView);
        }
        return webView;
    }

    public void removeWebView(String url) {
        webViews.remove(url);
    }
}
