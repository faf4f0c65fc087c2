/*
 * Per-minute timer task that advances the feed screen's dog simulation by one tick on the UI
 * thread.
 */
package com.by.happydogup.activity;

import java.util.TimerTask;

class DogDataTask extends TimerTask {

    final FeedActivity feedActivity;

    DogDataTask(FeedActivity feedActivity) {
        this.feedActivity = feedActivity;
    }

    @Override
    public void run() {
        feedActivity.runOnUiThread(() -> feedActivity.dogDataRun(1));

    }
}
