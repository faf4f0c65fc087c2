/*
 * Stand-in for the Aria downloader (not served), for AbsUploadTarget only: an upload task's entity.
 */
package com.arialyy.aria.core.upload;

public class UploadTaskEntity {
}
