/*
 * Covers two update paths. In the first, InstallApkUtils.checkVersion and
 * SystemDownLoadUtils.downloadAPP pull the APK from the local backend, with progress, success and
 * failure reported through DownloadUtil's listener. In the second, downloadAPK queues a URL with
 * the system DownloadManager and installs when the completion broadcast arrives. The backend rule
 * serves the version record and the APK bytes, and await drains the main looper while background
 * work finishes. Each install is checked through the view intent started at the end.
 */
package com.garvanex.live.util;

import static com.garvanex.live.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.garvanex.live.Constants;
import com.garvanex.live.TestSupport;
import com.garvanex.rest.entity.Version;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

    /**
     * Arbitrary bytes (22 of them). The tests only compare length and content and never treat them
     * as an archive.
     */
    private static final byte[] APK = "new version of the app".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Backend server = new TestSupport.Backend();

    /**
     * Where checkVersion is expected to save a version: external storage, down_apk, then xhblive
     * plus the version code.
     */
    private static File apk(long versionCode) {
        return new File(Environment.getExternalStorageDirectory(), "down_apk/xhblive" + versionCode + ".apk");
    }

    @Test
    public void checkVersionDownloadsAnotherVersionOnly() throws Exception {
        // The backend offers version code 1, which the test expects to produce no download.
        server.backend.setVersion(1, "same", APK);
        new InstallApkUtils().checkVersion(app);
        // Nothing signals that no download happened, so the looper is drained for a whole second
        // to give one the chance to start before the file is checked absent.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk(1).exists());

        server.backend.setVersion(2, "new", APK);
        new InstallApkUtils().checkVersion(app);
        // No listener is exposed here, so completion is detected by the file reaching the served
        // size.
        await(() -> apk(2).length() == APK.length);
        assertArrayEquals(APK, Files.readAllBytes(apk(2).toPath()));
    }

    @Test
    public void downloadAppReportsProgressAndStartsTheInstallerWithTheProviderUri() throws Exception {
        server.backend.setVersion(3, "new", APK);
        // The update URL is the release base URL plus app/apk.
        Version version = new Gson().fromJson("{\"versionCode\":3,\"updateURL\":\""
                + Constants.xxkt_url_release + "app/apk\"}", Version.class);
        final List<Long> progress = new ArrayList<>();
        final File[] done = new File[1];
        new SystemDownLoadUtils(app).downloadAPP(version, new DownloadUtil.OnDownloadListener() {
            public void onDownloadSuccess(File file) {
                done[0] = file;
            }

            public void onDownloading(long bytes, long total) {
                progress.add(bytes);
            }

            public void onDownloadFailed() {
            }
        });
        // Waits for the installer intent. The assertions below expect progress and success to have
        // been reported by the time it appears.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The last progress value must be the full size, 22 bytes for APK.
        assertEquals(Long.valueOf(APK.length), progress.get(progress.size() - 1));
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "down_apk"), done[0].getParentFile());
        assertArrayEquals(APK, Files.readAllBytes(done[0].toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's provider authority that ends in the
        // saved file's name, not a file path.
        assertEquals("content://com.garvanex.live.provider/downloads/Download/down_apk/" + done[0].getName(),
                install.getData().toString());
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        final boolean[] failed = new boolean[1];
        // Asks for a path the backend doesn't serve; only the failure callback is expected to
        // fire.
        DownloadUtil.get().download(Constants.xxkt_url_release + "missing", new File(app.getCacheDir(), "x").getPath(),
                new DownloadUtil.OnDownloadListener() {
                    public void onDownloadSuccess(File file) {
                    }

                    public void onDownloading(long progress, long total) {
                    }

                    public void onDownloadFailed() {
                        failed[0] = true;
                    }
                });
        // If onDownloadFailed never fires, await fails the test after 15 seconds.
        await(() -> failed[0]);
    }

    @Test
    public void downloadApkStartsTheInstallerWhenTheSystemDownloadSucceeds() throws Exception {
        // The system path only queues the request and shows the start toast.
        new SystemDownLoadUtils(app).downloadAPK("https://download.example/app.apk", "app.apk");
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals("https://download.example/app.apk", shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());

        // Robolectric's DownloadManager finishes nothing on its own, so the test marks the request
        // successful and sends the completion broadcast itself. It then idles the looper so the
        // receiver runs.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI ends with the download's id.
        assertTrue(install.getData().toString().endsWith("/" + id));
    }
}
