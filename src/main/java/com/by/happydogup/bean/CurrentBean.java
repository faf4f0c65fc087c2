/*
 * Pairs a list of BlockExecuteBean steps with an index into it, so one value can carry both the
 * steps and the current position. The constructor and setter store the list reference as given, so
 * later changes to that list show through getBlockList.
 */
package com.by.happydogup.bean;

import java.util.ArrayList;

public class CurrentBean {
    private int index;
    private ArrayList<BlockExecuteBean> blockList;

    /**
     * The list comes first in the arguments, though the fields are assigned index first.
     */
    public CurrentBean(ArrayList<BlockExecuteBean> list, int index) {
        this.index = index;
        this.blockList = list;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<BlockExecuteBean> getBlockList() {
        return blockList;
    }

    public void setBlockList(ArrayList<BlockExecuteBean> blockList) {
        this.blockList = blockList;
    }
}
