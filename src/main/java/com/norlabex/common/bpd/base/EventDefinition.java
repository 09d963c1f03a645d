/*
 * Model class of event types, built on the implementation package's ObjectDefinition.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * An event type.
 */
public class EventDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
    public EventDefinition(Node node, Converter converter)
    {
        super(node, converter);
    }
}
