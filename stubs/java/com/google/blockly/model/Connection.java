/*
 * Stand-in for Blockly for Android's Connection (the library is not served): a place of a block
 * where another block attaches (its previous and next connections, a statement input's connection),
 * linked to the connection of the block attached there.
 */
package com.google.blockly.model;

public class Connection {
    private final Block mBlock;
    private final String mInputName;
    private Connection mTarget;

    /**
     * @param inputName the statement input's name; null for a previous or next connection
     */
    public Connection(Block block, String inputName) {
        mBlock = block;
        mInputName = inputName;
    }

    public Block getBlock() {
        return mBlock;
    }

    public String getInputName() {
        return mInputName;
    }

    public Connection getTargetConnection() {
        return mTarget;
    }

    public Block getTargetBlock() {
        return mTarget == null ? null : mTarget.getBlock();
    }

    /**
     * Links this connection and target to each other, first unlinking both from what they held.
     */
    public void connect(Connection target) {
        disconnect();
        target.disconnect();
        mTarget = target;
        target.mTarget = this;
    }

    public void disconnect() {
        if (mTarget != null) {
            mTarget.mTarget = null;
            mTarget = null;
        }
    }
}
