/*
 * Stand-in for the Aria downloader (not served): the task events that a generated
 * $$DownloadListenerProxy forwards to the object it was set on.
 */
package com.arialyy.aria.core.scheduler;

public abstract class AbsSchedulerListener<TASK, ENTITY> {

    public abstract void setListener(Object obj);

    public void onTaskStart(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }
}
