package com.by.happydogup.bean;

/**
 * The theater's data file, assets/dj.json: {"data": {...the five lists...}}.
 */
public class DJ {
    /**
     * The single top-level key; the five lists sit inside it.
     */
    private Data data;

    public Data getData() {
        return data;
    }
}
