/*
 * Shared constants: integer motion command codes and the intent action strings for Bluetooth link
 * control, state queries and music playback. In an interface every field is implicitly public
 * static final, so the entries without public are just as visible as the others.
 */
package com.by.happydogup.bean;

public interface CmdConstant {
    /**
     * Motion command codes 1 to 8; stop uses 17 rather than the next number, so new codes must
     * avoid that value.
     */
    public static final int APP_CMD_LINE_F = 1;
    public static final int APP_CMD_LINE_R = 2;
    public static final int APP_CMD_CYCLE_L = 3;
    public static final int APP_CMD_CYCLE_R = 4;
    public static final int APP_CMD_F_RIGHT = 5;
    public static final int APP_CMD_F_LEFT = 6;
    public static final int APP_CMD_R_RIGHT = 7;
    public static final int APP_CMD_R_LEFT = 8;
    public static final int APP_CMD_STOP = 17;

    /**
     * Action strings for connecting, reading and writing over Bluetooth; each must stay unique,
     * because senders and receivers match on the exact text.
     */
    static final String BLE_CHANGE_CONNECT = "com.by.ble.action.change.connect";
    static final String BLE_CONNECT = "com.by.ble.action.connect";
    static final String BLE_DISCONNECT = "com.by.ble.action.disconnect";
    static final String BLE_CLOSE = "com.by.ble.action.close";
    static final String BLE_CONNECT_SUCCESS = "com.by.ble.action.connect.success";
    static final String BLE_CONNECT_FAILED = "com.by.ble.action.connect.failed";
    static final String BLE_READ = "com.by.ble.action.read";
    static final String BLE_READ_SUCCESS = "com.by.ble.action.read.success";
    static final String BLE_WRITE = "com.by.ble.action.write";
    // 多固件协议专用命令
    static final String BLE_MORE_BLE_WRITE = "com.by.ble.action.moreble.write";
    /**
     * Variants of the multi-firmware write, for volume changes and for interrupting.
     */
    static final String BLE_MORE_BLE_WRITE_VOLUME = "com.by.ble.action.moreble.write.volume";
    static final String BLE_MORE_BLE_WRITE_INTERRUPT = "com.by.ble.action.moreble.write.interrupt";

    /**
     * Pair of actions for asking for the device state and for requesting it.
     */
    public static final String ACTION_ASK_STATE = "com.by.happydog.action.ask.state";
    public static final String ACTION_REQUEST_STATE = "com.by.happydog.action.request.state";

    /**
     * Playback control actions that share the action.by.intent prefix with the download and
     * progress actions below.
     */
    static final String ACTION_PLAY = "action.by.intent.PLAY";
    static final String ACTION_PAUSE = "action.by.intent.PAUSE";
    static final String ACTION_NEXT = "action.by.intent.NEXT";
    static final String ACTION_ABOVE = "action.by.intent.ABOVE";
    static final String ACTION_SEEK_TO = "action.by.intent.SEEK";
    static final String ACTION_STOP = "action.by.intent.STOP";
    /**
     * 音乐下载
     */
    public static final String ACTION_MUSIC_DOWNLOAD = "action.by.intent.DOWNLOAD";

    /**
     * 返回当前播放的音乐
     */
    public static final String ACTION_CHOOSE_MUSIC = "action.by.intent.CHOOSE";
    public static final String ACTION_ACTIVITY_CURRENT_MUSIC = "action.by.intent.CURRENT_MUSIC";
    /**
     * 返回当前播放音乐的进度信息
     */
    public static final String ACTION_IS_PLAYING = "action.by.intent.PROGRESS";

    /**
     * Actions named for messages sent to the playing activity about playback state and progress.
     */
    static final String ACTION_ACTIVITY_PLAYING = "action.by.intent.ACTIVITY_PLAYING";
    static final String ACTION_ACTIVITY_PROGRESS = "action.by.intent.ACTIVITY_PROGRESS";


}
