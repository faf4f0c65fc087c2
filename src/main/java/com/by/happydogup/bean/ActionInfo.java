/*
 * Mutable entity for one action: its id, name, position index, whether it has been performed, and
 * the name of its group. DaoSession registers a DAO for this type, so instances are stored and
 * loaded through greenDAO.
 */
package com.by.happydogup.bean;

public class ActionInfo {
    private String name;
    private int index;
    private boolean isActed;
    private String actionGroupName;
    private long id;

    /**
     * Sets every field in one call, typically used when rebuilding an entity from stored values.
     */
    public ActionInfo(long id, String name, int index, boolean isActed, String actionGroupName) {
        this.id = id;
        this.name = name;
        this.index = index;
        this.isActed = isActed;
        this.actionGroupName = actionGroupName;
    }

    /**
     * Leaves all fields at their defaults: null strings, zero numbers and false.
     */
    public ActionInfo() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * This getter uses the getIs prefix, matching the setter below, instead of the usual isActed
     * form.
     */
    public boolean getIsActed() {
        return this.isActed;
    }

    public void setIsActed(boolean isActed) {
        this.isActed = isActed;
    }

    public String getActionGroupName() {
        return this.actionGroupName;
    }

    public void setActionGroupName(String actionGroupName) {
        this.actionGroupName = actionGroupName;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
