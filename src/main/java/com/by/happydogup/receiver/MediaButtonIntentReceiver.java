/*
 * Turns media-button broadcasts into an in-app pause request. It pulls the KeyEvent from the
 * intent and, for the headset hook, play/pause, stop or pause keys, sends the local broadcast
 * "action.by.intent.PAUSE" through LocalBroadcastManager, so only receivers in this process see
 * it.
 */
package com.by.happydogup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
            //获得KeyEvent对象
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent == null) {
                return;
            }
            // The return needs all three conditions at once. Hook or play/pause therefore pass on
            // both key-down and key-up, so one press can send two pause broadcasts, while stop or
            // pause keys pass only on key-down.
            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK
                    && keyEvent.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                    && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            //判断按键类型
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Intent i = new Intent("action.by.intent.PAUSE");
                    // The manager is looked up on each matching event, so the field is set only
                    // once a pause is sent.
                    localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    localBroadcastManager.sendBroadcast(i);
                    break;
            }
        }
    }
}
