/*
 * A reference by scope to an exception type, keeping ReferenceByScope's referenceable class.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References an exception type.
 */
public class ExceptionDefinitionReference extends ReferenceByScope
{
    public ExceptionDefinitionReference(Node node, Converter converter)
    {
        super(node, converter);
    }
}
