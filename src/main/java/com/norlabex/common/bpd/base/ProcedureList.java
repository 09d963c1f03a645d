package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A list of procedures, in document order.
 */
public class ProcedureList extends Definition
{
    public ProcedureList(Node node, Converter converter)
    {
        super(node, converter);
    }

    public Procedure[] getProcedures()
    {
        return getChildren(Procedure.class).toArray(new Procedure[0]);
    }

    /** The first procedure with the name, or null when there is none. */
    public Procedure findProcedure(String name)
    {
        for (Procedure procedure : getProcedures())
        {
            if (procedure.matches(name))
            {
                return procedure;
            }
        }
        return null;
    }
}
