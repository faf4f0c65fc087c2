/*
 * Stand-in for the Aria downloader (not served), for AbsUploadTarget only: checks a url.
 */
package com.arialyy.aria.util;

public class CheckUtil {

    /**
     * The url without surrounding blanks; an empty or non-http(s) url is refused.
     */
    public static String checkUrl(String url) {
        String checked = url == null ? "" : url.trim();
        if (!checked.startsWith("http://") && !checked.startsWith("https://")) {
            throw new IllegalArgumentException("not an http url: " + url);
        }
        return checked;
    }
}
