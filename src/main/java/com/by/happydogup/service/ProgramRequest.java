package com.by.happydogup.service;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task that only posts message 0 to its handler each time it runs.
 */
public class ProgramRequest extends TimerTask {
    private Handler mHandler;

    @Override
    public void run() {

        mHandler.sendEmptyMessage(0);

    }
}
