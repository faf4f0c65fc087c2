/*
 * Stand-in for the Aria downloader (not served), for AbsUploadTarget only: an upload's file and
 * the url it goes to; its key is the file. Entities live in memory here, so update() has nothing
 * to write.
 */
package com.arialyy.aria.core.upload;

import com.arialyy.aria.core.inf.AbsNormalEntity;

public class UploadEntity extends AbsNormalEntity {

    public void update() {
    }

    @Override
    public String getKey() {
        return getFilePath();
    }
}
