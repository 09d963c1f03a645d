/*
 * Keeps match-action procedures as child definitions in document order.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A list of match-action procedures, in document order.
 */
public class MatchActionProcedureList extends Definition
{
    public MatchActionProcedureList(Node node, Converter converter)
    {
        super(node, converter);
    }

    /**
     * Builds a new array on each call; children of other types are skipped, and having none gives
     * an empty array.
     */
    public MatchActionProcedure[] getProcedures()
    {
        return getChildren(MatchActionProcedure.class).toArray(new MatchActionProcedure[0]);
    }
}
