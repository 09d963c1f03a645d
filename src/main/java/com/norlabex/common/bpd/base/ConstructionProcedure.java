package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The procedure that constructs an instance of its object type.
 */
public class ConstructionProcedure extends Procedure
{
    public ConstructionProcedure(Node node, Converter converter)
    {
        super(node, converter);
    }
}
