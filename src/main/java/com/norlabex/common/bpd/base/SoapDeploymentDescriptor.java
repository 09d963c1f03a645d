/*
 * Adds nothing to TypeDefinition but its kind. The empty constructor gives a placeholder, and the
 * node constructor gives one read from its document.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Describes the SOAP deployment (Resources.Kernel.SoapDeploymentDescriptor).
 */
public class SoapDeploymentDescriptor extends TypeDefinition
{
    public SoapDeploymentDescriptor()
    {
    }

    public SoapDeploymentDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }
}
