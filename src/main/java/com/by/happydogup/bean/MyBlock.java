package com.by.happydogup.bean;

/**
 * A block of the workspace, known by its id.
 */
public class MyBlock {
    /**
     * No setter: only reflection fills it; otherwise it stays null.
     */
    private String id;

    public String getId() {
        return id;
    }
}
