/*
 * Holds property values in a HashMap by name: a repeated name replaces the earlier value, and an
 * unset name reads as null.
 */
package com.norlabex.repository;

import java.util.HashMap;
import java.util.Map;

public class PropertyData implements IPropertyData {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public void setPropertyValue(String name, Object value) {
        values.put(name, value);
    }

    public Object getPropertyValue(String name) {
        return values.get(name);
    }
}
