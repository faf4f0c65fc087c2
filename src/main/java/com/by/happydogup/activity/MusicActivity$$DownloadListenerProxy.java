/*
 * Forwards Aria download-task start and completion callbacks to the MusicActivity passed to
 * setListener, which must be set before any callback arrives. For each event, keyMapping is looked
 * up by the event's method name: with no entry every task is forwarded, otherwise only tasks whose
 * key is in the set.
 */
package com.by.happydogup.activity;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MusicActivity$$DownloadListenerProxy
    extends AbsSchedulerListener<DownloadTask, AbsNormalEntity> {

  private MusicActivity obj;

  private Map<String, Set<String>> keyMapping = new HashMap<>();


  @Override public void setListener(Object o) {
    obj = (MusicActivity) o;
  }

  @Override public void onTaskComplete(DownloadTask task) {
    Set<String> keys = keyMapping.get("onTaskComplete");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.onTaskComplete(task);
      }
    } else {
      obj.onTaskComplete(task);
    }
  }

  @Override public void onTaskStart(DownloadTask task) {
    Set<String> keys = keyMapping.get("onTaskStart");
    if (keys != null) {
      if (keys.contains(task.getKey())) {
        obj.onTaskStart(task);
      }
    } else {
      obj.onTaskStart(task);
    }
  }

}
