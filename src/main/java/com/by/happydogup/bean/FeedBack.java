/*
 * Holds an rc code and a message; only rc has a getter.
 */
package com.by.happydogup.bean;

public class FeedBack {

    private int rc;
    private String msg;

    public int getRc() {
        return rc;
    }
}
