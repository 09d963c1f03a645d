package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A custom component type of the component table.
 */
public class CustomComponentType extends Definition
{
    public CustomComponentType(Node node, Converter converter)
    {
        super(node, converter);
    }
}
