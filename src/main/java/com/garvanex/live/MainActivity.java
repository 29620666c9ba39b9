/*
 * Launcher screen: after the base setup it records itself in Constants.activity, sets its layout,
 * and loads the packaged index page's root route into main_webview.
 */
package com.garvanex.live;

import android.os.Bundle;

/**
 * The launcher: shows the web app's home route.
 */
public class MainActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.activity = this;
        setContentView(R.layout.activity_main);
        initWebView(findViewById(R.id.main_webview), "file:///android_asset/www/index.html#/", 0);
    }
}
