package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Describes a binary resource; its binary content is held at its own address.
 */
public class BinaryResourceDescriptor extends TypeDefinition
{
    public BinaryResourceDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }

    /** Where the content is held: the logical URL the loader set, else the descriptor's own address. */
    public String getLogicalUrl()
    {
        String logicalUrl = super.getLogicalUrl();
        return logicalUrl != null ? logicalUrl : Locator.getTypeDefinitionAddress(this);
    }
}
