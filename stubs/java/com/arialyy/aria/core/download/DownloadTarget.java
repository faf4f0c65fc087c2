/*
 * Stand-in for the Aria downloader (not served): one file to download, fetched over HTTP on a
 * background thread; onTaskStart and onTaskComplete reach the registered listener on the main
 * thread.
 */
package com.arialyy.aria.core.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTarget {
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "download");
        thread.setDaemon(true);
        return thread;
    });

    private final DownloadReceiver receiver;
    private final String url;
    private String path;

    DownloadTarget(DownloadReceiver receiver, String url) {
        this.receiver = receiver;
        this.url = url;
    }

    public DownloadTarget setDownloadPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Queues the download; the file appears at the download path only once it is complete.
     */
    public void start() {
        DownloadTask task = new DownloadTask(new DownloadEntity(url, path));
        Handler main = new Handler(Looper.getMainLooper());
        QUEUE.execute(() -> {
            main.post(() -> {
                AbsSchedulerListener<DownloadTask, ?> listener = receiver.listener();
                if (listener != null) {
                    listener.onTaskStart(task);
                }
            });
            File file = new File(path);
            File part = new File(path + ".part");
            try {
                fetch(part);
                if (!part.renameTo(file)) {
                    throw new IOException("cannot rename " + part);
                }
            } catch (IOException e) {
                // A failed download gets no listener event in this stub; Aria reports it through
                // onTaskFail.
                Log.e("Aria", "download failed: " + url, e);
                part.delete();
                return;
            }
            main.post(() -> {
                AbsSchedulerListener<DownloadTask, ?> listener = receiver.listener();
                if (listener != null) {
                    listener.onTaskComplete(task);
                }
            });
        });
    }

    private void fetch(File part) throws IOException {
        File dir = part.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
