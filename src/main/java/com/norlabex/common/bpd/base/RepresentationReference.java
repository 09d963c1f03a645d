package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References a representation, for a platform when one is given.
 */
public class RepresentationReference extends ReferenceByScope
{
    public RepresentationReference(Node node, Converter converter)
    {
        super(node, converter);
    }

    public String getPlatform()
    {
        return getAttribute("platform");
    }
}
