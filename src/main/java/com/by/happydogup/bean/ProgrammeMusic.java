package com.by.happydogup.bean;

/**
 * A background music of the action programme: the byte sent to the dog and its name in the list.
 */
public class ProgrammeMusic {
    /**
     * Held as an int, but the dog receives it as one byte, so the value must fit in a byte.
     */
    private int index;
    private String name;

    public ProgrammeMusic(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }
}
