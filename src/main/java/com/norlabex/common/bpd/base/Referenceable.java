package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * A definition that can be found by name through a reference: types, procedures and application
 * servers. Whether it is loaded or deleted is runtime state.
 */
public abstract class Referenceable extends Definition
{
    private boolean m_loaded;
    private boolean m_deleted;

    public Referenceable()
    {
    }

    public Referenceable(Node node, Converter converter)
    {
        super(node, converter);
    }

    public boolean getLoaded()
    {
        return m_loaded;
    }

    public void setLoaded(boolean loaded)
    {
        m_loaded = loaded;
    }

    public boolean getDeleted()
    {
        return m_deleted;
    }

    public void setDeleted(boolean deleted)
    {
        m_deleted = deleted;
    }

    /** True when the name is this referenceable's name. */
    public boolean matches(String name)
    {
        return name != null && name.equals(getName());
    }

    public boolean referenceMatches(String name)
    {
        return matches(name);
    }
}
