/*
 * Runs Blockly programs on a Bluetooth device one step at a time, with status packets from the
 * device setting the pace. When a run starts, readDomFile and readAll parse the saved workspace
 * XML into six lists, one per kind of start block. onFinishCodeGeneration pushes the normal_start
 * list onto runTask, a stack of CurrentBean frames, and the receiver pushes the other lists when a
 * matching sensor field shows up in a status packet. runNextBlock takes the top frame, turns its
 * current block into hex command bytes, advances or pops the frame, and hands the bytes to
 * sendBytes as a broadcast for the BLE service. Later steps are started by read.success broadcasts
 * or by handler message 3, while flag, repeatTime and blockExecuteBean carry state between steps
 * and stopRun resets it all. Tapping a block while idle sends its command outside any program
 * through show.
 */
package com.by.happydogup.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.by.happydogup.R;
import com.by.happydogup.bean.BlockExecuteBean;
import com.by.happydogup.bean.CurrentBean;
import com.by.happydogup.bean.MyBlock;
import com.by.happydogup.compiler.GlobalMembersPuppyGoLanguage;
import com.by.happydogup.service.BleService;
import com.by.happydogup.utils.CHexConver;
import com.by.happydogup.utils.FileUtil;
import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.ui.BlockView;
import com.google.blockly.android.ui.Dragger;
import com.google.blockly.model.Block;
import com.google.blockly.model.Connection;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldDropdown;

import java.io.File;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class ProgrammingActivity extends AbstractBlocklyActivity implements Dragger.BlockViewOnClickListener {
    private static final String TAG = "BlocklyActivity";
    /**
     * Each of these six lists holds one top-level program as readAll parses it: element 0 is the
     * start block and the rest are the blocks that follow it in order. Programs therefore start at
     * index 1, and a list needs more than one element to have anything to run. stopRun empties all
     * six, and readAll relies on that, because it treats a non-empty list as a duplicate start
     * block.
     */
    private ArrayList<BlockExecuteBean> execut1 = new ArrayList<>();//normal_start
    private ArrayList<BlockExecuteBean> execut2 = new ArrayList<>();//khead_start
    private ArrayList<BlockExecuteBean> execut3 = new ArrayList<>();//tchin_start
    private ArrayList<BlockExecuteBean> execut4 = new ArrayList<>();//obs_start
    private ArrayList<BlockExecuteBean> execut5 = new ArrayList<>();//tbutt_start
    private ArrayList<BlockExecuteBean> execut6 = new ArrayList<>();//fall_start
    /**
     * Stack of execution frames. runNextBlock always works on the last element, loops and branches
     * push a frame for their body above the current one, and a frame is removed once its last
     * block has been handled. An empty stack therefore means nothing is left to run, which
     * switches runNextBlock to status polling.
     */
    private ArrayList<CurrentBean> runTask = new ArrayList<>();
    private Map<String, String> variables = new HashMap<>();

    /** Paths to the language generators used by this activity. */
    private static final List<String> JAVASCRIPT_GENERATORS = Arrays.asList(
            "default/myBlocksJs.js"
    );

    /** Path to the toolbox definition. */
    @Override
    @NonNull
    protected String getToolboxContentsXmlPath() {
        // Asset path of the toolbox XML that the Blockly base class loads to build the block
        // palette for this screen.
        return "default/toolbox.xml";
    }

    /** Paths to the block definitions. */
    @Override
    @NonNull
    protected List<String> getBlockDefinitionsJsonPaths() {
        return Arrays.asList(
                "default/myBlocks.json"
        );
    }

    /** Paths to the language generators. */
    @Override
    @NonNull
    protected List<String> getGeneratorsJsPaths() {
        return JAVASCRIPT_GENERATORS;
    }

    /**
     * Gets the callback that is called when code has been generated.
     */
    @Override
    @NonNull
    protected CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback() {
        // The callback returned here is where execution starts after code generation; it ignores
        // the generated JavaScript string and re-reads the program from the saved project XML
        // instead.
        return mCodeGeneratorCallback;
    }

    /**
     * Sets up the screen: wires the run and return buttons, starts the keep-alive timer, and
     * registers for the three BLE broadcasts that drive execution. The receiver stays registered
     * until onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBlocklyOnClickListener(this);
        // The task runs on the Timer's own thread, so it only posts message 1; the handler then
        // does the sending on the main thread.
        mStateTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        mStateTimer = new Timer();
        // The first tick comes after 300 ms and then every 60000 ms, once a minute. Message 1 does
        // nothing while a program is running, so this only affects the idle device.
        mStateTimer.schedule(mStateTask, 300, 60000);
        // At start-up, shows the disconnected icon when the application-wide flag reports no BLE
        // link.
        if (!BaseApplication.getInstance().getBleConnected()) {
            mIvRun.setImageResource(R.mipmap.action_btn_turn_lanyaduankai);
        }
        mIvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running program is stopped first, so the device gets the stop commands before
                // the activity goes away. The workspace is then saved and RESULT_OK is returned to
                // the caller.
                if (isRunState ) {
                    mIvRun.setImageResource(R.mipmap.action_btn_turn_kaishi3);
                    stopRun();
                }
                onAutosave();
                setResult(RESULT_OK);
                // Cancelling the keep-alive task stops it from posting to the handler after
                // finish(); onDestroy cancels it again and also cancels its timer.
                if (mStateTask != null) {
                    mStateTask.cancel();
                }
                finish();
            }
        });
        mIvRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 2000 ms, so a quick double tap cannot start a run and
                // stop it again straight away, or ask for two runs at once.
                mIvRun.setClickable(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIvRun.setClickable(true);
                    }
                }, 2000);
                // A tap while running stops the program. flag goes back to -1 so a half-finished
                // sound or turn step does not carry over into the next run.
                if (isRunState ) {
                    mIvRun.setImageResource(R.mipmap.action_btn_turn_kaishi3);
                    flag = -1;
                    stopRun();
                } else {
                    if (BaseApplication.getInstance().getBleConnected()) {
                        // initState is cleared so that the first status packet after this run ends
                        // makes the receiver send a stand-up command again.
                        isRunState = true;
                        initState = false;
                        // The workspace is saved first because onFinishCodeGeneration reads the
                        // program back from the project file on disk, not from the live workspace.
                        onAutosave();
                        // mRlMo stays visible for the whole run; stopRun and showDialog each hide
                        // it again through a 200 ms delayed runnable.
                        mRlMo.setVisibility(View.VISIBLE);
                        mIvRun.setImageResource(R.mipmap.action_btn_turn_kaishi5);
                        // With blocks present, message 0 at 1000 ms asks the device for a fresh
                        // status, and code generation starts at 1400 ms, so the status request
                        // goes out 400 ms before the start blocks are pushed.
                        if (getController().getWorkspace().hasBlocks()) {
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onRunCode();
                                }
                            }, 1400);
                        } else {
                            // Nothing is generated here, but isRunState stays true, so the next
                            // tap on the button goes through stopRun.
                            Log.i(TAG, "No blocks in workspace. Skipping run request.");
                        }
                    } else {
                        // Without a link, a toast asks the user to wait and the button plays the
                        // connection animation. The connect.success branch of the receiver stops
                        // that animation once the link is up.
                        Toast.makeText(ProgrammingActivity.this, "蓝牙断开了，请等待连接上蓝牙以后，运行程序！",
                                Toast.LENGTH_SHORT).show();
                        mIvRun.setImageResource(R.drawable.anim_connect_ble);
                        mConnectAnim = (AnimationDrawable) mIvRun.getDrawable();
                        mConnectAnim.start();
                    }

                }
            }
        });
        // Three BLE service broadcasts feed this screen: status reads drive execution and
        // triggers, and the two connect results update the run button.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.by.ble.action.read.success");
        filter.addAction("com.by.ble.action.connect.success");
        filter.addAction("com.by.ble.action.connect.failed");
        registerReceiver(mBroadcastReceiver, filter);

    }

    /**
     * Ends a run and puts the device into a resting state. It clears the execution stack, the
     * parsed programs and the repeat counters, cancels the status polling, sends two commands at
     * once and a third 200 ms later. checkCompile goes back to true so the next parse does not
     * inherit an earlier duplicate-start error.
     */
    @Override
    protected void stopRun(){
        isRunState = false;
        checkCompile = true;
        // timerIsRun has to drop together with the cancel; otherwise runNextBlock would never
        // schedule a new polling task in a later run.
        if (mTimerTask != null) {
            timerIsRun = false;
            mTimerTask.cancel();
        }
        // Once runTask and the lists are empty, a status packet that is still on its way finds
        // nothing to run, and the next parse starts from empty lists as the duplicate check in
        // readAll requires.
        runTask.clear();
        execut1.clear();
        execut2.clear();
        execut3.clear();
        execut4.clear();
        execut5.clear();
        execut6.clear();
        repeatTime.clear();
        // These are the same bytes the underarm block sends, followed by the bytes the eye_circle
        // block sends.
        byte[] test = CHexConver.hexStr2Bytes("0b03");
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", test);
        sendBroadcast(intent);
        byte[] send = CHexConver.hexStr2Bytes("1001");
        Intent mIntent = new Intent("com.by.ble.action.write");
        mIntent.putExtra("text", send);
        sendBroadcast(mIntent);

        // The third command goes out 200 ms after the first two, and the run overlay is hidden
        // only then.
        mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "run: send zhuan yan quan");
                        byte[] send = CHexConver.hexStr2Bytes("1205");
                        Intent mIntent = new Intent("com.by.ble.action.write");
                        mIntent.putExtra("text", send);
                        sendBroadcast(mIntent);
                        mRlMo.setVisibility(View.GONE);
                    }
        }, 200);
    }
    /**
     * Executes one step of the program on top of runTask. It takes the frame's current block and
     * stores it in blockExecuteBean so that getExecuteBlcok and getBlockSelectValue read that
     * block's view. It then builds the command and moves the frame on: the index goes up by one
     * when more blocks follow, and the frame is removed when this was its last block. The bytes
     * are broadcast at the end. With no frames left while running, a 1000 ms status poll is
     * started instead.
     */
    private void runNextBlock(){
        CurrentBean currentBean = null;
        if (runTask.size() == 0){
            currentBean = null;
        }else {
            // The top of the stack is the last element, so a body frame pushed by a loop or branch
            // runs before its parent continues.
            currentBean = runTask.get(runTask.size() -1);
        }
        if (currentBean != null){
            // Any polling started while the stack was empty is stopped, because there is work
            // again; clearing timerIsRun lets the empty-stack branch start polling again later.
            if (mTimerTask != null){
                timerIsRun = false;
                mTimerTask.cancel();
            }
            // A frame is removed as soon as its last block has been handled, which keeps the index
            // inside the list for this lookup.
            blockExecuteBean = currentBean.getBlockList().get(currentBean.getIndex());
            String type = blockExecuteBean.getType();
            Log.e(TAG, "runNextBlock= " + currentBean.getIndex() + "   type = " + type);
            // A bean without a type stops this step with nothing sent and the frame unchanged, so
            // the next call meets the same block again.
            if (type == null){
                return;
            }
            // Characters 10 to 12 of the last stored status are read as daozhi. For 01 or 03, the
            // tip image is shown for the motion types in the matching list and hidden for all
            // other types; any other value leaves it as it is. The two lists differ only in
            // left_up versus right_up. Before any packet is stored, the initial value gives the
            // substring "0 ", so nothing changes.
            String daozhi = bleReciverMsg.substring(10, 12);
            if (daozhi.equals("01")){
                if (type.equals("left_up") || type.equals("right_left_kick") || type.equals("underarm") || type.equals("tumble")
                        || type.equals("push_up") || type.equals("action_left_fall") || type.equals("action_right_fall") || type.equals("twist_waist") || type.equals("shake")
                        || type.equals("handstand") || type.equals("slipping") || type.equals("buttocks") || type.equals("pendulum_head") || type.equals("standing") || type.equals("sit_down")
                        || type.equals("left_kick") || type.equals("right_kick") || type.equals("left_turn") || type.equals("right_turn") || type.equals("advance") || type.equals("butt_tremble")
                    || type.equals("action_pee")){
                    mIvTips2.setVisibility(View.VISIBLE);
                }else {
                    mIvTips2.setVisibility(View.GONE);
                }
            }else if (daozhi.equals("03")){
                if (type.equals("right_up") || type.equals("right_left_kick") || type.equals("underarm") || type.equals("tumble")
                        || type.equals("push_up") || type.equals("action_left_fall") || type.equals("action_right_fall") || type.equals("twist_waist") || type.equals("shake")
                        || type.equals("handstand") || type.equals("slipping") || type.equals("buttocks") || type.equals("pendulum_head") || type.equals("standing") || type.equals("sit_down")
                        || type.equals("left_kick") || type.equals("right_kick") || type.equals("left_turn") || type.equals("right_turn") || type.equals("advance") || type.equals("butt_tremble")
                    || type.equals("action_pee")){
                    mIvTips2.setVisibility(View.VISIBLE);
                }else {
                    mIvTips2.setVisibility(View.GONE);
                }
            }
            // test stays null whenever a step sends nothing, for example a control block, a repeat
            // that has just finished, or a block type the switch does not know.
            byte[] test = null;
            switch (type){
                // Fixed action and display cases share one pattern: set the command bytes, then
                // advance the index, or remove the frame when size == index + 1. With a list of 3
                // blocks at index 2, 3 equals 2 + 1, so the frame is popped and the parent
                // continues on the next step.
                case "tumble": //打滚
                    test = CHexConver.hexStr2Bytes("0b12");
                    Log.e(TAG, "runNextBlock: 打滚");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "underarm": //趴下
                    test = CHexConver.hexStr2Bytes("0b03");
                    Log.e(TAG, "runNextBlock: 趴下");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                // Sound blocks take two steps, kept apart by flag. With flag -1, the first step
                // sends 1204 and leaves the index where it is, so the next call sees the same
                // block with flag 1. That call sends the sound's own code, advances or pops the
                // frame, and sets flag back to -1. Any other flag value, such as 2 during a turn,
                // sends nothing and does not advance.
                case "happy_call": //开心声
                    if (flag == -1 ) {
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        // Setting the index to its own value changes nothing; it keeps this block
                        // current for the second step.
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1){
                        test = CHexConver.hexStr2Bytes("0d03");
                        Log.e(TAG, "runNextBlock: 开心声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        // With flag back at -1, the next sound block starts with its own 1204
                        // step.
                        flag = -1;
                    }
                    break;
                case "wronged_call": //委屈声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1){
                        test = CHexConver.hexStr2Bytes("0d09");
                        Log.e(TAG, "runNextBlock: 委屈声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;

                    }
                    break;
                case "dou_b_t_call": //疑惑声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1) {
                        test = CHexConver.hexStr2Bytes("0d0b");
                        Log.e(TAG, "runNextBlock: 疑惑声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "sham_dead_call": //装死声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1) {
                        test = CHexConver.hexStr2Bytes("0d0c");
                        Log.e(TAG, "runNextBlock: 装死声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "gasp_call": //喘气声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1){
                        test = CHexConver.hexStr2Bytes("0d0d");
                        Log.e(TAG, "runNextBlock: 喘气声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "demonstration_call": //示威声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d0e");
                        Log.e(TAG, "runNextBlock: 示威声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "howling": //嚎叫声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d0f");
                        Log.e(TAG, "runNextBlock: 嚎叫声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "fart_call": //放屁声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d10");
                        Log.e(TAG, "runNextBlock: 放屁声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "smell_call": //闻东西
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d0a");
                        Log.e(TAG, "runNextBlock: 闻东西");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "snoring_call": //呼噜声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d02");
                        Log.e(TAG, "runNextBlock: 呼噜声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "wang": //叫一次
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d05");
                        Log.e(TAG, "runNextBlock: 叫一次");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "spoiled_call": //撒娇声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d07");
                        Log.e(TAG, "runNextBlock: 撒娇声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "sorrow_call": //悲哀声
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d01");
                        Log.e(TAG, "runNextBlock: 悲哀声");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "chew_call": //咀嚼食物声音
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        test = CHexConver.hexStr2Bytes("0d11");
                        Log.e(TAG, "runNextBlock: 咀嚼食物声音");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "guitar"://吉他
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        // The dropdown value is appended to 0f040, so a selected value of 3 gives
                        // "0f0403", three bytes. If the block's view is gone, getBlockSelectValue
                        // returns null and nothing is sent, but the frame still advances.
                        String number = (String) getBlockSelectValue("number");
                        if (number != null) {
                            test = CHexConver.hexStr2Bytes("0f040" + number);
                            Log.e(TAG, "runNextBlock: 吉他声1");
                        }
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "string_music"://弦乐
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        String number = (String) getBlockSelectValue("number");
                        if (number != null) {
                            test = CHexConver.hexStr2Bytes("0f050" + number);
                            Log.e(TAG, "runNextBlock: 弦乐");
                        }
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "piano"://钢琴
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        // Same two-step scheme and field as guitar; only the fixed prefix in front
                        // of the selected value differs.
                        String number = (String) getBlockSelectValue("number");
                        if (number != null) {
                            test = CHexConver.hexStr2Bytes("0f010" + number);
                            Log.e(TAG, "runNextBlock: 钢琴");
                        }
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "keyboard"://电子琴
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        String number = (String) getBlockSelectValue("number");
                        if (number != null) {
                            test = CHexConver.hexStr2Bytes("0f030" + number);
                            Log.e(TAG, "runNextBlock: 电子琴");
                        }
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "music_box"://八音盒
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        String number = (String) getBlockSelectValue("number");
                        if (number != null) {
                            test = CHexConver.hexStr2Bytes("0f020" + number);
                            Log.e(TAG, "runNextBlock: 八音盒");
                        }
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "music"://音乐
                    if (flag == -1 ){
                        test = CHexConver.hexStr2Bytes("1204");
                        Log.e(TAG, "runNextBlock: 声音动作同步码");
                        currentBean.setIndex(currentBean.getIndex());
                        flag = 1;
                    }else if (flag == 1 ){
                        // This block reads the music field instead of number and uses a shorter
                        // prefix: a value of 7 gives "0e07".
                        String number = (String) getBlockSelectValue("music");
                        if (number != null) {
                            test = CHexConver.hexStr2Bytes("0e0" + number);
                            Log.e(TAG, "runNextBlock: 音乐");
                        }
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                        flag = -1;
                    }
                    break;
                case "eye_circle": //转眼圈
                    // Display commands are sent in a single step with no 1204 step in front, and
                    // they leave flag untouched.
                    test = CHexConver.hexStr2Bytes("1001");
                    Log.e(TAG, "runNextBlock: 转眼圈");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "sleep"://休眠
                    test = CHexConver.hexStr2Bytes("1002");
                    Log.e(TAG, "runNextBlock: 休眠");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "like"://喜
                    test = CHexConver.hexStr2Bytes("1003");
                    Log.e(TAG, "runNextBlock: 喜");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "heppy"://乐
                    test = CHexConver.hexStr2Bytes("1004");
                    Log.e(TAG, "runNextBlock: 乐");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "sorrow": //哀
                    test = CHexConver.hexStr2Bytes("1005");
                    Log.e(TAG, "runNextBlock: 哀");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "shuijiao"://睡觉
                    test = CHexConver.hexStr2Bytes("1006");
                    Log.e(TAG, "runNextBlock: 睡觉");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "pee"://撒尿
                    test = CHexConver.hexStr2Bytes("1007");
                    Log.e(TAG, "runNextBlock: 撒尿");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "please": //讨好
                    test = CHexConver.hexStr2Bytes("1008");
                    Log.e(TAG, "runNextBlock: 讨好");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "charging": //充电
                    test = CHexConver.hexStr2Bytes("1009");
                    Log.e(TAG, "runNextBlock: 充电");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "star": //星星
                    test = CHexConver.hexStr2Bytes("100a");
                    Log.e(TAG, "runNextBlock: 星星");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "note"://音符
                    // The selected value is appended to 100, so a value of 5 gives "1005". Which
                    // values the dropdown offers decides which commands this block can send.
                    String number = (String) getBlockSelectValue("number");
                    if (number != null) {
                        test = CHexConver.hexStr2Bytes("100"+number);
                        Log.e(TAG, "runNextBlock: 音符");
                    }
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "angry"://怒
                    test = CHexConver.hexStr2Bytes("1010");
                    Log.e(TAG, "runNextBlock: 怒");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "performance_die"://装死
                    test = CHexConver.hexStr2Bytes("1011");
                    Log.e(TAG, "runNextBlock: 装死");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "protect_me": //保护我
                    test = CHexConver.hexStr2Bytes("1012");
                    Log.e(TAG, "runNextBlock: 保护我");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "question"://问号
                    test = CHexConver.hexStr2Bytes("1013");
                    Log.e(TAG, "runNextBlock: 问号");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "bluetooth"://蓝牙符号
                    test = CHexConver.hexStr2Bytes("1014");
                    Log.e(TAG, "runNextBlock: 蓝牙符号");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "number": //数字
                    // The selected value is appended to 101, so a value of 2 gives "1012".
                    String numberSelect = (String) getBlockSelectValue("number");
                    if (numberSelect != null) {
                        test = CHexConver.hexStr2Bytes("101"+numberSelect);
                        Log.e(TAG, "runNextBlock: 数字");
                    }
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "push_up": //俯卧撑
                    test = CHexConver.hexStr2Bytes("0b15");
                    Log.e(TAG, "runNextBlock: 俯卧撑");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "action_left_fall": //左倒下
                    test = CHexConver.hexStr2Bytes("0b0b");
                    Log.e(TAG, "runNextBlock: 左倒下");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "action_right_fall": //右倒下
                    test = CHexConver.hexStr2Bytes("0b0c");
                    Log.e(TAG, "runNextBlock: 右倒下");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "twist_waist": //扭腰
                    test = CHexConver.hexStr2Bytes("0b13");
                    Log.e(TAG, "runNextBlock: 扭腰");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "shake": //全身晃动
                    test = CHexConver.hexStr2Bytes("0b17");
                    Log.e(TAG, "runNextBlock: 全身晃动");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "handstand": //倒立
                    test = CHexConver.hexStr2Bytes("0b0f");
                    Log.e(TAG, "runNextBlock: 倒立");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "slipping": //滑步
                    test = CHexConver.hexStr2Bytes("0b10");
                    Log.e(TAG, "runNextBlock: 滑步");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "buttocks": //翘臀
                    test = CHexConver.hexStr2Bytes("0b11");
                    Log.e(TAG, "runNextBlock: 翘臀");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "pendulum_head": //摆头
                    test = CHexConver.hexStr2Bytes("0b16");
                    Log.e(TAG, "runNextBlock: 摆头");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "standing": //站立
                    test = CHexConver.hexStr2Bytes("0b01");
                    Log.e(TAG, "runNextBlock: 站立");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "sit_down": //坐下
                    test = CHexConver.hexStr2Bytes("0b02");
                    Log.e(TAG, "runNextBlock: 坐下");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                // Kick blocks repeat their command. repeatTime, keyed by block id, holds the sends
                // still to go, and the first visit fills it from the number field. A visit that
                // finds a count above 0 sends once and decrements it. The visit that finds 0
                // removes the entry, moves the frame on and calls runNextBlock directly, so the
                // next block runs in this same call. With number 2 that is send (2→1), send (1→0),
                // then move on: three visits, two sends.
                case "left_kick": //左抖腿
                    BlockView blockView = getExecuteBlcok();
                    if (blockView != null) {
                        Block block = blockView.getBlock();
                        Integer integer = repeatTime.get(block.getId());
                        if (integer == null) {
                            // Integer.parseInt expects the number field to hold a plain decimal
                            // string.
                            int number1 = Integer.parseInt((String) getBlockSelectValue("number"));
                            repeatTime.put(block.getId(), number1);
                        }
                        Integer integer1 = repeatTime.get(block.getId());
                        if (integer1 > 0) {
                            repeatTime.put(block.getId(), integer1 - 1);
                            test = CHexConver.hexStr2Bytes("0b08");
                            Log.e(TAG, "runNextBlock: 左抖腿");
                        } else {
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                                repeatTime.remove(block.getId());
                                // The nested call sends its own block's command. Back here test is
                                // still null, so the sendBytes at the end of this call sends
                                // nothing more.
                                runNextBlock();
                            } else {
                                currentBean.setIndex(currentBean.getIndex() + 1);
                                repeatTime.remove(block.getId());
                                runNextBlock();
                            }
                        }
                    }
                    break;
                case "right_kick": //右抖腿
                    BlockView blockView1 = getExecuteBlcok();
                    if (blockView1 != null) {
                        Block block = blockView1.getBlock();
                        Integer integer = repeatTime.get(block.getId());
                        if (integer == null) {
                            int number1 = Integer.parseInt((String) getBlockSelectValue("number"));
                            repeatTime.put(block.getId(), number1);
                        }
                        Integer integer1 = repeatTime.get(block.getId());
                        if (integer1 > 0) {
                            repeatTime.put(block.getId(), integer1 - 1);
                            test = CHexConver.hexStr2Bytes("0b09");
                            Log.e(TAG, "runNextBlock: 右抖腿");
                        } else {
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                                repeatTime.remove(block.getId());
                                runNextBlock();
                            } else {
                                currentBean.setIndex(currentBean.getIndex() + 1);
                                repeatTime.remove(block.getId());
                                runNextBlock();
                            }
                        }
                    }
                        break;
                // A turn with a time above 1 goes through three phases under flag. With flag -1 it
                // sends the standing command, keeps the index and sets flag to 1. The next step
                // sends the turn command, sets flag to 2, advances the frame and schedules two
                // more commands after time milliseconds. The receiver sets flag 2 back to -1 on
                // its next packet. With a time of 1 or less, the turn command is sent once and the
                // frame advances with no timed follow-up.
                case "left_turn": //左转
                    Log.e(TAG, "left_turn: flag = "+ flag);
                    // The time field is parsed as a decimal integer and used directly as the
                    // postDelayed delay in milliseconds; 3000, for example, sends the follow-up
                    // commands three seconds after the turn command.
                    int left_turnTime = Integer.parseInt((String) getBlockSelectValue("time"));
                    if (left_turnTime > 1){
                        if (flag == -1){
                            test = CHexConver.hexStr2Bytes("0b01");
                            Log.e(TAG, "runNextBlock: 站立");
                            flag = 1;
                        }else if (flag == 1) {
                            test = CHexConver.hexStr2Bytes("0b04");
                            Log.e(TAG, "runNextBlock: 左转圈");
                            flag = 2;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendBytes(CHexConver.hexStr2Bytes("07f1"));
                                    sendBytes(CHexConver.hexStr2Bytes("1201"));
                                }
                            },left_turnTime);
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                            } else {
                                currentBean.setIndex(currentBean.getIndex() + 1);
                            }
                        }
                    }else {
                        test = CHexConver.hexStr2Bytes("0b04");
                        Log.e(TAG, "runNextBlock: 左转圈");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                    }
                    break;
                case "right_turn": //右转
                    int right_turnTime = Integer.parseInt((String) getBlockSelectValue("time"));
                    if (right_turnTime > 1){
                        if (flag == -1){
                            test = CHexConver.hexStr2Bytes("0b01");
                            Log.e(TAG, "runNextBlock: 站立");
                            flag = 1;
                        }else if (flag == 1) {
                            test = CHexConver.hexStr2Bytes("0b05");
                            Log.e(TAG, "runNextBlock: 右转圈");
                            flag = 2;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendBytes(CHexConver.hexStr2Bytes("07f1"));
                                    sendBytes(CHexConver.hexStr2Bytes("1201"));
                                }
                            },right_turnTime);
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                            } else {
                                currentBean.setIndex(currentBean.getIndex() + 1);
                            }
                        }
                    }else {
                        test = CHexConver.hexStr2Bytes("0b05");
                        Log.e(TAG, "runNextBlock: 右转圈");
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            runTask.remove(runTask.size() -1);
                        }else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                        }
                    }
                    break;
                case "left_up": //左起来
                    test = CHexConver.hexStr2Bytes("0b0d");
                    Log.e(TAG, "runNextBlock: 左起来");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "right_up": //右起来
                    test = CHexConver.hexStr2Bytes("0b0e");
                    Log.e(TAG, "runNextBlock: 右起来");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "advance": //匍匐前进
                    test = CHexConver.hexStr2Bytes("0b07");
                    Log.e(TAG, "runNextBlock: 匍匐前进");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "right_left_kick": //左右抖腿
                    BlockView blockView2 = getExecuteBlcok();
                    if (blockView2 != null) {
                        Block block = blockView2.getBlock();
                        Integer integer = repeatTime.get(block.getId());
                        if (integer == null) {
                            int number1 = Integer.parseInt((String) getBlockSelectValue("number"));
                            repeatTime.put( block.getId(), number1);
                        }
                        Integer integer1 = repeatTime.get(block.getId());
                        if (integer1 > 0) {
                            repeatTime.put(block.getId(), integer1 - 1);
                            test = CHexConver.hexStr2Bytes("0b0a");
                            Log.e(TAG, "runNextBlock: 左右抖腿");
                        } else {
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                                repeatTime.remove(block.getId());
                                runNextBlock();
                            } else {
                                currentBean.setIndex(currentBean.getIndex() + 1);
                                repeatTime.remove(block.getId());
                                runNextBlock();
                            }
                        }
                    }
                    break;
                case "butt_tremble": //屁股颤抖
                    test = CHexConver.hexStr2Bytes("0b14");
                    Log.e(TAG, "runNextBlock: 屁股颤抖");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                case "action_pee": //撒尿
                    test = CHexConver.hexStr2Bytes("0b06");
                    Log.e(TAG, "runNextBlock: 撒尿");
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                        runTask.remove(runTask.size() -1);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                    }
                    break;
                //重复x次
                case "repeat_number":
                    // Counted loop. repeatTime holds the passes left for this block and is filled
                    // from its param field on the first visit. While the count is above 0 it is
                    // decremented, and a frame for the body (part1, from index 0) is pushed and
                    // run at once. The loop block's own index is not advanced, so when the body
                    // frame is popped the loop is visited again. At 0 the counter is dropped and
                    // the frame moves on. With param 3 the body runs three times and the fourth
                    // visit exits.
                    Log.e(TAG, "runNextBlock: 次数循环");
                    BlockView repeat_number_blockView = getExecuteBlcok();
                    if (repeat_number_blockView != null) {
                        Block repeat_number_block = repeat_number_blockView.getBlock();
                        Integer repeat_number = repeatTime.get(repeat_number_block.getId());
                        if (repeat_number == null) {
                            int number1 = Integer.parseInt((String) getBlockSelectValue("param"));
                            repeatTime.put(repeat_number_block.getId(), number1);
                        }
                        Integer repeat_number_count = repeatTime.get(repeat_number_block.getId());
                        if (repeat_number_count > 0) {
                            Log.e(TAG, "runNextBlock: repeat_number =" + repeat_number_block.getId() + " repeat_number_count = " + repeat_number_count);
                            repeatTime.put(repeat_number_block.getId(), repeat_number_count - 1);
                            ArrayList<BlockExecuteBean> statementBlock1 = blockExecuteBean.getPart1();
                            if (statementBlock1 != null) {
                                // Body frames start at index 0 because a branch list, unlike the
                                // start lists, has no start block in front of it.
                                CurrentBean currentBean1 = new CurrentBean(statementBlock1, 0);
                                runTask.add(currentBean1);
                                runNextBlock();
                            } else {
                                // With an empty body, message 0 sends a status request instead of
                                // recursing. The reply calls runNextBlock, which revisits this
                                // block with the lower count.
                                mHandler.sendEmptyMessage(0);
                            }
                        } else {
                            repeatTime.remove(repeat_number_block.getId());
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                                // Message 3 after 2000 ms resumes execution, either with the
                                // parent frame or with the next block, after a pause instead of a
                                // direct recursive call.
                                mHandler.sendEmptyMessageDelayed(3, 2000);
                            } else {
                                currentBean.setIndex(currentBean.getIndex() + 1);
                                mHandler.sendEmptyMessageDelayed(3, 2000);
                            }
                        }
                    }
                    break;
                //while循环
                case "repeat_while":
                    // Loop guarded by checkCondition against the last stored status. While the
                    // condition is true, the body is pushed and started by message 3 after 2000
                    // ms, and the while block stays current, so the condition is checked again
                    // after each pass. When it is false, the frame moves on: the next sibling runs
                    // at once, or, if this was the last block, the frame is removed and the parent
                    // resumes after 2000 ms.
                    Log.e(TAG, "runNextBlock: while循环" );
                    BlockView executeBlcok = getExecuteBlcok();
                    // Without a view the block's param cannot be read; the step ends with nothing
                    // sent and the frame unchanged.
                    if (executeBlcok == null) {
                        return;
                    }
                    Boolean whileParamIsTure = checkCondition(bleReciverMsg,executeBlcok.getBlock());
                    Log.e(TAG, "runNextBlock: repeat_while whileParamIsTure = " + whileParamIsTure);
                    if (whileParamIsTure){
                        ArrayList<BlockExecuteBean> statementBlock1 = blockExecuteBean.getPart1();
                        if (statementBlock1 != null){
                            Log.e(TAG, "runNextBlock: while循环1" );
                            CurrentBean currentBean1 = new CurrentBean(statementBlock1,0);
                            runTask.add(currentBean1);
                            mHandler.sendEmptyMessageDelayed(3,2000);
                        }else {
                            Log.e(TAG, "runNextBlock: while循环2" );
                            mHandler.sendEmptyMessage(0);
                        }
                    }else {
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1){
                            Log.e(TAG, "runNextBlock: while循环3" );
                            runTask.remove(runTask.size() -1);
                            mHandler.sendEmptyMessageDelayed(3,2000);
                        }else {
                            Log.e(TAG, "runNextBlock: while循环4" );
                            currentBean.setIndex(currentBean.getIndex() + 1);
                            runNextBlock();
                        }
                    }
                    break;
                // Conditional without an else branch. When it is true and has a body, the if block
                // is stepped past before the body is pushed: a frame whose last block this is gets
                // removed, otherwise its index moves on. Either way execution carries on after the
                // if once the body frame ends. Message 3 starts the body 1000 ms later. When it is
                // false, or has no body, the frame just moves on.
                case "if_reutrn":
                    BlockView if_reutrn = getExecuteBlcok();
                    if (if_reutrn == null) {
                        return;
                    }
                    Log.e(TAG, "runNextBlock: if_reutrn");
                    Boolean ifParamIsTure = checkCondition(bleReciverMsg, if_reutrn.getBlock());
                    Log.e(TAG, "runNextBlock: ifParamIsTure=" + ifParamIsTure);
                    if (ifParamIsTure) {
                        ArrayList<BlockExecuteBean> statementBlock1 = blockExecuteBean.getPart1();
                        if (statementBlock1 != null) {
                            CurrentBean currentBean1 = new CurrentBean(statementBlock1, 0);
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                                // The parent frame has to be removed before the body is added,
                                // because removal always takes the last element of runTask; doing
                                // it the other way round would drop the body frame.
                                runTask.add(currentBean1);
                                mHandler.sendEmptyMessageDelayed(3,1000);
                            } else {
                                runTask.add(currentBean1);
                                currentBean.setIndex(currentBean.getIndex() + 1);
                                mHandler.sendEmptyMessageDelayed(3,1000);
                            }

                        } else {
                            if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                                runTask.remove(runTask.size() - 1);
                                runNextBlock();
                            } else {
                                currentBean.setIndex(currentBean.getIndex() + 1);
                                runNextBlock();
                            }
                        }
                    } else {
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            Log.e(TAG, "runNextBlock: if_reutrn1");
                            runTask.remove(runTask.size() - 1);
                            mHandler.sendEmptyMessageDelayed(3,2000);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                            runNextBlock();
                        }
                    }
                    break;
                // Same scheme as if_reutrn, except that the body is part1 when the condition holds
                // and part2 otherwise. A branch that readAll left null just moves the frame on.
                case "if_else":
                    Log.e(TAG, "runNextBlock: if_else");
                    BlockView controls_ifelse = getExecuteBlcok();
                    if(controls_ifelse  == null){
                        return;
                    }
                    Boolean ifParamIsTure1 = checkCondition(bleReciverMsg, controls_ifelse.getBlock());
                    ArrayList<BlockExecuteBean> statementBlock1;
                    if (ifParamIsTure1) {//执行第一个域中的块
                        statementBlock1 = blockExecuteBean.getPart1();
                    } else {//执行第二个域中的块
                        statementBlock1 = blockExecuteBean.getPart2();
                    }
                    if (statementBlock1 != null) {
                        CurrentBean currentBean1 = new CurrentBean(statementBlock1, 0);
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                            runTask.add(currentBean1);
                            mHandler.sendEmptyMessageDelayed(3,1000);
                        } else {
                            runTask.add(currentBean1);
                            currentBean.setIndex(currentBean.getIndex() + 1);
                            mHandler.sendEmptyMessageDelayed(3,1000);
                        }
                    } else {
                        if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                            runTask.remove(runTask.size() - 1);
                            mHandler.sendEmptyMessageDelayed(3,2000);
                        } else {
                            currentBean.setIndex(currentBean.getIndex() + 1);
                            runNextBlock();
                        }
                    }
                    break;
                // Moves the frame on first, then waits number milliseconds before message 0 sends
                // a status request. The device's reply triggers the next step, so a value of 500
                // pauses for half a second plus however long the reply takes.
                case "delayed"://延时
                    Log.e(TAG, "runNextBlock: 延时");
                    int delayedTime = Integer.parseInt((String) getBlockSelectValue("number"));
                    if (currentBean.getBlockList().size() == currentBean.getIndex() + 1) {
                        runTask.remove(runTask.size() - 1);
                        mHandler.sendEmptyMessageDelayed(0,delayedTime);
                    }else {
                        currentBean.setIndex(currentBean.getIndex() + 1);
                        mHandler.sendEmptyMessageDelayed(0,delayedTime);
                    }
                    break;
            }
            // Single send point for the whole switch. An unknown type has no case, so it sends
            // nothing here and leaves the frame unchanged.
            sendBytes(test);
        }else {
            // With the stack empty while running, a poll posts message 0 every 1000 ms, starting
            // at once, so the device keeps reporting status and triggered programs can still
            // start. timerIsRun stops a second poll from being scheduled on every call.
            if (!timerIsRun && isRunState){
                timerIsRun = true;
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(0);
                        Log.e(TAG, "run: runNextBlock Handler run");
                    }
                };
                timer.schedule(mTimerTask,0,1000);
            }
        }
    }
    /**
     * The no-argument Handler binds to the thread that creates the activity, the main thread, so
     * runNextBlock and all UI updates run there even when Timer threads post the messages. Message
     * 0 asks for the device status while running. Message 1 sends the idle sequence when not
     * running. Message 3 runs the next program step.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    if(isRunState){
                        Intent intent = new Intent("com.by.happydog.action.ask.state");
                        sendBroadcast(intent);
                    }
                    break;
                case 1 :
                    if (!isRunState){
                        // Idle sequence of three commands sent back to back; the last one is the
                        // same one stopRun sends and the eye_circle block uses.
                        byte[] send = CHexConver.hexStr2Bytes("0a01");
                        sendBytes(send);

                        byte[] send2 = CHexConver.hexStr2Bytes("1201");
                        sendBytes(send2);

                        byte[] send3 = CHexConver.hexStr2Bytes("1001");
                        sendBytes(send3);
                    }
                    break;
                case 3:
                    runNextBlock();
                    break;
            }
        }
    };
    /**
     * Sends or passes left per block id for the kick blocks and repeat_number. runNextBlock drops
     * an entry on the visit that finds 0. Entries made by show stay at 0 until stopRun clears the
     * map.
     */
    private Map<String,Integer> repeatTime = new HashMap<>();
    private boolean isRun = false;
    boolean isOpening = false;
    String curName = "";
    String connectname = "";
    String commonAddress = "";
    private boolean isPaired ;
    /**
     * Last status packet as a hex string, read by character position: 2–4 touBu, 4–6 xiaBa, 6–8
     * hongWai, 8–10 beiBu and 10–12 daoZhi. The initial value is long enough that substring(10,
     * 12) cannot throw before the first packet arrives.
     */
    private String bleReciverMsg = "12 00 00 00 00 00";
    private String mFilePath;
    private Timer mStateTimer;
    private TimerTask mStateTask;
    private TimerTask mTimerTask;
    /**
     * Timer for the status-polling task mTimerTask; it is separate from mStateTimer, which only
     * carries the keep-alive task.
     */
    private Timer timer = new Timer();
    private ArrayList<Block> mSpaceViews;
    private ArrayList<MyBlock> mBlocks;
    private GlobalMembersPuppyGoLanguage mCompiler;
    private Map<Integer, Integer> mCompilerId;
    private Map<String, byte[]> mActionList;
    private Map<String, String> mClickAction;
    private AnimationDrawable mConnectAnim;
    private BluetoothDevice mDevice;
    private PopupWindow mPopWindow;
    private boolean isFocus;
    /**
     * Edge detection for daoZhi and hongWai. Each is reset when its field shows its resting value
     * (02 and 00) and set when its program starts. A program therefore starts once per change, not
     * on every packet while the reading stays the same.
     */
    private String lastDzTrigger = "00";
    private String lastHwTrigger = "00";
    /**
     * False until the first status packet after start-up or after a run begins; while idle, that
     * packet makes the receiver send a stand-up command instead of handling triggers.
     */
    private boolean initState = false;
    /**
     * Handles the three BLE broadcasts registered in onCreate. A status read of at least 12 hex
     * characters is stored, may push one triggered program onto runTask, and then calls
     * runNextBlock. Status reads are therefore what move a running program forward.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String iAction = intent.getAction();
            if (iAction == null) {
                return;
            }
            switch (iAction) {
                case "com.by.ble.action.read.success":
                    byte[] bleReciver = intent.getByteArrayExtra("read");
                    Log.e(TAG, "onReceive: flag = " + flag);
                    // Flag 2 marks a turn whose follow-up commands have been scheduled. Any status
                    // packet ends that phase, so the next sound or turn starts from its first
                    // step.
                    if (flag == 2){
                        flag = -1;
                    }
                    // While idle with flag 1, a packet completes the second half of a tapped turn
                    // preview by replaying the tapped block; the rest of the packet is ignored.
                    if (!isRunState && flag == 1){
                        show(clickBlcok);
                        break;
                    }
                    // First packet while idle: picks a stand-up command from the daozhi field of
                    // the previously stored message, not from this packet, and stops there. A
                    // value other than 01 or 03 leaves test null, and nothing is sent.
                    if (isRunState == false && initState == false){
                        //刚连接蓝牙判断行走状态
                        initState = true;
                        String daozhi = bleReciverMsg.substring(10, 12);
                        byte[] test = null;
                        if (daozhi.equals("01")){
                            test = CHexConver.hexStr2Bytes("0b0e"); //机器人站立
                        }else if (daozhi.equals("03")){
                            test = CHexConver.hexStr2Bytes("0b0d"); //机器人站立
                        }
                        sendBytes(test);
                        break;
                    }

                    // Packets shorter than 12 hex characters are dropped entirely, which keeps
                    // every substring call below in range.
                    String reciverHex = bleReciver == null ? null : CHexConver.bytesToHex(bleReciver);
                    if (reciverHex != null && reciverHex.length() >= 12) {
                        bleReciverMsg = reciverHex;
                        String touBu = bleReciverMsg.substring(2, 4);
                        String xiaBa = bleReciverMsg.substring(4, 6);
                        String hongWai = bleReciverMsg.substring(6, 8);
                        String beiBu = bleReciverMsg.substring(8, 10);
                        String daoZhi = bleReciverMsg.substring(10, 12);
                        if (daoZhi.equals("02")) {
                            lastDzTrigger = daoZhi;
                        }
                        Log.e(TAG, "onReceive: lastDzTrigger = " + lastDzTrigger + "    dzTrigger = " + daoZhi);
                        if (hongWai.equals("00")) {
                            lastHwTrigger = hongWai;
                        }
                        Log.e(TAG, "onReceive: lastHwTrigger = " + lastHwTrigger + "    hwTrigger = " + hongWai);
                        // These five strings only build the log line below; they play no part in
                        // execution.
                        String stateTouBu = " ";
                        String stateXiaBa = " ";
                        String stateHongWai = " ";
                        String stateBeiBu = " ";
                        String stateDaoZhi = " ";
                        if (touBu.equals("01")) {
                            stateTouBu = "头部触发    ";
                        }
                        if (xiaBa.equals("01")) {
                            stateXiaBa = "下巴触发    ";
                        }
                        if (hongWai.equals("01")) {
                            stateHongWai = "红外触发    ";
                        }
                        if (beiBu.equals("01")) {
                            stateBeiBu = "背部触发    ";
                        }
                        if (daoZhi.equals("02")) {
                            stateDaoZhi = "站立  ";
                        } else {
                            stateDaoZhi = "倒置触发 ";
                        }
                        Log.e(TAG, "onReceive: state = " + stateTouBu + stateXiaBa + stateHongWai + stateBeiBu + stateDaoZhi);
                        // A 02 reading hides the tip image that runNextBlock shows for the other
                        // daozhi values.
                        if (daoZhi.equals("02")){
                            mIvTips2.setVisibility(View.GONE);
                        }
                        // At most one program is pushed per packet, tested in this order, and
                        // index 1 skips its start block. The hongWai and daoZhi triggers also need
                        // a change from the last value seen. The other three fire on every packet
                        // that reports 01, pushing another frame each time.
                        if (touBu.equals("01") && execut2.size() > 1) {
                            CurrentBean currentBean = new CurrentBean(execut2, 1);
                            runTask.add(currentBean);
                            Log.e(TAG, "onReceive: 头部触发开始");
                        } else if (xiaBa.equals("01") && execut3.size() > 1) {
                            Log.e(TAG, "onReceive: 下巴触发开始");
                            CurrentBean currentBean = new CurrentBean(execut3, 1);
                            runTask.add(currentBean);
                        } else if (hongWai.equals("01") && execut4.size() > 1 && !lastHwTrigger.equals(hongWai)) {
                            Log.e(TAG, "onReceive: 红外触发开始");
                            lastHwTrigger = hongWai;
                            CurrentBean currentBean = new CurrentBean(execut4, 1);
                            runTask.add(currentBean);
                        } else if (beiBu.equals("01") && execut5.size() > 1) {
                            Log.e(TAG, "onReceive: 背部触发开始");
                            CurrentBean currentBean = new CurrentBean(execut5, 1);
                            runTask.add(currentBean);
                        } else if (!daoZhi.equals("02") &&  execut6.size() > 1 && !lastDzTrigger.equals(daoZhi)) {
                            lastDzTrigger = daoZhi;
                            Log.e(TAG, "onReceive: 倒置触发开始");
                            CurrentBean currentBean = new CurrentBean(execut6, 1);
                            runTask.add(currentBean);
                        }
                        // Runs a step whether or not a program was pushed, so a running program
                        // advances by one step per stored status packet.
                        runNextBlock();
                    }
                    break;
                case "com.by.ble.action.connect.failed":
                    Log.e(TAG, "onReceive: BLE_CONNECT_FAILED");
                    // A failed connect only swaps the run button to the disconnected icon; run
                    // state is left as it is.
                    mIvRun.setImageResource(R.mipmap.action_btn_turn_lanyaduankai);
                    break;
                case "com.by.ble.action.connect.success": //蓝牙连接成功
                    // Acts only if the application flag agrees that the link is up. Message 1, 300
                    // ms later, sends the idle sequence, and the animation the run button started
                    // is stopped.
                    if (BaseApplication.getInstance().getBleConnected()) {
                        mHandler.sendEmptyMessageDelayed(1, 300);
                        if (mConnectAnim != null) {
                            mConnectAnim.stop();
                        }
                        mIvRun.setImageResource(R.mipmap.action_btn_turn_kaishi3);
                        Log.e(TAG, "onReceive: BLE_CONNECT_SUCCESS");
                    }
                    break;
            }
        }
    };
    // 已执行数据的执行结果
    private Map<String, Boolean> compareResult = new HashMap<>();
    private String mStartMod = "";
    private int mRunState = -1;
    private Map<Integer, String> actionMap = new HashMap<>();
    private Intent mIntent = new Intent("com.by.happydog.action.ask.state");
    /**
     * Javascript code generation callback.
     */
    CodeGenerationRequest.CodeGeneratorCallback mCodeGeneratorCallback =
            new CodeGenerationRequest.CodeGeneratorCallback() {
                @Override
                public void onFinishCodeGeneration(final String generatedCode) {
                    // Runs the saved program rather than the generated JavaScript. The project
                    // file is parsed into the execut lists, which must be empty beforehand, as
                    // stopRun leaves them; otherwise a normal_start would count as a duplicate.
                    mFilePath = getFilesDir() + "/" + projectFileName;
                    readDomFile(new File(mFilePath));
                    // The file is read a second time only to log its text.
                    String xmlStr = FileUtil.readFile2String(new File(mFilePath));
                    Log.e(TAG, "onFinishCodeGeneration: \n" + xmlStr);
                    // readAll clears checkCompile on a duplicate or unknown top-level block. That,
                    // or no program at all, ends the run with the tips dialog and a full stopRun.
                    if (!checkCompile || (execut1.size() == 0 && execut2.size() == 0 && execut3.size() == 0 && execut4.size() == 0 && execut5.size() == 0 && execut6.size() == 0)){
                        isRunState = false;
                        showDialog();
                        stopRun();
                        return;
                    }
                    // Stops polling from an earlier run before a new task is scheduled below.
                    if (timerIsRun == true)
                    {
                        timerIsRun = false;
                        mTimerTask.cancel();
                    }

                    // A normal_start program with at least one block starts at once from index 1.
                    // Otherwise only sensor-started programs are left, and a 200 ms status poll
                    // keeps packets coming so the receiver can push them.
                    if (execut1.size() > 1){
                        CurrentBean currentBean = new CurrentBean(execut1, 1);
                        runTask.add(currentBean);
                        runNextBlock();
                    }else {
                        timerIsRun = true;
                        mTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(0);
                                Log.e(TAG, "run: onFinishCodeGeneration Handler run");
                            }
                        };
                        // With a period of 200, Timer.schedule fires at once and then every 200
                        // ms, five times as often as the empty-stack poll in runNextBlock.
                        timer.schedule(mTimerTask,0,200);
                        // Builds the hint from the trigger lists that are present. The first
                        // phrase is added plainly and later ones get 或 in front; tips.length() > 1
                        // tells them apart because the text starts as a single character. With
                        // execut2 and execut5 present, the result is "请 按头 或 摸背 开始". These checks
                        // use size() > 0, so a list with only its start block is named too.
                        String tips = "请";
                        if (execut2.size()>0){
                            if (tips.length() > 1){
                                tips = tips + "或 按头 ";
                            }else
                            {
                                tips = tips + " 按头 ";
                            }
                        }
                        if (execut3.size()>0){
                            if (tips.length() > 1){
                                tips = tips + "或 摸下巴 ";
                            }else
                            {
                                tips = tips + " 摸下巴 ";
                            }
                        }
                        if (execut4.size()>0){
                            if (tips.length() > 1){
                                tips = tips + "或 前方有障碍 ";
                            }else
                            {
                                tips = tips + " 前方有障碍 ";
                            }
                        }
                        if (execut5.size()>0){
                            if (tips.length() > 1){
                                tips = tips + "或 摸背 ";
                            }else
                            {
                                tips = tips + " 摸背 ";
                            }
                        }
                        if (execut6.size()>0){
                            if (tips.length() > 1){
                                tips = tips + "或 推倒 ";
                            }else
                            {
                                tips = tips + " 推倒 ";
                            }
                        }
                        tips = tips + "开始";
                        final String tipsText = tips;
                        // Sets and shows the hint through runOnUiThread, then hides it again after
                        // 1000 ms.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvTips3.setText(tipsText);
                                mTvTips3.setVisibility(View.VISIBLE);
                            }
                        });
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTvTips3.setVisibility(View.GONE);
                            }
                        }, 1000);

                    }

                }
            };

    int repeat_cur_number = 0;
    /**
     * Step phase shared by sounds, turns and previews. -1 means no half-done step, 1 means the
     * first command of a two-step block has gone out, and 2 means a turn's timed follow-up is
     * pending. The receiver, the run button and the delayed turn runnables in show set it back to
     * -1.
     */
    int flag = -1;
    /**
     * Parser state that lasts across readAll calls and across runs. Only a top-level start block
     * or a parse error changes it.
     */
    private int startType = 0; //0:关闭状态  1：normal_start  2:khead_start  3:tchin_start  4:obs_start 5:tbutt_start  6:fall_start
    /**
     * Set by a statement element's name attribute and used in the same iteration of readAll, which
     * resets it to 0 before recursing into the branch.
     */
    private int statementPosition = 0; //0：关闭状态  1：part1  2：part2
    /**
     * The block runNextBlock is currently working on. getExecuteBlcok finds its view by this
     * bean's id, so the field helpers always read the current block.
     */
    BlockExecuteBean blockExecuteBean = null;

    /**
     * Broadcasts the bytes to the BLE service, which writes them to the device.
     *
     * @param bytes Array of bytes to write; nothing is sent when null.
     */
    public void sendBytes(byte[] bytes) {
        if (null != bytes) {
            Intent intent = new Intent("com.by.ble.action.write");
            intent.putExtra("text", bytes);
            sendBroadcast(intent);
        }
    }



    /**
     * Cleared by readAll on a duplicate or unknown top-level block; only stopRun sets it back to
     * true.
     */
    private boolean checkCompile = true;
    /**
     * Parses the project XML with dom4j and hands the root's children to readAll with no target
     * list, which marks them as top level. The resolver returns an empty source for external
     * entities. Any exception, whether from reading or from the walk, is logged and ends the
     * parse, keeping whatever readAll had added up to that point.
     */
    private void readDomFile(File file) {
        //创建SAXReader对象
        SAXReader reader = new SAXReader();
        //不解析外部实体
        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        //读取文件 转换成Document
        try {
            Document document = reader.read(file);
            //获取根节点元素对象
            Element root = document.getRootElement();
            Iterator<Element> elementIterator = root.elementIterator();
            readAll(elementIterator,null);

        }catch (Exception e){
            Log.e(TAG, "readDomFile: exception" + e.toString() );
        }
    }

    /**
     * Walks the Blockly XML recursively and flattens it into execution lists. At the top level
     * (executList null), a block goes into the list chosen by startType. Deeper down, blocks go
     * into executList, and since a following block is nested in its predecessor's element, a whole
     * chain ends up in one list in order. A statement element named if_do, while_do or else_do
     * gives the last block in the list a new part1 or part2 list, and the walk continues into it.
     */
    private void readAll(Iterator<Element> itera, ArrayList<BlockExecuteBean> executList) {
        while (itera.hasNext()) {
            Element element = itera.next();
            String ename = element.getName();
            List<Attribute> listAttr = element.attributes(); //遍历属性节点
            // An element is handled only once some start block has set startType, or when its
            // first attribute contains "start"; until then, top-level elements and everything
            // under them are skipped. The first attribute is taken to be the block type.
            if (startType > 0 || listAttr.get(0).getValue().contains("start")){//任务起始块

                // Four attributes mark a top-level block: Blockly writes x and y next to type and
                // id only for those. Each start type may appear once. A second block of the same
                // start type, or a top-level block of any other type, clears checkCompile and
                // shows a toast.
                if (listAttr.size() == 4){

                if (listAttr.get(0).getValue().contains("normal_start")) {
                    if (execut1.size() == 0){
                        startType = 1;
                    }else {
                        startType = 0;
                        Log.e(TAG, "readAll: 编译不通过！发现重复的normal_start开始块。");
                        Toast.makeText(this, "编译不通过！发现重复的程序开始块。", Toast.LENGTH_SHORT).show();
                        checkCompile = false;
                    }
                } else if (listAttr.get(0).getValue().contains("khead_start")) {
                    if (execut2.size() == 0){
                        startType = 2;
                    }else {
                        startType = 0;
                        Log.e(TAG, "readAll: 编译不通过！发现重复的khead_start开始块。");
                        Toast.makeText(this, "编译不通过！发现重复的按头开始块。", Toast.LENGTH_SHORT).show();
                        checkCompile = false;
                    }
                } else if (listAttr.get(0).getValue().contains("tchin_start")) {
                    if (execut3.size() == 0) {
                        startType = 3;
                    }else {
                        startType = 0;
                        Log.e(TAG, "readAll: 编译不通过！发现重复的tchin_start开始块。");
                        Toast.makeText(this, "编译不通过！发现重复的下巴触摸开始块。", Toast.LENGTH_SHORT).show();
                        checkCompile = false;
                    }
                } else if (listAttr.get(0).getValue().contains("obs_start")) {
                    if (execut4.size() == 0) {
                        startType = 4;
                    }else {
                        startType = 0;
                        Log.e(TAG, "readAll: 编译不通过！发现重复的obs_start开始块。");
                        Toast.makeText(this, "编译不通过！发现重复的避障开始块。", Toast.LENGTH_SHORT).show();
                        checkCompile = false;
                    }
                } else if (listAttr.get(0).getValue().contains("tbutt_start")) {
                    if (execut5.size() == 0) {
                        startType = 5;
                    }else {
                        startType = 0;
                        Log.e(TAG, "readAll: 编译不通过！发现重复的tbutt_start开始块。");
                        Toast.makeText(this, "编译不通过！发现重复的后背触摸开始块。", Toast.LENGTH_SHORT).show();
                        checkCompile = false;
                    }
                } else if (listAttr.get(0).getValue().contains("fall_start")) {
                    if (execut6.size() == 0) {
                        startType = 6;
                    }else {
                        startType = 0;
                        Log.e(TAG, "readAll: 编译不通过！发现重复的fall_start开始块。");
                        Toast.makeText(this, "编译不通过！发现重复的倒下开始块。", Toast.LENGTH_SHORT).show();
                        checkCompile = false;
                    }
                }else {
                    startType = 0;
                    Log.e(TAG, "readAll: 编译不通过！发现重复的fall_start开始块。");
                    Toast.makeText(this, "编译不通过！发现没有开始块的程序组。", Toast.LENGTH_SHORT).show();
                    checkCompile = false;
                }
                }
            // Only block elements produce a bean. Statement, field and next elements leave block
            // null and only steer the walk.
            BlockExecuteBean block = null;
            if (ename.equals("block")) {
                block = new BlockExecuteBean();
            }
            // type and id are copied into the bean. A name attribute is checked only for the
            // statement names that open a branch, so field names such as number leave
            // statementPosition alone.
            for (Attribute attr : listAttr) {
                String attrName = attr.getName();
                if (attrName.equals("type")) {
                    block.setType(attr.getValue());
                } else if (attrName.equals("id")) {
                    block.setId(attr.getValue());
                }else if(attrName.equals("name")){
                    String attrValue = attr.getValue();
                    if (attrValue.equals("if_do") || attrValue.equals("while_do")){
                        statementPosition = 1;
                    }else if (attrValue.equals("else_do")){
                        statementPosition = 2;
                    }
                }
            }

            if (executList != null){
                // Position 0 adds the block, if any, and recurses into its children with the same
                // list. Positions 1 and 2 mean this element is a statement: its branch list is
                // attached to the last bean in the current list, which is the block that owns the
                // statement. The position is reset before recursing, so blocks inside the branch
                // are added normally.
                switch (statementPosition) {
                    case 0:
                        if (block != null) {
                            executList.add(block);
                        }
                        readAll(element.elementIterator(),executList);
                        break;
                    case 1:
                        executList.get(executList.size() -1).setPart1(new ArrayList<>());
                        statementPosition = 0;
                        readAll(element.elementIterator(),executList.get(executList.size() -1).getPart1());
                        break;
                    case 2:
                        executList.get(executList.size() -1).setPart2(new ArrayList<>());
                        statementPosition = 0;
                        readAll(element.elementIterator(),executList.get(executList.size() -1).getPart2());
                        break;
                }
            }else {
                // Top level: the target list comes from startType, which this same element may
                // have just set above.
                ArrayList<BlockExecuteBean> curList = getExecutList(startType);
                if (block != null) {
                     curList.add(block);
                }
                readAll(element.elementIterator(),curList);
            }

            }
        }
    }

    /**
     * Maps startType to its list; 0, or any value other than 1 to 6, gives null.
     */
    public ArrayList<BlockExecuteBean> getExecutList(int type){
        ArrayList<BlockExecuteBean> curList = null;
        switch (type){
            case 1://normal_start
                curList = execut1;
                break;
            case 2://khead_start
                curList = execut2;
                break;
            case 3://tchin_start
                curList = execut3;
                break;
            case 4://obs_start
                curList = execut4;
                break;
            case 5://tbutt_start
                curList = execut5;
                break;
            case 6://fall_start
                curList = execut6;
                break;
        }
        return curList;
    }

    //根据块ID获取blockview
    public BlockView getExecuteBlcok(){
        // Looks up the view of blockExecuteBean in the block-id map of the controller's view
        // factory. The map holds weak references, so the result is null once the view has been
        // collected. Callers treat null as a block whose fields cannot be read.
        Map<String, WeakReference<BlockView>> blockIdToBlockViewMap =
                mBlocklyActivityHelper.getController().getBlockViewFactory().getBlockIdToView2();
        WeakReference<BlockView> blockViewWeakReference = blockIdToBlockViewMap.get(blockExecuteBean.getId());
        BlockView blockView = blockViewWeakReference.get();
        return blockView;
    }

    //获取字段的值
    public Object getBlockSelectValue(String fieldName){
        // Reads a dropdown of the current block through its view. The field is cast to
        // FieldDropdown, so the name must refer to a dropdown, and its selected value is returned.
        // Returns null when the view is gone.
        BlockView blockView = getExecuteBlcok();
        if (blockView != null){
            FieldDropdown field = (FieldDropdown) blockView.getBlock().getFieldByName(fieldName);
            return field.getSelectedValue();
        }else {
            return null;
        }
    }

    //获取字段的值
    public Object getBlockSelectValue(String fieldName,Block block){
        // Reads the serialized value of any field straight from the given block, with no view
        // needed; show and the two-argument checkCondition use this form.
        if (block != null){
            Field field1 = block.getFieldByName(fieldName);
            String value = field1.getSerializedValue();
            return value;
        }else {
            return null;
        }
    }

    /**
     * Inspects only the block plugged into the first connection of the view's block. basic_compare
     * returns the result stored in compareResult under its id, which is null if none is stored.
     * condition is evaluated against the last status packet. Anything else, or an empty slot,
     * gives false.
     */
    private Boolean getCompareResult(BlockView blockView){
        List<Connection> connections = blockView.getBlock().getAllConnections();
        Connection compareConnection = connections.get(0);
        Connection compareTargetConnection = compareConnection.getTargetConnection();
        if (compareTargetConnection == null){
            return false;
        }
        Block compareBlock = compareTargetConnection.getBlock();
        if (compareBlock.getType().equals("basic_compare") ){
            return compareResult.get(compareBlock.getId());
        }else if (compareBlock.getType().equals("condition")){
            return checkCondition(bleReciverMsg,compareBlock);
        }else
            return false;
    }




    /**
     * Maps the current block's param value to a test on the status string. 1, 2 and 3 compare
     * daoZhi with 02, 01 and 03; 4 and 5 compare hongWai with 01 and 00. Any other value, or null
     * when the view is gone, gives false. With param 4 and characters 6 to 8 equal to 01, the
     * result is true.
     */
    private Boolean checkCondition(String bleReciverMsg){
        Object key = getBlockSelectValue("param");
        String s = (String) key;
        String hongWai = bleReciverMsg.substring(6, 8);
        String daoZhi = bleReciverMsg.substring(10, 12);
        boolean a = false;
        if (s != null){
            switch (s){
                case "1":
                    a =  daoZhi.equals("02") ? true:false;
                    break;
                case "2":
                    a =  daoZhi.equals("01") ? true:false;
                    break;
                case "3":
                    a =  daoZhi.equals("03") ? true:false;
                    break;
                case "4":
                    a = hongWai.equals("01") ? true:false;
                    break;
                case "5":
                    a = hongWai.equals("00") ? true:false;
                    break;
            }
        }
        return a ;

    }

    /**
     * Same mapping as the single-argument version, but param is read from the given block itself,
     * so no view lookup is involved. runNextBlock uses this form for repeat_while, if_reutrn and
     * if_else.
     */
    private Boolean checkCondition(String bleReciverMsg,Block block){
        Object key = getBlockSelectValue("param",block);
        String s = (String) key;
        String hongWai = bleReciverMsg.substring(6, 8);
        String daoZhi = bleReciverMsg.substring(10, 12);
        boolean a = false;
        if (s != null){
            switch (s){
                case "1":
                    a = daoZhi.equals("02") ? true:false;
                    break;
                case "2":
                    a = daoZhi.equals("01") ? true:false;
                    break;
                case "3":
                    a =  daoZhi.equals("03") ? true:false;
                    break;
                case "4":
                    a = hongWai.equals("01") ? true:false;
                    break;
                case "5":
                    a = hongWai.equals("00") ? true:false;
                    break;
            }
        }
        return a ;
    }
    /**
     * True while the status-polling task is scheduled. Every cancel sets it to false, so the next
     * poll can be scheduled.
     */
    private boolean timerIsRun = false;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * The block last tapped while idle; the receiver replays it through show to finish a two-step
     * turn preview.
     */
    private Block clickBlcok = null;
    ArrayList<Integer> list = new ArrayList<>();
    int continueSize = 0;
    int addSize = 0;
    int lastViewflag = 0;
    /**
     * Taps preview a block only while no program runs; during a run they are ignored.
     */
    @Override
    public void onClick(Block block) {
        if (!isRunState){
            clickBlcok = block;
            show(block);
        }

    }

    /**
     * Sends one block's command once, outside any program: no frames, no index, and for sounds no
     * 1204 step in front. Field values come from the block itself rather than a view. Turns still
     * use flag, and the kick blocks still count down in repeatTime.
     */
    private void show(Block block) {
        if (block == null){
            return;
        }
        byte[] test = null;
        switch (block.getType()){
            case "tumble": //打滚
                test = CHexConver.hexStr2Bytes("0b12");
                Log.e(TAG, "runNextBlock: 打滚");
                break;
            case "underarm": //趴下
                test = CHexConver.hexStr2Bytes("0b03");
                Log.e(TAG, "runNextBlock: 趴下");
                break;
            case "push_up": //俯卧撑
                test = CHexConver.hexStr2Bytes("0b15");
                Log.e(TAG, "runNextBlock: 俯卧撑");
                break;
            case "action_left_fall": //左倒下
                test = CHexConver.hexStr2Bytes("0b0b");
                Log.e(TAG, "runNextBlock: 左倒下");
                break;
            case "action_right_fall": //右倒下
                test = CHexConver.hexStr2Bytes("0b0c");
                Log.e(TAG, "runNextBlock: 右倒下");
                break;
            case "twist_waist": //扭腰
                test = CHexConver.hexStr2Bytes("0b13");
                Log.e(TAG, "runNextBlock: 扭腰");
                break;
            case "shake": //全身晃动
                test = CHexConver.hexStr2Bytes("0b17");
                Log.e(TAG, "runNextBlock: 全身晃动");
                break;
            case "handstand": //倒立
                test = CHexConver.hexStr2Bytes("0b0f");
                Log.e(TAG, "runNextBlock: 倒立");
                break;
            case "slipping": //滑步
                test = CHexConver.hexStr2Bytes("0b10");
                Log.e(TAG, "runNextBlock: 滑步");
                break;
            case "buttocks": //翘臀
                test = CHexConver.hexStr2Bytes("0b11");
                Log.e(TAG, "runNextBlock: 翘臀");
                break;
            case "pendulum_head": //摆头
                test = CHexConver.hexStr2Bytes("0b16");
                Log.e(TAG, "runNextBlock: 摆头");
                break;
            case "standing": //站立
                test = CHexConver.hexStr2Bytes("0b01");
                Log.e(TAG, "runNextBlock: 站立");
                break;
            case "sit_down": //坐下
                test = CHexConver.hexStr2Bytes("0b02");
                Log.e(TAG, "runNextBlock: 坐下");
                break;
            case "left_kick": //左抖腿
                // Each tap uses up one of the number field's repetitions. Once the entry reaches
                // 0, later taps send nothing until stopRun clears repeatTime, so with number 2 the
                // third tap is silent.
                Integer integer = repeatTime.get(block.getId());
                if (integer == null) {
                    int number1 = Integer.parseInt((String) getBlockSelectValue("number", block));
                    repeatTime.put(block.getId(), number1);
                }
                Integer integer1 = repeatTime.get(block.getId());
                if (integer1 > 0) {
                    repeatTime.put(block.getId(), integer1 - 1);
                    test = CHexConver.hexStr2Bytes("0b08");
                    Log.e(TAG, "runNextBlock: 左抖腿");
                }
                break;
            case "right_kick": //右抖腿
                Integer integerRk = repeatTime.get(block.getId());
                if (integerRk == null) {
                    int number = Integer.parseInt((String) getBlockSelectValue("number", block));
                    repeatTime.put(block.getId(), number);
                }
                Integer integerRk1 = repeatTime.get(block.getId());
                if (integerRk1 > 0) {
                    repeatTime.put(block.getId(), integerRk1 - 1);
                    test = CHexConver.hexStr2Bytes("0b09");
                    Log.e(TAG, "runNextBlock: 右抖腿");
                }
                break;
            // A time above 1 makes the preview two-phase. The first tap sends standing and sets
            // flag to 1, and the next status packet replays this block through the receiver to
            // send the turn. After time milliseconds the runnable sends the follow-up commands,
            // resets flag and calls runNextBlock, which has nothing to run while idle.
            case "left_turn": //左转
                int left_turnTime = Integer.parseInt((String) getBlockSelectValue("time",block));
                if (left_turnTime > 1){
                    if (flag == -1){
                        test = CHexConver.hexStr2Bytes("0b01");
                        Log.e(TAG, "runNextBlock: 站立");
                        flag = 1;
                    }else if (flag == 1) {
                        test = CHexConver.hexStr2Bytes("0b04");
                        Log.e(TAG, "runNextBlock: 左转圈");
                        flag = 2;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendBytes(CHexConver.hexStr2Bytes("0a01"));
                                sendBytes(CHexConver.hexStr2Bytes("07f1"));
                                sendBytes(CHexConver.hexStr2Bytes("1201"));
                                flag = -1;
                                runNextBlock();
                            }
                        },left_turnTime);
                    }
                }else {
                    test = CHexConver.hexStr2Bytes("0b04");
                    Log.e(TAG, "runNextBlock: 左转圈");
                }
                break;
            case "right_turn": //右转
                int right_turnTime = Integer.parseInt((String) getBlockSelectValue("time",block));
                if (right_turnTime > 1){
                    if (flag == -1) {
                        test = CHexConver.hexStr2Bytes("0b01");
                        Log.e(TAG, "runNextBlock: 站立");
                        flag = 1;
                    }else if (flag == 1) {
                        test = CHexConver.hexStr2Bytes("0b05");
                        Log.e(TAG, "runNextBlock: 右转圈");
                        flag = 2;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendBytes(CHexConver.hexStr2Bytes("07f1"));
                                sendBytes(CHexConver.hexStr2Bytes("1201"));
                                flag = -1;
                                runNextBlock();
                            }
                        },right_turnTime);
                    }
                }else {
                    test = CHexConver.hexStr2Bytes("0b05");
                    Log.e(TAG, "runNextBlock: 右转圈");
                }
                break;
            case "left_up": //左起来
                test = CHexConver.hexStr2Bytes("0b0d");
                Log.e(TAG, "runNextBlock: 左起来");
                break;
            case "right_up": //右起来
                test = CHexConver.hexStr2Bytes("0b0e");
                Log.e(TAG, "runNextBlock: 右起来");
                break;
            case "advance": //匍匐前进
                test = CHexConver.hexStr2Bytes("0b07");
                Log.e(TAG, "runNextBlock: 匍匐前进");
                break;
            case "right_left_kick": //左右抖腿
                Integer integerlrk = repeatTime.get( block.getId());
                if (integerlrk == null) {
                    int number1 = Integer.parseInt((String) getBlockSelectValue("number", block));
                    repeatTime.put( block.getId(), number1);
                }
                Integer integerlrk1 = repeatTime.get( block.getId());
                if (integerlrk1 > 0) {
                    repeatTime.put( block.getId(), integerlrk1 - 1);
                    test = CHexConver.hexStr2Bytes("0b0a");
                    Log.e(TAG, "runNextBlock: 左右抖腿");
                }
                break;
            case "butt_tremble": //屁股颤抖
                test = CHexConver.hexStr2Bytes("0b14");
                Log.e(TAG, "runNextBlock: 屁股颤抖");
                break;
            case "action_pee": //撒尿
                test = CHexConver.hexStr2Bytes("0b06");
                Log.e(TAG, "runNextBlock: 撒尿");
                break;
            case "howling": //嚎叫声
                test = CHexConver.hexStr2Bytes("0d0f");
                Log.e(TAG, "runNextBlock: 嚎叫声");
                break;
            case "snoring_call": //呼噜声
                test = CHexConver.hexStr2Bytes("0d02");
                Log.e(TAG, "runNextBlock: 呼噜声");
                break;
            case "wronged_call": //委屈声
                test = CHexConver.hexStr2Bytes("0d09");
                Log.e(TAG, "runNextBlock: 委屈声");
                break;
            case "dou_b_t_call": //疑惑声
                test = CHexConver.hexStr2Bytes("0d0b");
                Log.e(TAG, "runNextBlock: 疑惑声");
                break;
            case "happy_call": //开心声
                test = CHexConver.hexStr2Bytes("0d04");
                Log.e(TAG, "runNextBlock: 开心声");
                break;
            case "sham_dead_call": //装死声
                test = CHexConver.hexStr2Bytes("0d0c");
                Log.e(TAG, "runNextBlock: 装死声");
                break;
            case "gasp_call": //喘气声
                test = CHexConver.hexStr2Bytes("0d0d");
                Log.e(TAG, "runNextBlock: 喘气声");
                break;
            case "demonstration_call": //示威声
                test = CHexConver.hexStr2Bytes("0d0e");
                Log.e(TAG, "runNextBlock: 示威声");
                break;
            case "fart_call": //放屁声
                test = CHexConver.hexStr2Bytes("0d10");
                Log.e(TAG, "runNextBlock: 放屁声");
                break;
            case "smell_call": //闻东西
                test = CHexConver.hexStr2Bytes("0d0a");
                Log.e(TAG, "runNextBlock: 闻东西");
                break;
            case "wang": //叫一次
                test = CHexConver.hexStr2Bytes("0d05");
                Log.e(TAG, "runNextBlock: 叫一次");
                break;
            case "spoiled_call": //撒娇声
                test = CHexConver.hexStr2Bytes("0d07");
                Log.e(TAG, "runNextBlock: 撒娇声");
                break;
            case "sorrow_call": //悲哀声
                test = CHexConver.hexStr2Bytes("0d01");
                Log.e(TAG, "runNextBlock: 悲哀声");
                break;
            case "chew_call": //咀嚼食物声音
                test = CHexConver.hexStr2Bytes("0d11");
                Log.e(TAG, "runNextBlock: 咀嚼食物声音");
                break;
            case "guitar"://吉他
                String number2 = (String) getBlockSelectValue("number",block);
                if (number2 != null) {
                    test = CHexConver.hexStr2Bytes("0f040" + number2);
                    Log.e(TAG, "runNextBlock: 吉他声1");
                }
                break;
            case "string_music"://弦乐
                String number3 = (String) getBlockSelectValue("number",block);
                if (number3 != null) {
                    test = CHexConver.hexStr2Bytes("0f050" + number3);
                    Log.e(TAG, "runNextBlock: 弦乐");
                }
                break;
            case "piano"://钢琴
                String number4 = (String) getBlockSelectValue("number",block);
                if (number4 != null) {
                    test = CHexConver.hexStr2Bytes("0f010" + number4);
                    Log.e(TAG, "runNextBlock: 钢琴");
                }
                break;
            case "keyboard"://电子琴
                String number5 = (String) getBlockSelectValue("number",block);
                if (number5 != null) {
                    test = CHexConver.hexStr2Bytes("0f030" + number5);
                    Log.e(TAG, "runNextBlock: 电子琴");
                }
                break;
            case "music_box"://八音盒
                String number6 = (String) getBlockSelectValue("number",block);
                if (number6 != null) {
                    test = CHexConver.hexStr2Bytes("0f020" + number6);
                    Log.e(TAG, "runNextBlock: 八音盒");
                }
                break;
            case "music"://音乐
                String number7 = (String) getBlockSelectValue("music",block);
                if (number7 != null) {
                    test = CHexConver.hexStr2Bytes("0e0" + number7);
                    Log.e(TAG, "runNextBlock: 音乐");
                }
                break;
            case "like"://喜
                test = CHexConver.hexStr2Bytes("1003");
                Log.e(TAG, "runNextBlock: 喜");
                break;
            case "angry"://怒
                test = CHexConver.hexStr2Bytes("1010");
                Log.e(TAG, "runNextBlock: 怒");
                break;
            case "sorrow": //哀
                test = CHexConver.hexStr2Bytes("1005");
                Log.e(TAG, "runNextBlock: 哀");
                break;
            case "heppy"://乐
                test = CHexConver.hexStr2Bytes("1004");
                Log.e(TAG, "runNextBlock: 乐");
                break;
            case "pee"://撒尿
                test = CHexConver.hexStr2Bytes("1007");
                Log.e(TAG, "runNextBlock: 撒尿");
                break;
            case "shuijiao"://睡觉
                test = CHexConver.hexStr2Bytes("1006");
                Log.e(TAG, "runNextBlock: 睡觉");
                break;
            case "sleep"://休眠
                test = CHexConver.hexStr2Bytes("1002");
                Log.e(TAG, "runNextBlock: 休眠");
                break;
            case "please": //讨好
                test = CHexConver.hexStr2Bytes("1008");
                Log.e(TAG, "runNextBlock: 讨好");
                break;
            case "charging": //充电
                test = CHexConver.hexStr2Bytes("1009");
                Log.e(TAG, "runNextBlock: 充电");
                break;
            case "star": //星星
                test = CHexConver.hexStr2Bytes("100a");
                Log.e(TAG, "runNextBlock: 星星");
                break;
            case "note"://音符
                String number8 = (String) getBlockSelectValue("number",block);
                if (number8 != null) {
                    test = CHexConver.hexStr2Bytes("100"+number8);
                    Log.e(TAG, "runNextBlock: 音符");
                }
                break;
            case "performance_die"://装死
                test = CHexConver.hexStr2Bytes("1011");
                Log.e(TAG, "runNextBlock: 装死");
                break;
            case "question"://问号
                test = CHexConver.hexStr2Bytes("1013");
                Log.e(TAG, "runNextBlock: 问号");
                break;
            case "eye_circle": //转眼圈
                test = CHexConver.hexStr2Bytes("1001");
                Log.e(TAG, "runNextBlock: 转眼圈");
                break;
            case "protect_me": //保护我
                test = CHexConver.hexStr2Bytes("1012");
                Log.e(TAG, "runNextBlock: 保护我");
                break;
            case "bluetooth"://蓝牙符号
                test = CHexConver.hexStr2Bytes("1014");
                Log.e(TAG, "runNextBlock: 蓝牙符号");
                break;
            case "number": //数字
                String numberSelect = (String) getBlockSelectValue("number",block);
                if (numberSelect != null) {
                    test = CHexConver.hexStr2Bytes("101"+numberSelect);
                    Log.e(TAG, "runNextBlock: 数字");
                }
                break;
        }
        // A null from an unknown type or an absent field value sends nothing.
        sendBytes(test);
    }



    /**
     * Scrolls the virtual workspace to the view's screen position, moved by part of the current
     * scroll. With scrollX 600, scrollY 500 and the view at 100, 200: x = 100 + 600 − (300 − 200)
     * = 600 and y = 200 + 500 − 100 = 600. Integer division truncates each fraction.
     */
    private void scroll(View view) {
        int x = mBlocklyActivityHelper.getController().getWorkspaceHelper().getVirtualWorkspaceView().getScrollX();
        int y = mBlocklyActivityHelper.getController().getWorkspaceHelper().getVirtualWorkspaceView().getScrollY() ;
        Log.e(TAG, "scroll: scrollX = " + x + " scrollY = " + y);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        x = location[0] + x - (x/2 - x/3);
        y = location[1] + y - y/5;
        Log.e(TAG, "scroll: position[0] = "+ location[0] + " position[1] = "+ location[1] +"width = " + view.getWidth());
        mBlocklyActivityHelper.getController().getWorkspaceHelper().getVirtualWorkspaceView().scrollTo(x, y);
    }
    /**
     * Saves the workspace and parses the project file again. readDomFile adds to the execut lists,
     * and this method does not empty them first.
     */
    private void showLine() {
        onAutosave();
        String filePath = getFilesDir() + "/" + projectFileName;
        mBlocks = new ArrayList<>();
        readDomFile(new File(filePath));
    }

    /**
     * Linear search of mSpaceViews by id; returns the index of the first match, or -1 when the
     * list is null, empty or has no such id.
     */
    private int returnBlockPosition(MyBlock myBlock) {
        if (mSpaceViews != null && mSpaceViews.size() > 0) {
            for (Block block : mSpaceViews) {
                if (block.getId().equals(myBlock.getId())) {
                    return mSpaceViews.indexOf(block);
                }
            }
        }
        return -1;
    }

    /**
     * On API 23 and later, asks for coarse location when it is not granted and shows a toast when
     * the rationale should be explained. If the adapter is absent or off, asks the user to turn
     * Bluetooth on. The device check and the scan run only if the adapter is already enabled, so
     * turning it on here does not start them.
     */
    private void connectBlueTooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Toast.makeText(this, "蓝牙连接需要授予定位权限", Toast.LENGTH_SHORT).show();
            }
        }

        // 通过蓝牙管理器获取蓝牙适配器
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        // 蓝牙未开启时请求开启
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is also used for the permission request above; Android returns the
            // two results through different callbacks.
            startActivityForResult(enableBtIntent, 1);
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // A scan still running is stopped before a new one starts, and devices already
            // connected on a profile are checked first.
            if (mScanning && mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            getConnectedDevice();
            scanLeDevice();
        }
    }
    boolean mScanning = false;
    /**
     * Connects to the first scan result that has a name. isRun and isOpening are set before
     * connecting, so later results are ignored while they stay set.
     */
    final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && device.getName() != null) {
                if (!isRun && !isOpening) {
                    isRun = true;
                    isOpening = true;
                    curName = device.getName();
                    Log.e(TAG, "开始连接" + device.getName());
                    Log.e(TAG, "最终连接" + device.getName());
                    connectBle(device);
                }
            }
        }
    };

    /**
     * 扫描BLE蓝牙
     */
    private void scanLeDevice() {

        // Stops BleService, then scans for up to 15000 ms. The delayed runnable ends the scan and
        // clears mScanning even if a connect has already stopped it.
        Intent intent = new Intent(this, BleService.class);
        stopService(intent);
        mHandler.postDelayed(() -> {
            mScanning = false;
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }, 15000);

        mScanning = true;
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }

    }

    boolean isToast = false;

    /**
     * 获取已连接的蓝牙设备
     */
    private void getConnectedDevice() {
        if (mBluetoothAdapter != null) {
            // Checks the A2DP, headset and health profiles in that order and uses the first one
            // that reports a connected device.
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

            int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            // This local flag shadows the field flag, so the field used by sounds and turns is not
            // touched here.
            int flag = -1;
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                flag = a2dp;
            } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                flag = headset;
            } else if (health == BluetoothProfile.STATE_CONNECTED) {
                flag = health;
            }

            if (flag != -1) {
                mBluetoothAdapter.getProfileProxy(ProgrammingActivity.this, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(final int profile, BluetoothProfile proxy) {
                        // The proxy is closed right after its device list is read. Only the first
                        // connected device is used, because the loop returns after scheduling it.
                        // After 200 ms that device's address goes to BleService and it becomes the
                        // application's device.
                        List<BluetoothDevice> devices = proxy.getConnectedDevices();
                        mBluetoothAdapter.closeProfileProxy(profile, proxy);
                        if (devices != null && devices.size() > 0) {
                            for (final BluetoothDevice device : devices) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(ProgrammingActivity.this, BleService.class);
                                        intent.putExtra("bleAdress", device.getAddress());
                                        startService(intent);
                                        if (mBluetoothAdapter != null) {
                                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                        }
                                        BaseApplication.getInstance().setmDevice(device);
                                        mScanning = false;

                                    }
                                }, 200);

                                return;

                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {

                    }
                }, flag);
            } else {
                // With no connected profile device, a toast and the disconnected icon are shown,
                // at most once every 2500 ms because isToast blocks repeats.
                if (!isToast) {
                    isToast = true;
                    Toast.makeText(this, "请将手机蓝牙连接PuppyGo", Toast.LENGTH_SHORT).show();
                    mIvRun.setImageResource(R.mipmap.action_btn_turn_lanyaduankai);
                    mIvRun.postDelayed(() -> isToast = false, 2500);
                }

            }
        }
    }

    /**
     * Connects to the BLE service using the address of the given device.
     *
     * @param device1 device to connect to
     */
    final void connectBle(BluetoothDevice device1) {
        // Stores the device application-wide, starts BleService with its address and stops
        // scanning. The connect action is broadcast 200 ms after the service start is requested.
        Log.e(TAG, "onReceive: connectBle");
        mDevice = device1;
        BaseApplication.getInstance().setmDevice(mDevice);
        Intent intent = new Intent(ProgrammingActivity.this, BleService.class);
        // 传入 device.getAddress()
        intent.putExtra("bleAdress", mDevice.getAddress());
        startService(intent);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mScanning = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.by.ble.action.connect");
                sendBroadcast(intent);
            }
        }, 200);
    }

    //显示提示框
    private void showDialog(){

        // Uses the same 200 ms delay as the overlay hide in stopRun, which onFinishCodeGeneration
        // calls right after this. Both hide mRlMo; this one also shows mRlTips and resets the run
        // icon.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRlMo.setVisibility(View.GONE);
                mRlTips.setVisibility(View.VISIBLE);
                mIvRun.setImageResource(R.mipmap.action_btn_turn_kaishi3);
            }
        },200);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored for showConnectPopupWindow, which posts to the connect button only while the
        // window has focus.
        isFocus = hasFocus;

    }

    /**
     * Replaces any existing popup with a new full-screen one built from popup_connect_bluetooth; a
     * tap on its root layout dismisses it.
     */
    private void showConnectPopupWindow() {//蓝牙连接栏框
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
        WindowManager windowManager = getWindowManager();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_connect_bluetooth, null);//这里定义菜单对应的布局文件
        mPopWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        View view_parent = layout.findViewById(R.id.relative_layout_connect);
        view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        if (isFocus){
            findViewById(R.id.btn_ble_connect).postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            },100);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and cancels both timer tasks and the
        // keep-alive timer, so none of them posts to the handler after the activity is gone.
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        if (mTimerTask != null){
            mTimerTask.cancel();
        }
        if (mStateTask != null){
            mStateTask.cancel();
        }
        mStateTimer.cancel();
    }

}
