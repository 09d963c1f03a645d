package com.norlabex.repository;

/**
 * Property values by name.
 */
public interface IPropertyData {

    void setPropertyValue(String name, Object value);

    /** The value last set under name, or null. */
    Object getPropertyValue(String name);
}
