/*
 * Stand-in for Blockly for Android's FieldDropdown (the library is not served): a field holding one
 * of a list of options, each a text shown to the user and the value saved and read.
 */
package com.google.blockly.model;

import java.util.List;

public class FieldDropdown extends Field {
    private final List<String> mDisplayNames;
    private final List<String> mValues;
    private int mSelectedIndex;

    public FieldDropdown(String name, List<String> displayNames, List<String> values) {
        super(name);
        mDisplayNames = displayNames;
        mValues = values;
    }

    public List<String> getDisplayNames() {
        return mDisplayNames;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    public String getSelectedValue() {
        return mValues.get(mSelectedIndex);
    }

    @Override
    public String getSerializedValue() {
        return getSelectedValue();
    }

    @Override
    public boolean setFromString(String text) {
        int index = mValues.indexOf(text);
        if (index < 0) {
            return false;
        }
        mSelectedIndex = index;
        return true;
    }
}
