/*
 * Holds, beside the attributes read from its node, the runtime state of one type: whether
 * initialise has run, the object and package entry that contain it, its logical URL, its
 * constructor index and a timestamp. Identity rests on the name alone, so a placeholder and the
 * loaded type of the same name are equal and hash alike, which lets ObjectDefinition.addInnerType
 * replace one with the other.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;

import org.w3c.dom.Node;

/**
 * A named type. Created empty, it is a placeholder that only knows its name until the loader
 * fills it. Two type definitions are equal when their names are.
 */
public class TypeDefinition extends Referenceable
{
    private boolean m_initialised;
    private ObjectDefinition m_containingObject;
    private PackageEntry m_containingEntry;
    private String m_logicalUrl;
    private Integer m_constructorIndex;
    private long m_timestamp;

    public TypeDefinition()
    {
    }

    public TypeDefinition(Node node, Converter converter)
    {
        super(node, converter);
    }

    public boolean getDeprecated()
    {
        // Only the exact attribute value "true" counts, so a missing attribute or "TRUE" gives
        // false.
        return "true".equals(getAttribute("deprecated"));
    }

    public boolean getInitialised()
    {
        return m_initialised;
    }

    public void initialise() throws InitialisationException
    {
        // Here it only sets the flag and cannot fail; the checked exception is declared for
        // overriding types.
        m_initialised = true;
    }

    /** No dummy types are made in this model: every type stands for a document. */
    public boolean getIsDummy()
    {
        return false;
    }

    public ObjectDefinition getContainingObject()
    {
        return m_containingObject;
    }

    public void setContainingObject(ObjectDefinition containingObject)
    {
        m_containingObject = containingObject;
    }

    public PackageEntry getContainingEntry()
    {
        return m_containingEntry;
    }

    public void setContainingEntry(PackageEntry containingEntry)
    {
        m_containingEntry = containingEntry;
    }

    public String getLogicalUrl()
    {
        return m_logicalUrl;
    }

    public void setLogicalUrl(String logicalUrl)
    {
        m_logicalUrl = logicalUrl;
    }

    public Integer getConstructorIndex()
    {
        return m_constructorIndex;
    }

    public void setConstructorIndex(Integer constructorIndex)
    {
        m_constructorIndex = constructorIndex;
    }

    public void setTimestamp(long timestamp)
    {
        m_timestamp = timestamp;
    }

    public boolean equals(Object other)
    {
        // String.valueOf turns a null name into "null", so two unnamed types are equal, and a type
        // named "null" equals an unnamed one; hashCode applies the same conversion, so the two
        // methods stay consistent.
        return other instanceof TypeDefinition && String.valueOf(getName()).equals(String.valueOf(((TypeDefinition) other).getName()));
    }

    public int hashCode()
    {
        return String.valueOf(getName()).hashCode();
    }
}
