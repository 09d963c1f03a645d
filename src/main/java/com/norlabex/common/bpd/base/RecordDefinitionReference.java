/*
 * A scope reference whose canReference accepts only RecordDefinition instances, subclasses
 * included, and whose getReferenceableType gives that class's simple name.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References a record type.
 */
public class RecordDefinitionReference extends ReferenceByScope
{
    public RecordDefinitionReference()
    {
    }

    public RecordDefinitionReference(Node node, Converter converter)
    {
        super(node, converter);
    }

    protected Class<?> getReferenceableClass()
    {
        return RecordDefinition.class;
    }
}
