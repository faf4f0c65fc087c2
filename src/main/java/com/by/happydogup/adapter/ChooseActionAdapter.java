/*
 * Binds a list of Integer action codes to rows that each show one image and one label naming the
 * action. A single flag on the BaseApplication singleton, isProgramePlay, picks one of two looks
 * for every row. While it is true, rows show dark mipmap pictures with black text; while it is
 * false, they show drawable button pictures with yellow text. The flag is read on each bind rather
 * than stored, so rows already on screen keep their old look until the adapter rebinds them.
 */
package com.by.happydogup.adapter;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.by.happydogup.activity.BaseApplication;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChooseActionAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * The row layout must hold views with ids item_action_img and item_action_text, since every
     * handled code sets both.
     */
    public ChooseActionAdapter(@LayoutRes int layoutResId, @Nullable List<Integer> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {

        // Fetched again on each bind, so getInstance must return the application object before any
        // row is bound.
        BaseApplication baseApplication = BaseApplication.getInstance();
        // True selects the dark look for this row. Because the flag belongs to the application,
        // any screen that sets it changes how this list draws on its next bind.
        if (baseApplication.isProgramePlay()) {
            // Switching on the boxed Integer unboxes it, so a null entry in the list throws
            // NullPointerException here. Code 15 and anything outside 1 to 16 match no case and
            // leave the recycled row's image and text unchanged.
            switch (item) {
                // Each case writes both the image and the label, so a matched row never shows one
                // action's picture beside another action's name.
                case 1:
                    //坐下
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_sit_dark);
                    // setText returns the same helper, so the chained setTextColor applies to this
                    // same label. Color.BLACK is opaque black, 0xFF000000.
                    helper.setText(R.id.item_action_text, "坐下").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 2:
                    //站立
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_up_dark);
                    helper.setText(R.id.item_action_text, "站立").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 3:
                    //打滚
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_roll_dark);
                    helper.setText(R.id.item_action_text, "打滚").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 4:
                    //趴下
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_get_dark);
                    helper.setText(R.id.item_action_text, "趴下").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 5:
                    //左转
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_turn_left_dark);
                    helper.setText(R.id.item_action_text, "左转").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 6:
                    //右转
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_turn_right_dark);
                    helper.setText(R.id.item_action_text, "右转").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 7:
                    //倒立
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_handstand_dark);
                    helper.setText(R.id.item_action_text, "倒立").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 8:
                    //抖臀
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_doutun_dark);
                    helper.setText(R.id.item_action_text, "抖臀").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 9:
                    //摇尾巴
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_pigu_dark);
                    helper.setText(R.id.item_action_text, "摇尾巴").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 10:
                    //向前
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_crawl_dark);
                    helper.setText(R.id.item_action_text, "向前").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 11:
                    //左前腿
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_left_front_dark);
                    helper.setText(R.id.item_action_text, "左前腿").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 12:
                    //右前腿
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_right_front_dark);
                    helper.setText(R.id.item_action_text, "右前腿").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 13:
                    //左后腿
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_left_after_dark);
                    helper.setText(R.id.item_action_text, "左后腿").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 14:
                    //右后腿
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_right_after_dark);
                    helper.setText(R.id.item_action_text, "右后腿").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
                case 16:
                    //滑步
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_huabu_dark);
                    helper.setText(R.id.item_action_text, "滑步").setTextColor(R.id.item_action_text, Color.BLACK);
                    break;
            }
        } else {
            // This switch repeats every code of the first one. Adding an action means adding a
            // case to both, or that code shows nothing in one of the modes.
            switch (item) {
                case 1:
                    //坐下
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_sit);
                    // Color.rgb(255, 240, 0) builds an opaque colour with alpha 255, red 255,
                    // green 240 and blue 0, that is 0xFFFFF000. This yellow replaces the black
                    // used in play mode.
                    helper.setText(R.id.item_action_text, "坐下").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 2:
                    //站立
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_up);
                    helper.setText(R.id.item_action_text, "站立").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 3:
                    //打滚
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_roll);
                    helper.setText(R.id.item_action_text, "打滚").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 4:
                    //趴下
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_get);
                    helper.setText(R.id.item_action_text, "趴下").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 5:
                    //左转
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_turn_left);
                    helper.setText(R.id.item_action_text, "左转").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 6:
                    //右转
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_turn_right);
                    helper.setText(R.id.item_action_text, "右转").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 7:
                    //倒立
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_handstand);
                    helper.setText(R.id.item_action_text, "倒立").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 8:
                    //抖臀
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_doutun);
                    helper.setText(R.id.item_action_text, "抖臀").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 9:
                    //摇尾巴
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_pigu);
                    helper.setText(R.id.item_action_text, "摇尾巴").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 10:
                    //向前
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_front);
                    helper.setText(R.id.item_action_text, "向前").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 11:
                    //左前腿
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_left_front);
                    helper.setText(R.id.item_action_text, "左前腿").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 12:
                    //右前腿
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_right_front);
                    helper.setText(R.id.item_action_text, "右前腿").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 13:
                    //左后腿
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_left_after);
                    helper.setText(R.id.item_action_text, "左后腿").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 14:
                    //右后腿
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_right_after);
                    helper.setText(R.id.item_action_text, "右后腿").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
                case 16:
                    //滑步
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_huabu);
                    // Last case of the second switch; like the first, it ends at 16 with no case
                    // for 15.
                    helper.setText(R.id.item_action_text, "滑步").setTextColor(R.id.item_action_text, Color.rgb(255, 240, 0));
                    break;
            }
        }

    }
}
