package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * One name of a package specifier.
 */
public class PackageName extends Definition
{
    public PackageName(Node node, Converter converter)
    {
        super(node, converter);
    }
}
