package com.by.happydogup.bean;

import java.util.List;

/**
 * One theater item of dj.json: its title, its index on the dog (two hex digits), how many segments
 * it has and each segment's text.
 */
public class Content {
    private String title;
    /**
     * A two-hex-digit string, kept as text rather than parsed to a number.
     */
    private String idx;
    /**
     * Nothing here checks that segsize equals the size of seginfo.
     */
    private int segsize;
    private List<String> seginfo;

    public String getTitle() {
        return title;
    }

    public String getIdx() {
        return idx;
    }

    public int getSegsize() {
        return segsize;
    }

    public List<String> getSeginfo() {
        return seginfo;
    }
}
