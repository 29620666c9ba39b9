/*
 * Asks the server for the current app version and, when its version code differs from the
 * installed one, downloads that APK to external storage unless a file for that version already
 * exists. checkVersion sends the request asynchronously, and its callback compares versions using
 * getAppVersionCode before handing the URL and target path to downloadApk. The class also holds an
 * install dialog builder and a check for the install-packages permission.
 */
package com.garvanex.live.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.garvanex.live.R;
import com.garvanex.rest.core.RestFactory;
import com.garvanex.rest.core.Result;
import com.garvanex.rest.entity.Version;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallApkUtils {

    public void checkVersion(final Context context) {
        Call<Result<Version>> call = RestFactory.getInstance().getHttpService().checkUpdate();
        call.enqueue(new Callback<Result<Version>>() {
            @Override
            public void onResponse(Call<Result<Version>> call, Response<Result<Version>> response) {
                Result<Version> result = response.body();
                // body is null for unsuccessful HTTP responses
                if (result != null && result.getCode() == 200) {
                    Version version = result.getData();
                    if (null != version) {
                        // The test is inequality, not greater-than, so a server version lower than
                        // the installed one also starts a download.
                        if (getAppVersionCode(context) != version.getVersionCode()) {
                            // Embedding the version code gives each release its own file, for
                            // example server code 13 yields down_apk/xhblive13.apk under external
                            // storage. The existence check below then skips re-downloading a
                            // version already fetched.
                            final String path = Environment.getExternalStorageDirectory() + File.separator + "down_apk" + File.separator + "xhblive" + version.getVersionCode() + ".apk";
                            File file = new File(path);
                            if (!file.exists()) {
                                downloadApk(version, path);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Result<Version>> call, Throwable t) {
                // A failed request is only logged; nothing retries it.
                Log.i("hwf", "checkUpdate failure");
            }
        });
    }

    private void downloadApk(Version version, final String path) {
        // The listener only logs success and progress values.
        DownloadUtil.get().download(version.getUpdateURL(),path, new DownloadUtil.OnDownloadListener() {
            /**
             * 下载成功
             */
            @Override
            public void onDownloadSuccess(File file) {
               Log.e("InstallApkUtils","下载成功！");

            }

            @Override
            public void onDownloading(long progress, long total) {
                Log.i("InstallApkUtils", "下载新版本中， progress" +progress+". total:"+total);

            }

            /**
             * 下载失败
             */
            @Override
            public void onDownloadFailed() {

            }
        });
    }

    /**
     * Tapping the positive button passes the file to installApk. The negative button's listener
     * does nothing, so the button only closes the dialog.
     */
    private void showInstallDialog(final Context context, Version version, final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_add_circle_accent_24dp);
        builder.setTitle("发现新版本，是否安装?");
        builder.setMessage(version.getUpdateMessage());
        builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installApk(context, file);
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Below Android 8.0 this is always true. From 8.0 it reflects whether the user has allowed
     * this app to install packages.
     */
    public static boolean isAgreeInstallPackage(Context context) {
        boolean haveInstallPermission = true;//先声明是否有权限
        // android 8.0 以后需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
        }
        return haveInstallPermission;
    }

    public void installApk(Context context, File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
    }

    /**
     * Returns 0 if the package lookup fails. On Android 9 and later the value comes from
     * getLongVersionCode, which replaces the deprecated int versionCode read first.
     */
    public long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }
}
