/*
 * Stand-in for Blockly for Android's WorkspaceHelper (the library is not served): only the
 * scrolling view that holds the workspace's blocks.
 */
package com.google.blockly.android.ui;

import android.widget.ScrollView;

public class WorkspaceHelper {
    private final ScrollView mVirtualWorkspaceView;

    public WorkspaceHelper(ScrollView virtualWorkspaceView) {
        mVirtualWorkspaceView = virtualWorkspaceView;
    }

    public ScrollView getVirtualWorkspaceView() {
        return mVirtualWorkspaceView;
    }
}
