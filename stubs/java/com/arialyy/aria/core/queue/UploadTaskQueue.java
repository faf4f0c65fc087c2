/*
 * Stand-in for the Aria downloader (not served), for AbsUploadTarget only: the queued uploads by
 * key. The app starts no upload, so the queue stays empty.
 */
package com.arialyy.aria.core.queue;

import com.arialyy.aria.core.upload.UploadTask;

import java.util.HashMap;
import java.util.Map;

public class UploadTaskQueue {
    private static final UploadTaskQueue INSTANCE = new UploadTaskQueue();

    private final Map<String, UploadTask> tasks = new HashMap<>();

    public static UploadTaskQueue getInstance() {
        return INSTANCE;
    }

    public UploadTask getTask(String key) {
        return tasks.get(key);
    }
}
