/*
 * Model class of the EJB deployment descriptor, built empty or from its element.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Describes the EJB deployment (Resources.Kernel.EJBDeploymentDescriptor).
 */
public class EJBDeploymentDescriptor extends TypeDefinition
{
    public EJBDeploymentDescriptor()
    {
    }

    /**
     * ClassFinder only maps an element to a class that has this (Node, Converter) constructor.
     */
    public EJBDeploymentDescriptor(Node node, Converter converter)
    {
        super(node, converter);
    }
}
