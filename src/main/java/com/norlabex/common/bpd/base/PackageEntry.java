/*
 * Wraps one type definition of a kernel package, held as a child element, along with its other
 * children, the import declarations of types and of packages. The owning kernel package is a plain
 * field that is set from outside and never read from the node.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * One entry of a kernel package: it wraps a type definition and holds the imports the type is
 * written against.
 */
public class PackageEntry extends Definition
{
    private KernelPackage m_kernelPackage;

    public PackageEntry()
    {
    }

    public PackageEntry(Node node, Converter converter)
    {
        super(node, converter);
    }

    public TypeDefinition getTypeDefinition()
    {
        return getChild(TypeDefinition.class);
    }

    public void setTypeDefinition(TypeDefinition typeDefinition)
    {
        setChild(getTypeDefinition(), typeDefinition);
    }

    public KernelPackage getKernelPackage()
    {
        return m_kernelPackage;
    }

    public void setKernelPackage(KernelPackage kernelPackage)
    {
        m_kernelPackage = kernelPackage;
    }

    public ImportDeclaration[] getImportedTypes()
    {
        // Each call builds a new array from the children of that kind, so changing the array does
        // not change the entry's children.
        return getChildren(ImportDeclaration.class).toArray(new ImportDeclaration[0]);
    }

    public ImportPackageDeclaration[] getImportedPackages()
    {
        return getChildren(ImportPackageDeclaration.class).toArray(new ImportPackageDeclaration[0]);
    }
}
