/*
 * Binds a draggable list of ActionInfo rows to one image view, choosing each picture from the
 * item's action index and its acted flag. Acted items show a dark mipmap picture and other items
 * show a drawable button picture, so the same index looks different in the two states. Drag
 * handling comes from BaseItemDraggableAdapter; this class only decides each row's image.
 */
package com.by.happydogup.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.by.happydogup.bean.ActionInfo;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ActionAdapter extends BaseItemDraggableAdapter<ActionInfo, BaseViewHolder> {

    /**
     * The row layout must hold a view with id item_action_img, since convert sets its image on
     * every bind. The list is handed to the superclass as given.
     */
    public ActionAdapter(@LayoutRes int layoutResId, @Nullable List<ActionInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActionInfo item) {

        // The index and the acted flag are both read fresh on each bind. After either changes on
        // an item, the adapter must be notified before the row shows the new picture.
        int index = item.getIndex();
        boolean isActed = item.getIsActed();
        // Indexes 1 to 14 and 16 have cases in both branches. Index 15 and any other number set no
        // image, so a recycled row keeps the picture of the item it showed before.
        if (isActed) {
            switch (index) {
                case 1:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_sit_dark);
                    break;
                case 2:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_up_dark);
                    break;
                case 3:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_roll_dark);
                    break;
                case 4:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_get_dark);
                    break;
                case 5:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_turn_left_dark);
                    break;
                case 6:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_turn_right_dark);
                    break;
                case 7:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_handstand_dark);
                    break;
                case 8:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_doutun_dark);
                    break;
                case 9:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_pigu_dark);
                    break;
                case 10:
                    // Index 10 uses the crawl picture here, while the unacted branch uses the
                    // front button picture for the same index.
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_crawl_dark);
                    break;
                case 11:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_left_front_dark);
                    break;
                case 12:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_right_front_dark);
                    break;
                case 13:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_left_after_dark);
                    break;
                case 14:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_right_after_dark);
                    break;
                case 16:
                    helper.setImageResource(R.id.item_action_img, R.mipmap.programming_antion_huabu_dark);
                    break;
            }
        } else {
            // Unacted rows use the drawable set. The cases cover the same indexes as the acted
            // branch, so an index added to one switch must also be added to the other.
            switch (index) {
                case 1:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_sit);
                    break;
                case 2:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_up);
                    break;
                case 3:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_roll);
                    break;
                case 4:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_get);
                    break;
                case 5:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_turn_left);
                    break;
                case 6:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_turn_right);
                    break;
                case 7:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_handstand);
                    break;
                case 8:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_doutun);
                    break;
                case 9:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_pigu);
                    break;
                case 10:
                    // Pairs with the crawl picture used for index 10 in the acted branch above.
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_front);
                    break;
                case 11:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_left_front);
                    break;
                case 12:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_right_front);
                    break;
                case 13:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_left_after);
                    break;
                case 14:
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_right_after);
                    break;
                case 16:
                    // Last case: 16 follows 14 directly because neither branch handles index 15.
                    helper.setImageResource(R.id.item_action_img, R.drawable.btn_programe_huabu);
                    break;
            }
        }
    }
}
