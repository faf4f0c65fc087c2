/*
 * Timer task that, on each run, posts one tick of the dog's stat decay to the feed screen's UI
 * thread.
 */
package com.by.happydogup.activity;

import java.util.TimerTask;

class AdoptDogDataTask extends TimerTask {

    final FeedActivity feedActivity;

    AdoptDogDataTask(FeedActivity feedActivity) {
        this.feedActivity = feedActivity;
    }

    @Override
    public void run() {
        feedActivity.runOnUiThread(() -> {
            feedActivity.dogDataRun(1);
        });
    }
}
