/*
 * RecyclerView adapter that shows each ProgrammeMusic entry as a single clickable name. Because
 * the text view is also registered as a child click target, taps on it reach the host's
 * item-child-click listener rather than only the row click.
 */
package com.by.happydogup.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.by.happydogup.bean.ProgrammeMusic;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ProgrameMusicAdapter extends BaseQuickAdapter<ProgrammeMusic, BaseViewHolder> {

    public ProgrameMusicAdapter(@LayoutRes int layoutResId, @Nullable List<ProgrammeMusic> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProgrammeMusic item) {
        // addOnClickListener makes BaseQuickAdapter dispatch taps on this view to its child click
        // listener, which receives the row position.
        helper.setText(R.id.action_name, item.getName())
                .addOnClickListener(R.id.action_name);
    }
}
