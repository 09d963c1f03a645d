package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A module: a package entry that names a released set of packages.
 */
public class Module extends PackageEntry
{
    public Module(Node node, Converter converter)
    {
        super(node, converter);
    }
}
