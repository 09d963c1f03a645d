package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The procedure a process runs on entry.
 */
public class OnEntryProcedure extends Procedure
{
    public OnEntryProcedure(Node node, Converter converter)
    {
        super(node, converter);
    }
}
