/*
 * Stand-in for Blockly for Android's BlocklyController (the library is not served): edits the
 * workspace (a block from the toolbox goes after the selected block, at the head of the selected
 * statement input, or, with nothing selected or for a block that attaches to nothing, onto the
 * workspace as a stack of its own), loads it and draws it.
 */
package com.google.blockly.android.control;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.blockly.android.ui.BlockViewFactory;
import com.google.blockly.android.ui.Dragger;
import com.google.blockly.android.ui.WorkspaceHelper;
import com.google.blockly.model.Block;
import com.google.blockly.model.BlockFactory;
import com.google.blockly.model.Connection;
import com.google.blockly.model.Workspace;

import org.dom4j.DocumentException;

import java.io.File;
import java.util.UUID;

public class BlocklyController {
    private static final String TAG = "BlocklyController";

    private final BlockFactory mBlockFactory;
    private final Workspace mWorkspace = new Workspace();
    private final BlockViewFactory mViewFactory;
    private final WorkspaceHelper mWorkspaceHelper;
    private final LinearLayout mWorkspaceView;
    private Dragger.BlockViewOnClickListener mClickListener;
    /** Where the next block from the toolbox attaches; null for a stack of its own. */
    private Connection mSelected;

    public BlocklyController(Context context, BlockFactory blockFactory, ScrollView scrollView,
                             LinearLayout workspaceView) {
        mBlockFactory = blockFactory;
        mViewFactory = new BlockViewFactory(context);
        mWorkspaceHelper = new WorkspaceHelper(scrollView);
        mWorkspaceView = workspaceView;
        mWorkspaceView.setOnClickListener(v -> select(null));
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public BlockViewFactory getBlockViewFactory() {
        return mViewFactory;
    }

    public WorkspaceHelper getWorkspaceHelper() {
        return mWorkspaceHelper;
    }

    public void setBlockViewOnClickListener(Dragger.BlockViewOnClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Adds a new block of the type where the selection is, and selects its place for the next.
     */
    public void addBlock(String type) {
        Block block = mBlockFactory.obtainBlock(type, UUID.randomUUID().toString());
        if (mSelected == null || block.getPreviousConnection() == null) {
            block.setPosition(20, 20 + 120 * mWorkspace.getRootBlocks().size());
            mWorkspace.addRootBlock(block);
        } else {
            Connection following = mSelected.getTargetConnection();
            mSelected.connect(block.getPreviousConnection());
            if (following != null) {
                block.getNextConnection().connect(following);
            }
        }
        select(block.getNextConnection());
    }

    public boolean isSelected(Connection connection) {
        return connection != null && connection == mSelected;
    }

    public void select(Connection connection) {
        mSelected = connection;
        render();
    }

    /** A tap on a block: selects it and tells the listener. */
    public void onBlockClicked(Block block) {
        select(block.getNextConnection());
        if (mClickListener != null) {
            mClickListener.onClick(block);
        }
    }

    public void loadWorkspace(File file) {
        try {
            mWorkspace.loadXml(file, mBlockFactory);
        } catch (DocumentException e) {
            Log.e(TAG, "loadWorkspace: " + file, e);
        }
        render();
    }

    /** Draws the workspace anew. */
    public void render() {
        mWorkspaceView.removeAllViews();
        mViewFactory.getBlockIdToView2().clear();
        for (Block block : mWorkspace.getRootBlocks()) {
            LinearLayout stack = new LinearLayout(mWorkspaceView.getContext());
            stack.setOrientation(LinearLayout.VERTICAL);
            stack.setPadding(0, 0, 0, 24);
            mWorkspaceView.addView(stack);
            mViewFactory.buildStackViews(stack, block, this);
        }
    }
}
