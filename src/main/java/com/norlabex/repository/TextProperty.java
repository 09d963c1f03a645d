package com.norlabex.repository;

/**
 * A property whose value is a String.
 */
public class TextProperty implements IProperty {

    private final String value;

    public TextProperty(String value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
