package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Describes a binary resource; its binary content is held at its logical URL.
 */
public class BinaryResourceDescriptor extends TypeDefinition
{
    public BinaryResourceDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }
}
