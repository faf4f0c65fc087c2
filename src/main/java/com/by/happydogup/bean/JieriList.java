package com.by.happydogup.bean;

import java.util.List;

/**
 * The theater's 节日 items (dj.json).
 */
public class JieriList {
    /**
     * No setter: only reflective parsing of dj.json fills it; otherwise it stays null.
     */
    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }
}
