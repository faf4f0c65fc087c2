/*
 * Plays segmented content on connected Bluetooth LE devices. It loads a JSON catalogue from assets
 * and lists the category picked by the contentType extra. Tapping an item sends a play command for
 * its first segment to one device. Each "07bb" notification from any subscribed device advances
 * deviceIndex, which picks both the next segment and, round robin, the device that plays it; after
 * the last segment the next list item starts. The click handlers and the notify callback share
 * deviceIndex, mSegsize, mContent and mPosition, and the volume and return buttons send fixed
 * commands to every connected device.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.adapter.ShigeAdapter;
import com.by.happydogup.bean.Content;
import com.by.happydogup.bean.DJ;
import com.by.happydogup.bean.Data;
import com.by.happydogup.utils.CHexConver;
import com.by.happydogup.utils.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InteractiveActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemClickListener {


    @BindView(R.id.img_return_game)
    ImageView mImgReturnGame;
    @BindView(R.id.story_list_recycler)
    RecyclerView mStoryListRecycler;
    @BindView(R.id.tvSegContent)
    TextView mTvSegContent;
    @BindView(R.id.tvContentTitle)
    TextView mTvContentTitle;//标题
    @BindView(R.id.img_setting_vloumn_1)
    ImageView mImgSettingVloumn1;
    @BindView(R.id.img_setting_vloumn_2)
    ImageView mImgSettingVloumn2;
    @BindView(R.id.img_setting_vloumn_3)
    ImageView mImgSettingVloumn3;
    private DJ mDj;
    private ShigeAdapter mAdapter;
    private ArrayList<Content> dataList = new ArrayList<>();
    private int type = 0;
    /**
     * List index of the item playing; interactive advances it when an item runs out of segments.
     */
    private int mPosition;
    private Content mContent;
    private Intent mIntent = new Intent();
    /**
     * Holds deviceIndex as it was before the notify callback's first branch, so the callback can
     * tell whether that branch advanced it.
     */
    private int tag = 0;
    private int mSegsize;
    /**
     * Counts segments played for the current item; startPlay uses it for the segment number and
     * getBleDevice for the device choice.
     */
    private int deviceIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interactive);
        ButterKnife.bind(this);
        getApplication();
        // Defaults to 0 when the extra is absent; getContentList maps the value to a category.
        type = getIntent().getIntExtra("contentType", 0);
        // Subscribes only to devices connected at this moment, since this is the only place the
        // listener setup runs.
        initBleMsgListener();
        initView();
        initData();
        // Needs mAdapter, which initView creates, so initView must run before this line.
        mAdapter.notifyDataSetChanged();


    }

    private void initData() {
        String json = Utils.getJson(getApplicationContext(), "dj.json");
        Gson gson = new Gson();
        mDj = gson.fromJson(json, DJ.class);
        List<Content> contentList = getContentList(mDj.getData());
        // Refilled in place, so the list object handed to the adapter in initView stays the one it
        // shows.
        dataList.clear();
        dataList.addAll(contentList);
    }

    /**
     * Sets the title text for the chosen category as well as returning its items, which are read
     * from mDj.
     */
    private List<Content> getContentList(Data data) {
        switch (type) {
            case TheaterSelectActivity.CONTENT_TYPE_POETRY:
                mTvContentTitle.setText("诗歌");
              return mDj.getData().getShigeList().getContent();
            case TheaterSelectActivity.CONTENT_TYPE_FESTIVAL:
                mTvContentTitle.setText("节日");
               return mDj.getData().getJieriList().getContent();
            case TheaterSelectActivity.CONTENT_TYPE_SONG:
                mTvContentTitle.setText("儿歌");
               return mDj.getData().getErgeList().getContent();
            case TheaterSelectActivity.CONTENT_TYPE_TALK:
                mTvContentTitle.setText("相声");
                return mDj.getData().getXiangshengList().getContent();
            case TheaterSelectActivity.CONTENT_TYPE_NURSERY_RHYME:
                mTvContentTitle.setText("童谣");
               return mDj.getData().getTongyaoList().getContent();
        }
        return null;
    }


    private void initView() {
        mAdapter = new ShigeAdapter(R.layout.item_music, dataList);
        mStoryListRecycler.setLayoutManager(new LinearLayoutManager(this));
        mStoryListRecycler.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    @OnClick(R.id.img_return_game)
    public void onViewClicked() {
       sendCmdToAllDevice("07f1");
       sendCmdToAllDevice("0759");
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
       // Sent to every device before the new item starts, while the play command that follows goes
       // to only one device.
       sendCmdToAllDevice("0759");
        mPosition = position;
        mContent = dataList.get(position);
        //重置滑动
        deviceIndex = 0;
        // With deviceIndex reset to 0, startPlay sends segment 01 to the first connected device.
        mTvSegContent.setText(mContent.getSeginfo().get(0));
        mTvContentTitle.setText(mContent.getTitle());
        startPlay();

    }

    /**
     * Called after deviceIndex was incremented. If it now equals the segment count, the next list
     * item is loaded with deviceIndex reset to 0 and played; after the last item nothing more
     * starts. Otherwise only the shown segment text changes, and the caller sends the play
     * command.
     */
    private void interactive() {
        if (mContent != null && deviceIndex == mContent.getSegsize()) {
            mPosition++;
            if (mPosition <= dataList.size() - 1) {
                mContent=dataList.get(mPosition);
                mTvContentTitle.setText(mContent.getTitle());
                mTvSegContent.setText(mContent.getSeginfo().get(0));
                deviceIndex=0;
                startPlay();
            }
        } else if (mContent != null) {
            // Shows the next segment; a finished segment before any item was chosen changes nothing.
            mTvSegContent.setText(mContent.getSeginfo().get(deviceIndex));
        }

    }

    /**
     * Builds the command as 07, then the item's idx, then a two-digit segment number. With idx
     * "05", segsize 3 and deviceIndex 1: 1 % 3 + 1 = 2, formatted as "02", giving "070502". The
     * command goes only to the device getBleDevice picks for this deviceIndex.
     */
    private void startPlay() {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        //播放序列
        String idx = mContent.getIdx();
        //分段数量
        mSegsize = mContent.getSegsize();
        //段号
        String segid = decimalFormat.format(deviceIndex % mSegsize + 1);
        Log.e("TheaterActivity", "idx = " + idx + "/segid = " + segid);
        String cmdIdx = "07" + idx + segid;
        //播放
        byte[] bytes = CHexConver.hexStr2Bytes(cmdIdx);
        //播放命令
        sendCmd(getBleDevice(),bytes);
    }


    //******************蓝牙消息******************//
    final String UUID_SERVICE = "0000AE00-0000-1000-8000-00805F9B34FB";
    /**
     * Writes go to UUID_WRITE and device messages arrive on UUID_NOTIFICATION, both
     * characteristics of the UUID_SERVICE service.
     */
    final String UUID_WRITE = "0000AE01-0000-1000-8000-00805F9B34FB";
    final String UUID_NOTIFICATION = "0000AE02-0000-1000-8000-00805F9B34FB";

    final String TAG = "InteractiveActivity";

    //订阅所有已连接设备的消息
    private void initBleMsgListener() {
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
        for (final BleDevice bleDevice : allConnectedDevice) {
            // Each device gets its own callback, but all of them change the same deviceIndex, so a
            // message from any device advances the shared sequence.
            BleManager.getInstance().notify(bleDevice, UUID_SERVICE, UUID_NOTIFICATION, new BleNotifyCallback() {
                @Override
                public void onNotifySuccess() {
                    Log.e(TAG, "onNotifySuccess: 订阅成功");
                }

                @Override
                public void onNotifyFailure(final BleException exception) {
                    Log.e(TAG, "onNotifySuccess: 订阅失败");
                }

                @Override
                public void onCharacteristicChanged(byte[] data) {
                    String deviceMsg = CHexConver.bytesToHex(data);
                    Log.e(TAG, "device msg = " + deviceMsg);
                    // With mSegsize 3: at deviceIndex 0 this moves to 1 and plays segment 02, and
                    // at 1 it moves to 2 and plays 03. At 2 the first test fails and tag still
                    // equals deviceIndex, so it becomes 3 and interactive starts the next item.
                    // Any other message is ignored.
                    if (deviceMsg.equals("07bb")) {
                        tag = deviceIndex;
                        if (deviceIndex < mSegsize - 1) {
                            deviceIndex++;
                            interactive();
                            startPlay();
                        }
                        if (tag == deviceIndex) {
                            deviceIndex++;
                            interactive();
                        }


                    }
                }
            });
        }

    }

    // 按 deviceIndex 轮流选择已连接的设备
    private BleDevice getBleDevice() {
        // Returns null when no device is connected. With two devices, deviceIndex 0, 1 and 2 pick
        // devices 0, 1 and 0.
        BleDevice bleDevice = null;
        if (BleManager.getInstance().getAllConnectedDevice().size() != 0) {
            int index = deviceIndex % BleManager.getInstance().getAllConnectedDevice().size();
            bleDevice = BleManager.getInstance().getAllConnectedDevice().get(index);
        }
        return bleDevice;
    }

    //******************蓝牙发送命令******************//

    @OnClick({R.id.img_setting_vloumn_1, R.id.img_setting_vloumn_2, R.id.img_setting_vloumn_3})
    public void onViewClicked(View view) {
        // Every volume tap sends 0759 to all devices first. clearClick then restores all three
        // images before the chosen one is highlighted and its own command is sent to every device.
        mImgSettingVloumn1.setImageResource(R.mipmap.more_volume_xiao_click);
        sendCmdToAllDevice("0759");
        switch (view.getId()) {
            case R.id.img_setting_vloumn_1:
                clearClick();
                mImgSettingVloumn1.setImageResource(R.mipmap.more_volume_xiao_click);
                sendCmdToAllDevice("0803");
                break;
            case R.id.img_setting_vloumn_2:
                clearClick();
                mImgSettingVloumn2.setImageResource(R.mipmap.more_volume_zhong_click);
                sendCmdToAllDevice("0802");
                break;
            case R.id.img_setting_vloumn_3:
                clearClick();
                mImgSettingVloumn3.setImageResource(R.mipmap.more_volume_da_click);
                sendCmdToAllDevice("0801");
                break;

        }
    }

    private void clearClick() {
        mImgSettingVloumn1.setImageResource(R.drawable.btn_setting_volume_1);
        mImgSettingVloumn2.setImageResource(R.drawable.btn_setting_volume_2);
        mImgSettingVloumn3.setImageResource(R.drawable.btn_setting_volume_3);
    }

    /**
     * Converts the hex text again for each device and writes it; with no connected device, nothing
     * is sent.
     */
    public void sendCmdToAllDevice(String hexCmd) {
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice bleDevice : allConnectedDevice) {
            sendCmd(bleDevice, CHexConver.hexStr2Bytes(hexCmd));
        }
    }

    /**
     * String form of sendCmd: converts the hex text to bytes, then passes them to the byte-array
     * version.
     */
    private void sendCmd(BleDevice bleDevice, String cmd) {
        byte[] bytes = CHexConver.hexStr2Bytes(cmd);
        sendCmd(bleDevice, bytes);
    }

    //发送命令方法
    private void sendCmd(BleDevice bleDevice, byte[] bytes) {
        // 往蓝牙模块写入数据
        BleManager.getInstance().write(
                bleDevice,
                UUID_SERVICE,
                UUID_WRITE,
                bytes,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, final int total, final byte[] justWrite) {
                        // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）
                        Log.e(TAG, "onWriteSuccess: 发送成功" + CHexConver.bytesToHex(justWrite));
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                    }
                });
    }
    //******************蓝牙发送命令******************//
}
