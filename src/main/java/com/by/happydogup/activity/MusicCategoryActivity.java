/*
 * Shows six fixed categories with ids 1 to 6 in a three-column grid. A tap stores the chosen
 * category's name and id on the BaseApplication instance, then opens MusicActivity. Each time the
 * screen comes to the front it broadcasts the bytes parsed from hex "06f1" on action
 * com.by.ble.action.write. The return button broadcasts those parsed from "06f2" and then closes
 * the screen.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;
import com.by.happydogup.adapter.StoryAdapter;
import com.by.happydogup.bean.StoryCategory;
import com.by.happydogup.utils.CHexConver;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.music_recycler_view)
    RecyclerView musicRecyclerView;
    @BindView(R.id.music_return)
    ImageView musicReturn;
    private List<StoryCategory> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_category);
        // Binding must come before initView, which uses musicRecyclerView. initData must also come
        // before initView, because the adapter is built from mList.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is sent from onResume, so it repeats every time the activity returns to the front,
        // not only on creation.
        byte[] bytes = CHexConver.hexToByteArray("06f1");
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
    }

    /**
     * Ids follow display order, so position 0 maps to id 1 and position 5 to id 6.
     */
    private void initData() {
        mList = new ArrayList<>();
        mList.add(new StoryCategory(1, "经典故事"));
        mList.add(new StoryCategory(2, "中文儿歌"));
        mList.add(new StoryCategory(3, "外文儿歌"));
        mList.add(new StoryCategory(4, "习惯性格"));
        mList.add(new StoryCategory(5, "国学"));
        mList.add(new StoryCategory(6, "百科"));
    }

    private void initView() {
        // With three columns, the six categories fill two rows.
        musicRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        StoryAdapter mAdapter = new StoryAdapter(R.layout.item_story, mList);
        musicRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    @OnClick(R.id.music_return)
    public void onClick() {
        byte[] bytes = CHexConver.hexToByteArray("06f2");
        Intent intent = new Intent("com.by.ble.action.write");
        intent.putExtra("text", bytes);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mList != null) {
            // position comes from the adapter built on this same mList, so it indexes the matching
            // entry.
            StoryCategory storyCategory = mList.get(position);
            String name = storyCategory.getName();
            // MusicActivity is started with an intent that carries no extras, so the chosen
            // category travels only through these two setters.
            BaseApplication.getInstance().setCategoryName(name);
            int id = storyCategory.getId();
            BaseApplication.getInstance().setCategoryId(id);
            Intent intent = new Intent(this, MusicActivity.class);
            startActivity(intent);
        }

    }
}
