package com.by.happydogup.bean;

/**
 * One food of the feeding game: its id (1 to 27), label, slot and drag images, what it does to the
 * dog's hunger, health and mood, how often it was fed, and its category (2 food, 4 not food,
 * 5 harmful, 6 deadly).
 */
public class Food {

    private int index;

    private String name;

    private int drawable;

    private int clickImg;

    private int hunger;

    private int health;

    private int mood;

    /**
     * The only field with a setter; it changes as this food is fed, while the other fields stay as
     * built.
     */
    private int count;

    private int category;

    /**
     * Arguments follow the field order and are stored unchecked, so an index or category outside
     * the documented values is kept as given.
     */
    public Food(int index, String name, int drawable, int clickImg, int hunger, int health, int mood,
                int count, int category) {
        this.index = index;
        this.name = name;
        this.drawable = drawable;
        this.clickImg = clickImg;
        this.hunger = hunger;
        this.health = health;
        this.mood = mood;
        this.count = count;
        this.category = category;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getClickImg() {
        return clickImg;
    }

    public int getHunger() {
        return hunger;
    }

    public int getHealth() {
        return health;
    }

    public int getMood() {
        return mood;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCategory() {
        return category;
    }
}
