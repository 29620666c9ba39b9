/*
 * Streams a url's body into a file using one shared OkHttpClient. download only enqueues the
 * request; OkHttp's callback writes the body in 8 KiB chunks and reports progress after each one.
 * It then reports success, or deletes the partial file and reports failure.
 */
package com.garvanex.live.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a url into a file on OkHttp's thread; the listener is called on that thread.
 */
public class DownloadUtil {

    /**
     * Created lazily under the class lock by get, so every caller shares one client and its
     * connection pool.
     */
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(String url, final String savePath, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                try {
                    // A status outside 200–299 is turned into an IOException, so it takes the same
                    // delete-and-fail path as a broken stream.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // The result of mkdirs is ignored; a folder that cannot be made surfaces as a
                    // FileOutputStream exception, which is caught below.
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, and that -1 is passed
                    // through as total, e.g. onDownloading(8192, -1).
                    long total = response.body().contentLength();
                    long progress = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    try (InputStream is = response.body().byteStream();
                         OutputStream os = new FileOutputStream(file)) {
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            progress += len;
                            // Called once per read with the running sum: a 20000-byte body read in
                            // full 8192-byte chunks reports 8192, then 16384, then 20000.
                            listener.onDownloading(progress, total);
                        }
                    }
                } catch (IOException e) {
                    // Removes whatever was written, so a failed download leaves no partial file at
                    // savePath.
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                } finally {
                    // Runs on both the early return and the normal path, so the connection is
                    // always released.
                    response.close();
                }
                // Reported only after the streams and the response are closed, so the file is
                // complete when the listener opens it.
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(long progress, long total);

        void onDownloadFailed();
    }
}
