package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * An application server, listed by the application servers descriptor.
 */
public class ApplicationServer extends TypeDefinition
{
    public ApplicationServer(Node node, Converter converter)
    {
        super(node, converter);
    }
}
