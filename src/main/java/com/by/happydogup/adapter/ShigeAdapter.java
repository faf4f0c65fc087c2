/*
 * Adapter that lists Content items by title in a row layout that also holds a download icon, which
 * it always hides.
 */
package com.by.happydogup.adapter;

import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.by.happydogup.bean.Content;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ShigeAdapter extends BaseQuickAdapter<Content, BaseViewHolder> {
    public ShigeAdapter(int layoutResId, @Nullable List<Content> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Content item) {
        helper.setText(R.id.item_music_name, item.getTitle());
        // The download view is hidden on every bind, so rows for this list never offer a download
        // action.
        helper.setVisible(R.id.item_music_download, false);
    }
}
