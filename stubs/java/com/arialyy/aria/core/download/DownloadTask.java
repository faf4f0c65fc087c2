/*
 * Stand-in for the Aria downloader (not served): the task handed to the listener's events.
 */
package com.arialyy.aria.core.download;

public class DownloadTask {
    private final DownloadEntity entity;

    DownloadTask(DownloadEntity entity) {
        this.entity = entity;
    }

    public String getKey() {
        return entity.getKey();
    }

    public DownloadEntity getDownloadEntity() {
        return entity;
    }
}
