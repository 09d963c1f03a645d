package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * An event handler of a process; it wraps the procedure that handles the event.
 */
public class EventProcedure extends Definition
{
    public EventProcedure(Node node, Converter converter)
    {
        super(node, converter);
    }

    public Procedure getProcedure()
    {
        return getChild(Procedure.class);
    }
}
