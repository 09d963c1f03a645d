package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * The kernel directory, an entry of Resources.Kernel.
 */
public class KernelDirectory extends TypeDefinition
{
    public KernelDirectory(Node node, Converter converter)
    {
        super(node, converter);
    }
}
