/*
 * Draggable list adapter for the project grid, where labels come from row position and the String
 * items are ignored. Row 0 is the fixed "new project" tile; every later row is a numbered work.
 */
package com.by.happydogup.adapter;

import com.by.happydogup.R;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ProjectListAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {

    public ProjectListAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The label is derived from the adapter position, not the item, so after a drag the
        // numbers follow the new order once rows are rebound.
        int position = helper.getAdapterPosition();
        // Position 0 is reserved for the add tile; for example, position 3 gets the item icon and
        // the label "作品3".
        if (position == 0) {
            helper.setImageResource(R.id.ivProjectImage, R.mipmap.program_btn_add);
            helper.setText(R.id.tvProjectName, "新建工程");
        } else {
            helper.setImageResource(R.id.ivProjectImage, R.mipmap.program_btn_item);
            helper.setText(R.id.tvProjectName, "作品" + position);
        }
    }
}
