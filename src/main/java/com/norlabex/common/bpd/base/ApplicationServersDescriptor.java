package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The application servers of the deployment (Resources.Kernel.ApplicationServersDescriptor).
 */
public class ApplicationServersDescriptor extends TypeDefinition
{
    public ApplicationServersDescriptor()
    {
    }

    public ApplicationServersDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }

    public ApplicationServer[] getApplicationServers()
    {
        return getChildren(ApplicationServer.class).toArray(new ApplicationServer[0]);
    }
}
