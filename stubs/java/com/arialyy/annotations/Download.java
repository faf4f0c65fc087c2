/*
 * Stand-in for the Aria downloader's annotations (not served): marks the methods of a registered
 * object that its $$DownloadListenerProxy calls when a download starts and when it completes.
 */
package com.arialyy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public @interface Download {

    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    @interface onTaskStart {
    }

    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.METHOD)
    @interface onTaskComplete {
    }
}
