/*
 * A reference by scope whose target class is the event definition.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References an event.
 */
public class EventDefinitionReference extends ReferenceByScope
{
    public EventDefinitionReference(Node node, Converter converter)
    {
        super(node, converter);
    }

    /**
     * Returns EventDefinition, the class this reference's target belongs to.
     */
    protected Class<?> getReferenceableClass()
    {
        return EventDefinition.class;
    }
}
