package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Names a package by its names from the root, in order.
 */
public class PackageSpecifier extends Definition
{
    public PackageSpecifier(Node node, Converter converter)
    {
        super(node, converter);
    }

    public PackageName[] getPackageNames()
    {
        return getChildren(PackageName.class).toArray(new PackageName[0]);
    }
}
