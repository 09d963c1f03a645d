package com.norlabex.common.bpd.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A package of the business process: its sub-packages in order and its entries. The root
 * package has the empty name.
 */
public class KernelPackage
{
    private final String m_name;
    private KernelPackage m_parentPackage;
    private final Map<String, KernelPackage> m_subPackages = new LinkedHashMap<String, KernelPackage>();
    private final List<PackageEntry> m_packageEntries = new ArrayList<PackageEntry>();
    private boolean m_loaded;

    public KernelPackage(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public KernelPackage getParentPackage()
    {
        return m_parentPackage;
    }

    public boolean getLoaded()
    {
        return m_loaded;
    }

    public void setLoaded(boolean loaded)
    {
        m_loaded = loaded;
    }

    /** The sub-package of that name, created when there is none yet. */
    public synchronized KernelPackage getOrCreatePackage(String name)
    {
        KernelPackage subPackage = m_subPackages.get(name);
        if (subPackage == null)
        {
            subPackage = new KernelPackage(name);
            subPackage.m_parentPackage = this;
            m_subPackages.put(name, subPackage);
        }
        return subPackage;
    }

    public synchronized KernelPackage getSubPackage(String name)
    {
        return m_subPackages.get(name);
    }

    public synchronized List<String> getSubPackageNames()
    {
        return new ArrayList<String>(m_subPackages.keySet());
    }

    public synchronized Iterator<KernelPackage> subPackageIterator()
    {
        return new ArrayList<KernelPackage>(m_subPackages.values()).iterator();
    }

    public synchronized int getNumberPackageEntries()
    {
        return m_packageEntries.size();
    }

    public synchronized PackageEntry getPackageEntry(int index)
    {
        return m_packageEntries.get(index);
    }

    public synchronized void setPackageEntry(int index, PackageEntry packageEntry)
    {
        m_packageEntries.set(index, packageEntry);
    }

    /**
     * Adds the entry to this package. It replaces an entry whose type has the same name, so a
     * loaded entry takes the place of its placeholder.
     */
    public synchronized void addPackageEntry(PackageEntry packageEntry)
    {
        packageEntry.setKernelPackage(this);
        TypeDefinition typeDefinition = packageEntry.getTypeDefinition();
        PackageEntry existing = typeDefinition == null ? null : findPackageEntry(typeDefinition.getName());
        if (existing == null)
        {
            m_packageEntries.add(packageEntry);
        }
        else
        {
            m_packageEntries.set(m_packageEntries.indexOf(existing), packageEntry);
        }
    }

    /** The entry whose type has the name, or null. */
    public synchronized PackageEntry findPackageEntry(String name)
    {
        for (PackageEntry packageEntry : m_packageEntries)
        {
            TypeDefinition typeDefinition = packageEntry.getTypeDefinition();
            if (typeDefinition != null && name.equals(typeDefinition.getName()))
            {
                return packageEntry;
            }
        }
        return null;
    }

    /**
     * The type of the entry with the name, validated through the locator so that a placeholder
     * is loaded first. Null when there is no such entry.
     */
    public TypeDefinition findPackageEntryTypeDef(String name)
    {
        PackageEntry packageEntry = findPackageEntry(name);
        if (packageEntry == null)
        {
            return null;
        }
        Locator.getInstance().validateDefinition(packageEntry);
        return packageEntry.getTypeDefinition();
    }

    /** The dotted qualified name, without the empty root: for example GT.Runtime.Events. */
    public String toString()
    {
        String parentName = m_parentPackage == null ? "" : m_parentPackage.toString();
        return parentName.length() == 0 ? m_name : parentName + "." + m_name;
    }
}
