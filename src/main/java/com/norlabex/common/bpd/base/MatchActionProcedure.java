package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A procedure run when its match applies; it wraps the procedure.
 */
public class MatchActionProcedure extends Definition
{
    public MatchActionProcedure(Node node, Converter converter)
    {
        super(node, converter);
    }

    public Procedure getProcedure()
    {
        return getChild(Procedure.class);
    }
}
