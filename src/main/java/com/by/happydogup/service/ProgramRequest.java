package com.by.happydogup.service;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task that only posts message 0 to the handler it was given each time it runs.
 */
public class ProgramRequest extends TimerTask {
    private Handler mHandler;

    public ProgramRequest(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {

        mHandler.sendEmptyMessage(0);

    }
}
