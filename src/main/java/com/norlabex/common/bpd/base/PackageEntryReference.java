package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Names a package entry by the dotted address of its type, for example Sales.Customer.
 */
public class PackageEntryReference extends Definition
{
    public PackageEntryReference(Node node, Converter converter)
    {
        super(node, converter);
    }

    /** The entry at the address, found through the locator; null when there is none. */
    public PackageEntry getPackageEntry()
    {
        Object found = Locator.getInstance().findQualifiedObject(getName());
        if (found instanceof TypeDefinition)
        {
            return ((TypeDefinition) found).getContainingEntry();
        }
        return found instanceof PackageEntry ? (PackageEntry) found : null;
    }
}
