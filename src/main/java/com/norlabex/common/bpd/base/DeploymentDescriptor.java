package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A package entry that describes a deployment; it is found by its own name.
 */
public class DeploymentDescriptor extends PackageEntry
{
    public DeploymentDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }
}
