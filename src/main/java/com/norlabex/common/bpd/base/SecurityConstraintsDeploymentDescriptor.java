/*
 * Adds nothing to TypeDefinition but its kind. The empty constructor gives a placeholder for the
 * loader to fill, and the node constructor gives one read from its document.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Describes the security constraints of the deployment (Resources.Kernel.SecurityConstraintsDeploymentDescriptor).
 */
public class SecurityConstraintsDeploymentDescriptor extends TypeDefinition
{
    public SecurityConstraintsDeploymentDescriptor()
    {
    }

    public SecurityConstraintsDeploymentDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }
}
