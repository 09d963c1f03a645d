package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;

/**
 * Finds the objects of the business process. There is one locator, set by whoever runs the
 * business process; the static methods work out the addresses of types.
 */
public abstract class Locator
{
    private static Locator s_instance;

    public static Locator getInstance()
    {
        return s_instance;
    }

    public static void setInstance(Locator locator)
    {
        s_instance = locator;
    }

    /** The object at the dotted address, or null. */
    public abstract Object findQualifiedObject(String address);

    /** Resolves the definitions of the package and of all its sub-packages. */
    public abstract void resolveSubPackage(KernelPackage kernelPackage) throws InitialisationException;

    /** Loads and initialises the definition if needed; null when it cannot be loaded. */
    public abstract Definition validateDefinition(Definition definition);

    /**
     * The dotted address of the type: its package, its containing objects and its name. A type
     * whose position is unknown (no containing object, entry or package) gives a
     * NullPointerException.
     */
    public static String getTypeDefinitionAddress(TypeDefinition typeDefinition)
    {
        ObjectDefinition containingObject = typeDefinition.getContainingObject();
        if (containingObject != null)
        {
            return getTypeDefinitionAddress(containingObject) + "." + typeDefinition.getName();
        }
        String packageName = typeDefinition.getContainingEntry().getKernelPackage().toString();
        return packageName.length() == 0 ? typeDefinition.getName() : packageName + "." + typeDefinition.getName();
    }

    /** The type's address in repository form: "/Sales/Order" for Sales.Order. */
    public static String constructResourcePath(TypeDefinition typeDefinition)
    {
        return "/" + getTypeDefinitionAddress(typeDefinition).replace('.', '/');
    }
}
