package com.by.happydogup.bean;

/**
 * The name of a saved action group and the time it was saved; its actions are the ActionInfo rows
 * that carry the same name.
 */
public class ActionGroupName {
    /**
     * id stays null until the row is inserted; the DAO then writes the new row id back.
     */
    private Long id;
    private String name;
    private long time;

    public ActionGroupName(Long id, String name, long time) {
        this.id = id;
        this.name = name;
        this.time = time;
    }

    /**
     * For new groups: leaving id null lets the insert assign the key.
     */
    public ActionGroupName(String name, long time) {
        this(null, name, time);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
