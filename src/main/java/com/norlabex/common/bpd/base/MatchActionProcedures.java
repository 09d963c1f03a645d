package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The match-action procedures of an object type.
 */
public class MatchActionProcedures extends MatchActionProcedureList
{
    public MatchActionProcedures(Node node, Converter converter)
    {
        super(node, converter);
    }
}
