package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Imports every type of the package its specifier names.
 */
public class ImportPackageDeclaration extends Definition
{
    public ImportPackageDeclaration(Node node, Converter converter)
    {
        super(node, converter);
    }

    /** The imported package, found through the locator; null when there is none. */
    public KernelPackage getKernelPackage()
    {
        StringBuilder address = new StringBuilder();
        for (PackageName packageName : getChild(PackageSpecifier.class).getPackageNames())
        {
            address.append(address.length() == 0 ? "" : ".").append(packageName.getName());
        }
        Object found = Locator.getInstance().findQualifiedObject(address.toString());
        return found instanceof KernelPackage ? (KernelPackage) found : null;
    }
}
