/*
 * Stand-in for the app's modified Blockly for Android Dragger (the library is not served): only
 * the listener told of a tap on a block of the workspace.
 */
package com.google.blockly.android.ui;

import com.google.blockly.model.Block;

public class Dragger {

    public interface BlockViewOnClickListener {
        void onClick(Block block);
    }
}
