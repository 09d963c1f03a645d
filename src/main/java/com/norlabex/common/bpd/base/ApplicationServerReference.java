package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * References an application server of the application servers descriptor.
 */
public class ApplicationServerReference extends ReferenceByScope
{
    public ApplicationServerReference(Node node, Converter converter)
    {
        super(node, converter);
    }

    protected Class<?> getReferenceableClass()
    {
        return ApplicationServer.class;
    }
}
