package com.by.happydogup.bean;

/**
 * One story category: its id (the cat of its tracks) and its name.
 */
public class StoryCategory {
    /**
     * Must equal the cat value of the tracks filed under this category.
     */
    private int id;
    private String name;

    public StoryCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
