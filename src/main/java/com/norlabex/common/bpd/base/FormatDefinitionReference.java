package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References a format: an object type with a class procedure named format.
 */
public class FormatDefinitionReference extends ReferenceByScope
{
    public FormatDefinitionReference(Node node, Converter converter)
    {
        super(node, converter);
    }

    protected Class<?> getReferenceableClass()
    {
        return ObjectDefinition.class;
    }
}
