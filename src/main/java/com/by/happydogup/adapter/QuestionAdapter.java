/*
 * Binds each Question to a row of the given layout, writing its title and content into two text
 * views. The layout must contain both ids.
 */
package com.by.happydogup.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.by.happydogup.R;
import com.by.happydogup.bean.Question;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Renders each FAQ entry as its question above its answer.
 */
public class QuestionAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {

    public QuestionAdapter(@LayoutRes int layoutResId, @Nullable List<Question> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Question item) {
        // No click targets are registered here, so the rows only display text.
        helper.setText(R.id.txt_question_title, item.getTitle())
                .setText(R.id.txt_question_content, item.getContent());
    }
}
