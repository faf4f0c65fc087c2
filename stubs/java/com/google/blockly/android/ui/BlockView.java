/*
 * Stand-in for Blockly for Android's BlockView (the library is not served): the view of one block
 * of the workspace, its rows one under another.
 */
package com.google.blockly.android.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.blockly.model.Block;

public class BlockView extends LinearLayout {
    private final Block mBlock;

    public BlockView(Context context, Block block) {
        super(context);
        mBlock = block;
        setOrientation(VERTICAL);
    }

    public Block getBlock() {
        return mBlock;
    }
}
