package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * An object type stored in a database table.
 */
public class DatabaseObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
    public DatabaseObject(Node node, Converter converter)
    {
        super(node, converter);
    }
}
