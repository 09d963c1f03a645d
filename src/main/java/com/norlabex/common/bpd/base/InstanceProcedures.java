package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The instance procedures of an object type.
 */
public class InstanceProcedures extends ProcedureList
{
    public InstanceProcedures(Node node, Converter converter)
    {
        super(node, converter);
    }
}
