/*
 * A scope reference left at the default kind, so it may resolve to any TypeDefinition.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References a type.
 */
public class TypeDefinitionReference extends ReferenceByScope
{
    public TypeDefinitionReference(Node node, Converter converter)
    {
        super(node, converter);
    }
}
