package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A string field of a record.
 */
public class StringField extends Definition
{
    public StringField()
    {
    }

    public StringField(Node node, Converter converter)
    {
        super(node, converter);
    }
}
