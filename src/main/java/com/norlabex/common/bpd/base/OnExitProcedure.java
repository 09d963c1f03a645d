package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The procedure a process runs on exit.
 */
public class OnExitProcedure extends Procedure
{
    public OnExitProcedure(Node node, Converter converter)
    {
        super(node, converter);
    }
}
