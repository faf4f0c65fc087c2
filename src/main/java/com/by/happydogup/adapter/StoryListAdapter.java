/*
 * Adapter for a downloadable audio list that marks each CategoryListBean as present on disk or
 * not. convert derives a file name from the item name and checks external storage for a matching
 * mp3. Missing items show either a clickable download button or, for a flagged item, a looping
 * frame animation. downloadMusic must run before rows are bound for that animation to appear,
 * since it builds the drawable that convert reuses.
 */
package com.by.happydogup.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.by.happydogup.bean.CategoryListBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

public class StoryListAdapter extends BaseQuickAdapter<CategoryListBean, BaseViewHolder> {
    private Context context;
    private AnimationDrawable frameAnim;
    private List<Integer> mList;
    /**
     * Built by downloadMusic and shared by every row that shows the animation; null until that
     * method runs.
     */
    private AnimationDrawable animationDrawable;

    public StoryListAdapter(@LayoutRes int layoutResId, @Nullable List<CategoryListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryListBean item) {
        helper.setText(R.id.item_music_name, item.getName());
        // Single quotes are removed only for the file lookup; the row text above keeps the
        // original name, and a null name would throw here.
        String name = item.getName().replace("'", "");

        // A file that already exists hides the download view entirely.
        if (fileIsExists(name)) {
            helper.setVisible(R.id.item_music_download, false);

        } else {
            helper.setVisible(R.id.item_music_download, true);
            // An idx of 10086 selects the in-progress animation; any other idx gets the static
            // download button.
            if (item.getIdx() == 10086) {
                // If downloadMusic has not been called yet, the download view is shown but its
                // image is left as it was.
                if (animationDrawable != null) {
                    helper.setImageDrawable(R.id.item_music_download, animationDrawable);
                    animationDrawable.start();
                }
            } else {
                helper.setImageResource(R.id.item_music_download, R.mipmap.xiazai_btn);
                // The click listener is attached only in this branch, so neither downloaded rows
                // nor rows showing the animation can trigger a download tap.
                helper.addOnClickListener(R.id.item_music_download);
            }
        }
    }

    /**
     * 写动画代码
     */
    public void downloadMusic(Context context) {
        // The context is needed to load the four frame drawables from resources.
        this.context = context;
        animationDrawable = new AnimationDrawable();//定义动画对象

        animationDrawable.addFrame(context.getResources().getDrawable(R.mipmap.donghua_1), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(R.mipmap.donghua_2), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(R.mipmap.donghua_3), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(R.mipmap.donghua_4), 200);
        // false makes the four 200 ms frames loop, an 800 ms cycle that runs until stopped.
        animationDrawable.setOneShot(false);//是否只播一次
    }

    /**
     * Returns true only when the mp3 file exists; any exception during the lookup counts as
     * missing.
     */
    private boolean fileIsExists(String strFile) {
        try {
            // The path resolves under the public external storage root; for example, the name
            // "Rain" maps to happydog/Rain.mp3 there.
            File file2 = Environment.getExternalStoragePublicDirectory("happydog/" + strFile + ".mp3");
            if (!file2.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
