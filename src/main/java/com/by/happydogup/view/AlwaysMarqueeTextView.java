package com.by.happydogup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that keeps its marquee running: it counts as focused, so a long name scrolls even
 * while another view has the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The marquee scrolls only while the view is focused, and it still needs ellipsize set to
     * marquee.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
