package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Imports one type under its name; the entry reference names the imported package entry.
 */
public class ImportDeclaration extends Definition
{
    public ImportDeclaration(Node node, Converter converter)
    {
        super(node, converter);
    }

    public PackageEntryReference getEntryReference()
    {
        return getChild(PackageEntryReference.class);
    }
}
