/*
 * Closes a feed if no read-success reply has arrived by the time this task runs. FeedActivity
 * schedules it 15 s after a feed and then every 500 ms. Each run that finds the feed open claims
 * it by setting isReceivied on the timer thread, so the receiver or a later run finds it closed.
 * The result is applied on the UI thread with a death test like the receiver's.
 */
package com.by.happydogup.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.by.happydogup.R;

import java.util.TimerTask;

class FeedTimeoutTask extends TimerTask {

    final FeedActivity feedActivity;

    public FeedTimeoutTask(FeedActivity feedActivity) {
        this.feedActivity = feedActivity;
    }

    @Override
    public void run() {
        // Once any run or the receiver has set isReceivied, later runs do nothing until the next
        // feed clears it.
        if (!feedActivity.isReceivied) {
            feedActivity.isReceivied = true;
            feedActivity.isFeeding = false;
            feedActivity.runOnUiThread(() -> {
                if (feedActivity.name != null) {
                    // Unlike the receiver, the health test here is equal to 0, the death state
                    // also opens the popup, and name is kept.
                    if (feedActivity.name.equals("巧克力") || feedActivity.happyDog.getHealth() == 0 || feedActivity.calculateFoodHealth <= 0) {
                        feedActivity.relativeLayoutBg.setVisibility(View.GONE);
                        feedActivity.imgFeedReadopt.setVisibility(View.VISIBLE);
                        feedActivity.imgFeedDog.clearAnimation();
                        feedActivity.imgFeedDog.setImageResource(R.mipmap.feed_grow_tombstone);
                        feedActivity.progressBarHunger.setProgress(0);
                        feedActivity.progressBarHealthy.setProgress(0);
                        feedActivity.progressBarMood.setProgress(0);
                        feedActivity.progressBarGrow.setProgress(0);
                        feedActivity.happyDog.setHunger(0);
                        feedActivity.happyDog.setHealth(0);
                        feedActivity.happyDog.setMood(0);
                        feedActivity.happyDog.setGrowUp(0f);
                        feedActivity.happyDog.setIsLife(false);
                        feedActivity.txtDay.setText("0天");
                        feedActivity.showPopupWindow();
                    } else {
                        feedActivity.imgFeedDog.clearAnimation();
                        feedActivity.imgFeedDog.setImageResource(R.drawable.anim_feed);
                        feedActivity.animationDrawable = (AnimationDrawable) feedActivity.imgFeedDog.getDrawable();
                        feedActivity.animationDrawable.start();
                    }
                }
            });
        }
    }


}
