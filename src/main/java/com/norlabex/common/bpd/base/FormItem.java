package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A form item of the component table.
 */
public class FormItem extends Definition
{
    public FormItem(Node node, Converter converter)
    {
        super(node, converter);
    }
}
