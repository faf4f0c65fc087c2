package com.by.happydogup.bean;

/**
 * One story or song of an online category: its audio url, its name, the category it belongs to
 * and its place in that category. Stored in the "Music" table.
 */
public class CategoryListBean {
    private String url;
    private String name;
    /**
     * cat picks the category and idx gives the place within it; together they order one category's
     * list.
     */
    private int cat;
    private int idx;

    public CategoryListBean(String url, String name, int cat, int idx) {
        this.url = url;
        this.name = name;
        this.cat = cat;
        this.idx = idx;
    }

    public CategoryListBean() {
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCat() {
        return this.cat;
    }

    public void setCat(int cat) {
        this.cat = cat;
    }

    public int getIdx() {
        return this.idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }
}
