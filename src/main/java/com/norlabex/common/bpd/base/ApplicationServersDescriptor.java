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

    /** The servers are written in full inside the descriptor's document, so they load with it. */
    public void setLoaded(boolean loaded)
    {
        super.setLoaded(loaded);
        for (ApplicationServer server : getApplicationServers())
        {
            server.setLoaded(loaded);
        }
    }

    public ApplicationServer[] getApplicationServers()
    {
        return getChildren(ApplicationServer.class).toArray(new ApplicationServer[0]);
    }
}
