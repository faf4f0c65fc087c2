/*
 * Stand-in for Blockly for Android's Block (the library is not served): a block of a given type and
 * id, its rows of labels, fields and statement inputs, its previous and next connections, and its
 * place on the workspace when it heads a stack.
 */
package com.google.blockly.model;

import java.util.ArrayList;
import java.util.List;

public class Block {
    private final String mType;
    private final String mId;
    private final int mColour;
    private final Connection mPreviousConnection;
    private final Connection mNextConnection;
    /** Each row holds label Strings and Fields, and may end with a statement input's Connection. */
    private final List<List<Object>> mRows = new ArrayList<>();
    private int mX;
    private int mY;

    public Block(String type, String id, int colour, boolean hasPrevious, boolean hasNext) {
        mType = type;
        mId = id;
        mColour = colour;
        mPreviousConnection = hasPrevious ? new Connection(this, null) : null;
        mNextConnection = hasNext ? new Connection(this, null) : null;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    /** The hue of the block's colour, 0 to 360. */
    public int getColour() {
        return mColour;
    }

    public List<List<Object>> getRows() {
        return mRows;
    }

    public Field getFieldByName(String name) {
        for (List<Object> row : mRows) {
            for (Object part : row) {
                if (part instanceof Field && ((Field) part).getName().equals(name)) {
                    return (Field) part;
                }
            }
        }
        return null;
    }

    /** The statement inputs' connections, in row order. */
    public List<Connection> getStatementConnections() {
        List<Connection> connections = new ArrayList<>();
        for (List<Object> row : mRows) {
            for (Object part : row) {
                if (part instanceof Connection) {
                    connections.add((Connection) part);
                }
            }
        }
        return connections;
    }

    /** The previous and next connections (where the block has them), then the statement inputs'. */
    public List<Connection> getAllConnections() {
        List<Connection> connections = new ArrayList<>();
        if (mPreviousConnection != null) {
            connections.add(mPreviousConnection);
        }
        if (mNextConnection != null) {
            connections.add(mNextConnection);
        }
        connections.addAll(getStatementConnections());
        return connections;
    }

    public Connection getPreviousConnection() {
        return mPreviousConnection;
    }

    public Connection getNextConnection() {
        return mNextConnection;
    }

    public Block getNextBlock() {
        return mNextConnection == null ? null : mNextConnection.getTargetBlock();
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }
}
