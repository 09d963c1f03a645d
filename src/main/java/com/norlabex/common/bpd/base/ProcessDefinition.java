/*
 * Reads a process's entry procedure, exit procedure and event handlers from its child elements. It
 * extends the implementation ObjectDefinition, so it also has an object's inner types and
 * procedure lists.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A process: an object type with entry and exit procedures and event handlers.
 */
public class ProcessDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
    public ProcessDefinition(Node node, Converter converter)
    {
        super(node, converter);
    }

    public Procedure getOnEntryProcedure()
    {
        return getChild(OnEntryProcedure.class);
    }

    public Procedure getOnExitProcedure()
    {
        return getChild(OnExitProcedure.class);
    }

    public int getNumberEventHandlers()
    {
        return getChildren(EventProcedure.class).size();
    }

    /**
     * Each call collects the handlers again, so an index outside the list throws from the list's
     * get.
     */
    public EventProcedure getEventHandler(int index)
    {
        return getChildren(EventProcedure.class).get(index);
    }
}
