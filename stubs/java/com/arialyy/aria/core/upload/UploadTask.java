/*
 * Stand-in for the Aria downloader (not served), for AbsUploadTarget only: a queued upload.
 */
package com.arialyy.aria.core.upload;

public abstract class UploadTask {

    public abstract boolean isRunning();
}
