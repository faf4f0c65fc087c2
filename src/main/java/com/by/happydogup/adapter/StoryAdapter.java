/*
 * Adapter that shows one image per StoryCategory, chosen by the category's numeric id. It sets no
 * text; the host handles taps on the whole row.
 */
package com.by.happydogup.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.by.happydogup.bean.StoryCategory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class StoryAdapter extends BaseQuickAdapter<StoryCategory, BaseViewHolder> {

    public StoryAdapter(@LayoutRes int layoutResId, @Nullable List<StoryCategory> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoryCategory item) {
        // Ids 1 to 6 each map to one drawable; any other id leaves the image view unchanged, so a
        // reused row would keep the image from its previous item.
        switch (item.getId()) {
            case 1:
                helper.setImageResource(R.id.story_img, R.drawable.online_music_body);
                break;
            case 2:
                helper.setImageResource(R.id.story_img, R.drawable.online_music_sky);
                break;
            case 3:
                helper.setImageResource(R.id.story_img, R.drawable.online_music_dinosaur);
                break;
            case 4:
                helper.setImageResource(R.id.story_img, R.drawable.online_music_animal);
                break;
            case 5:
                helper.setImageResource(R.id.story_img, R.drawable.online_music_sinology);
                break;
            case 6:
                helper.setImageResource(R.id.story_img, R.drawable.online_music_encyclopedias);
                break;
        }
    }
}
