/*
 * Draggable adapter that turns each stored action code string into an icon and a Chinese label in
 * one row. convert compares the code with a fixed set of strings and fills both views from the
 * branch that matches. The host supplies and reorders the code list; this class only renders it.
 */
package com.by.happydogup.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;

import com.by.happydogup.R;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RemoteActionAdapter extends BaseItemDraggableAdapter<String, BaseViewHolder> {

    public RemoteActionAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The position is read only for the debug log line below.
        int position = helper.getAdapterPosition();
        Log.d("haha","convert: "+position+"  :  "+item);
        // The branches are independent ifs on exact string equality, so at most one matches a
        // given code; item must be non-null or equals throws.
        if (item.equals("08")) {
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_8);
            helper.setText(R.id.item_action_text, "右转");
        }
        if (item.equals("02") ) {
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_2);
            helper.setText(R.id.item_action_text,"起立");
        }
        if (item.equals("01") ) {
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_1);
            helper.setText(R.id.item_action_text,"坐下");
        }
        if (item.equals("03") ) {
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_3);
            helper.setText(R.id.item_action_text , "趴下");
        }
        if (item.equals("06")) {
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_6);
            helper.setText(R.id.item_action_text, "打滚");
        }
        if (item.equals("05") ) {
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_5);
            helper.setText(R.id.item_action_text, "尿尿");
        }
        if (item.equals("07") ) {
            // This branch and the ones after it set the text before the image, which is harmless
            // because the two views are independent.
            helper.setText(R.id.item_action_text, "左转");
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_7);
        }
        if (item.equals("04")) {
            helper.setText(R.id.item_action_text, "倒立");
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_4);
        }
        if (item.equals("09")) {
            helper.setText(R.id.item_action_text, "匍匐前进");
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_9);
        }
        if (item.equals("0a")) {
            helper.setText(R.id.item_action_text, "太空漫步");
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_10);
        }
        if (item.equals("0b")) {
            helper.setText(R.id.item_action_text, "秀一个");
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_11);
        }
        // This code is three characters long, unlike the two-character codes above, and only an
        // exact match selects it; a code matching no branch sets neither image nor text.
        if (item.equals("012")) {
            helper.setText(R.id.item_action_text, "随音起舞");
            helper.setImageResource(R.id.item_action_img, R.drawable.remote_control_popup_god_12);
        }
    }
}
