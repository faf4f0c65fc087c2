/*
 * Holds an rc code, a message and a version string; msg has no getter.
 */
package com.by.happydogup.bean;

public class Update {

    private int rc;
    private String msg;
    private String version;

    public String getVersion() {
        return version;
    }

    public int getRc() {
        return rc;
    }
}
