/*
 * Stand-in for the Aria downloader (not served): the base that the app's AbsUploadTarget
 * extends, holding the target's entity.
 */
package com.arialyy.aria.core.inf;

public abstract class AbsTarget<TARGET extends AbsTarget, ENTITY extends AbsNormalEntity, TASK_ENTITY> {
    protected ENTITY mEntity;

    public abstract boolean taskExists();

    public abstract boolean isRunning();
}
