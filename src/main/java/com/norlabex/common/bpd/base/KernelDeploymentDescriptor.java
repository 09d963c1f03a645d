package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Describes the deployment of the kernel (Resources.Kernel.KernelDeployment).
 */
public class KernelDeploymentDescriptor extends DeploymentDescriptor
{
    public KernelDeploymentDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }
}
