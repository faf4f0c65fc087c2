/*
 * Lists files by name in rows with a name view and a delete image, and both views report taps as
 * child clicks of the adapter.
 */
package com.by.happydogup.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

public class DownLoadMusicListAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    public DownLoadMusicListAdapter(@LayoutRes int layoutResId, @Nullable List<File> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, File item) {
        if (item != null) {
            String fileName = item.getName();
            // Drops the last four characters, so "song.mp3" shows as "song". A name shorter than
            // four characters makes substring throw StringIndexOutOfBoundsException.
            helper.setText(R.id.music_name, fileName.substring(0, fileName.length() - 4))
                    .addOnClickListener(R.id.music_name);
            helper.setImageResource(R.id.music_delete, R.mipmap.programming_storage_popup_cancel)
                    .addOnClickListener(R.id.music_delete);
        }

    }

}
