package com.by.happydogup.bean;

/**
 * An entity registered with the DAO session; no screen reads or writes it.
 */
public class DataListBean {
    /**
     * id stays null until the row is inserted; the DAO then sets it from the row id.
     */
    private Long id;

    public DataListBean(Long id) {
        this.id = id;
    }

    public DataListBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
