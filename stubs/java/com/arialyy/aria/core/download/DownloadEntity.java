/*
 * Stand-in for the Aria downloader (not served): a download's url and file; its key is the url.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.inf.AbsNormalEntity;

import java.io.File;

public class DownloadEntity extends AbsNormalEntity {

    DownloadEntity(String url, String filePath) {
        setUrl(url);
        setFilePath(filePath);
    }

    public String getFileName() {
        return new File(getFilePath()).getName();
    }

    @Override
    public String getKey() {
        return getUrl();
    }
}
