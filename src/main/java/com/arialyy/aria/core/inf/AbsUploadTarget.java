/*
 * Base for fluent upload targets: the setter changes the shared entity and returns the target for
 * chaining, while the state checks look tasks up in the singleton UploadTaskQueue.
 */
package com.arialyy.aria.core.inf;

import android.support.annotation.NonNull;

import com.arialyy.aria.core.queue.UploadTaskQueue;
import com.arialyy.aria.core.upload.UploadEntity;
import com.arialyy.aria.core.upload.UploadTask;
import com.arialyy.aria.core.upload.UploadTaskEntity;
import com.arialyy.aria.util.CheckUtil;

public abstract class AbsUploadTarget<TARGET extends AbsUploadTarget, ENTITY extends UploadEntity, TASK_ENTITY extends UploadTaskEntity>
    extends AbsTarget<TARGET, ENTITY, TASK_ENTITY> {

    /**
     * 设置文件上传地址
     *
     * @param uploadUrl 文件上传地址
     */
    public TARGET setUploadUrl(@NonNull String uploadUrl) {
        uploadUrl = CheckUtil.checkUrl(uploadUrl);
        // Returning early when the checked URL equals the stored one skips the entity update()
        // write.
        if (mEntity.getUrl().equals(uploadUrl)) {
            return (TARGET) this;
        }
        mEntity.setUrl(uploadUrl);
        mEntity.update();
        return (TARGET) this;
    }

    @Override public boolean taskExists() {
        // The task is looked up by file path here, while isRunning looks it up by entity key.
        return UploadTaskQueue.getInstance().getTask(mEntity.getFilePath()) != null;
    }

    public boolean isUploading() {
        return isRunning();
    }

    @Override public boolean isRunning() {
        UploadTask task = UploadTaskQueue.getInstance().getTask(mEntity.getKey());
        return task != null && task.isRunning();
    }

}
