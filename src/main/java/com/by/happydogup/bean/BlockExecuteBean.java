package com.by.happydogup.bean;

import java.util.ArrayList;

/**
 * One block of a saved program as the run reads it: its type and id, and the blocks of its first
 * and second statement input (a loop's or if's body; an if/else's else part).
 */
public class BlockExecuteBean {
    private String type;
    private String id;
    /**
     * part1 and part2 hold beans of this same type, so a program forms a tree of any depth. Either
     * list stays null unless it is set.
     */
    private ArrayList<BlockExecuteBean> part1;
    private ArrayList<BlockExecuteBean> part2;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<BlockExecuteBean> getPart1() {
        return part1;
    }

    public void setPart1(ArrayList<BlockExecuteBean> part1) {
        this.part1 = part1;
    }

    public ArrayList<BlockExecuteBean> getPart2() {
        return part2;
    }

    public void setPart2(ArrayList<BlockExecuteBean> part2) {
        this.part2 = part2;
    }
}
