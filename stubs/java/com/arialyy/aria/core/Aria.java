/*
 * Stand-in for the Aria downloader (not served): the entry point, Aria.download(obj).
 */
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

    private Aria() {
    }

    /**
     * Downloads for obj: register() it for the task events, load(url) a file.
     */
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
