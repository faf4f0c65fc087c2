/*
 * Stand-in for the Aria downloader (not served), for AbsUploadTarget only: the queued uploads by
 * key. The app starts no upload, so the queue stays empty.
 */
package com.arialyy.aria.core.queue;

import com.arialyy.aria.core.upload.UploadTask;

public class UploadTaskQueue {
    private static final UploadTaskQueue INSTANCE = new UploadTaskQueue();

    public static UploadTaskQueue getInstance() {
        return INSTANCE;
    }

    public UploadTask getTask(String key) {
        return null;
    }
}
