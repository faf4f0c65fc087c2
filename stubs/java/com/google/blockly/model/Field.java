/*
 * Stand-in for Blockly for Android's Field (the library is not served): a named value of a block,
 * written to and read from the workspace XML as text.
 */
package com.google.blockly.model;

public abstract class Field {
    private final String mName;

    public Field(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The value as the workspace XML holds it.
     */
    public abstract String getSerializedValue();

    /**
     * Sets the value from its XML text; false when the text is no value of this field.
     */
    public abstract boolean setFromString(String text);
}
