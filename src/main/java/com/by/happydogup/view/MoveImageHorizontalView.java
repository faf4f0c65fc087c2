package com.by.happydogup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller that holds the food slots of the feeding screen. A food's own touch
 * listener drags it onto the dog, so the scroller never takes a touch away from a food; it scrolls
 * when the finger swipes the labels or the gaps between the foods.
 */
public class MoveImageHorizontalView extends HorizontalScrollView {

    public MoveImageHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Because the scroller never intercepts, a child that consumes ACTION_DOWN keeps the whole
     * gesture. A scroll starts only where no child takes the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
