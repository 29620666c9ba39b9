/*
 * Records downloaded APK paths in the FILE_VERSION_APP preference file, keyed by APK file name.
 */
package com.garvanex.live.util;

import android.content.Context;
import android.text.TextUtils;

public class VersionTool {

    public static String FILE_VERSION_APP = "FILE_VERSION_APP";

    public static boolean isAppdownloadEd(Context context, String appname) {
        // A missing entry reads back as the "" default, so an unknown name reports false.
        return !TextUtils.isEmpty(getDownloadAppPath(context, appname));
    }


    public static String getDownloadAppPath(Context context, String appName) {
        return PreferencesUtils.getString(context, FILE_VERSION_APP, appName, "");
    }


    public static void saveDownloadAppname(Context context, String appname, String apppath) {
        PreferencesUtils.putString(context, FILE_VERSION_APP, appname, apppath);
    }
}
