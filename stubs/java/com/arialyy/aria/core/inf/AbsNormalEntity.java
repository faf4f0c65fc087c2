/*
 * Stand-in for the Aria downloader (not served): what a download or upload entity holds, its url
 * and its file, and the key its task is found by.
 */
package com.arialyy.aria.core.inf;

public abstract class AbsNormalEntity {
    private String url;
    private String filePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public abstract String getKey();
}
