package com.by.happydogup.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The names of the saved action groups; tapping a name loads the group, tapping delete removes it,
 * both through the adapter's child click listener.
 */
public class ActionGroupAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ActionGroupAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Both the name and the delete view are registered as child click targets. The listener
        // tells them apart by view id.
        helper.setText(R.id.action_name, item)
                .addOnClickListener(R.id.action_name)
                .addOnClickListener(R.id.action_delete);
    }
}
