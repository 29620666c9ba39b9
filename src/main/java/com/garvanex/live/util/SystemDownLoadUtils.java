/*
 * Downloads a new APK and opens the system installer for it, by one of two routes. downloadAPK
 * hands the URL to the system DownloadManager, keeps the returned id and registers a completion
 * receiver; checkStatus looks that id up when the broadcast arrives and either installs or reports
 * failure. downloadAPP instead goes through DownloadUtil into the app's own down_apk folder,
 * forwards progress to the caller's listener and calls installApk on success. downloadId and
 * downloadManager are shared state, so checkStatus and installAPK only work after downloadAPK has
 * run.
 */
package com.garvanex.live.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garvanex.rest.entity.Version;

import java.io.File;

public class SystemDownLoadUtils {

    private long downloadId;
    private DownloadManager downloadManager;

    /**
     * ACTION_DOWNLOAD_COMPLETE is broadcast for every finished DownloadManager download, not just
     * this one, so the handler re-queries by downloadId instead of trusting the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //检查下载状态
            checkStatus();
        }
    };

    private Context mContext;

    public SystemDownLoadUtils(Context context) {
        mContext = context;
    }

    public void downloadAPK(String url, String name) {
        Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();

        //创建下载任务,url就是下载链接
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Blocks the transfer while roaming and keeps a progress notification with this title and
        // description visible while it runs.
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("新版本Apk");
        request.setDescription("Apk Downloading");
        request.setVisibleInDownloadsUi(true);

        //设置下载的路径
        String sdCard = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + name;
        // The file lands in the shared public Downloads directory under the caller's name, e.g.
        // name "app.apk" gives Downloads/app.apk; getUriForDownloadedFile later resolves this
        // location.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);


        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the id is kept so the completion broadcast can be matched to
        // this request.
        downloadId = downloadManager.enqueue(request);

        // Registered after enqueue; it stays registered until checkStatus sees a success or a
        // failure.
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Paused, pending and running states do nothing and leave the receiver registered; an empty
     * cursor, meaning the id is unknown, also does nothing.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成安装APK
                    Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
                    installAPK();

                    break;
                case DownloadManager.STATUS_FAILED:
                    //下载失败
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    mContext.unregisterReceiver(receiver);
                    break;
            }
        }

        cursor.close();
    }


    /**
     * 下载到本地后执行安装
     */
    private void installAPK() {
        // DownloadManager returns null when the download did not succeed; then no installer opens,
        // but the receiver is still unregistered below.
        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);

        if (downloadFileUri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because mContext may not be an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(install);
        }
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Builds a file name from the version code and the current time, e.g. code 12 at millis 1000
     * gives "12_1000.apk" inside <app external Downloads>/down_apk/. A download starts unless
     * VersionTool holds a path for that name and the file there exists; in that case nothing
     * happens and the listener is never called.
     */
    public void downloadAPP(Version version, DownloadUtil.OnDownloadListener onDownloadListener) {
        String appnameString = version.getVersionCode() + "_" + System.currentTimeMillis() + ".apk";
        String fileSavePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "down_apk" + File.separator + appnameString;
        //判断安装包是否已下载
        if (VersionTool.isAppdownloadEd(mContext, appnameString)) {
            String appPath = VersionTool.getDownloadAppPath(mContext, appnameString);
            File file = new File(appPath);
            if (!file.exists()) { //判断apk是否存在
                downloadApk(mContext, version, fileSavePath, appnameString, onDownloadListener);
            }
        } else {
            downloadApk(mContext, version, fileSavePath, appnameString, onDownloadListener);
        }


    }

    /**
     * 下载apk
     */
    private void downloadApk(Context context, Version versionBean, String path, final String appName, DownloadUtil.OnDownloadListener onDownloadListener) {

        //下载前把目标文件夹里的文件删除
        FileUtil.DeleteFolder(path.substring(0, path.lastIndexOf(File.separator)));
        //保存路径前先清空路径数据
        PreferencesUtils.clear(context, VersionTool.FILE_VERSION_APP);


        //下载对应的app
        DownloadUtil.get().download(versionBean.getUpdateURL(), path, new DownloadUtil.OnDownloadListener() {
            // The caller's listener is told first, then the installer opens; onDownloadListener
            // must be non-null because every callback calls it unchecked.
            @Override
            public void onDownloadSuccess(File file) {
                onDownloadListener.onDownloadSuccess(file);

                //调用安装apk
                installApk(mContext, file);
                Log.e("InstallApkUtils", "下载成功！" + file.getAbsolutePath());

            }

            @Override
            public void onDownloading(long progress, long total) {
                //进度条

                onDownloadListener.onDownloading(progress, total);

                Log.i("InstallApkUtils", "下载新版本中， progress" + progress + ". total:" + total);


            }

            @Override
            public void onDownloadFailed() {
                onDownloadListener.onDownloadFailed();

                Log.i("InstallApkUtils", "onDownloadFailed");
            }
        });


    }


    /**
     * 调起系统安装页面
     */
    public void installApk(Context context, File file) {
        // A missing file returns silently with no installer shown.
        if (!file.exists()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider提供文件并授予读取权限
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            // Older versions accept a plain file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

}
